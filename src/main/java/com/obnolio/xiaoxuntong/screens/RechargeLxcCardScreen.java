/*
 * Collects a card serial number and password and submits them as a recharge request. onClick
 * checks that both fields are non-empty and that the network is up, shows a non-cancelable
 * progress indicator, and calls doRecharge. doRecharge packs a RechargeProtocol on channel 2 and
 * sends it. handleMessage takes the reply: on success it updates the expiry date in
 * RechargeManager, clears the fields and shows a confirmation dialog; on failure it toasts the
 * server's error text.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.RechargeProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.LicenseInfo;
import com.obnolio.xiaoxuntong.setting.RechargeManager;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class RechargeLxcCardScreen extends BaseScreenFragment implements View.OnClickListener {

	private LinearLayout seriesNumberLl = null;
	private LinearLayout seriesPwdLl = null;
	private TextView inputTipTv = null;
	private TextView inputTipDetailTv = null;
	private EditText seriesNumberEt = null;
	private EditText seriesPwdEt = null;
	private Button confirmBtn = null;
	
	/**
	 * This snapshot of the license info is taken when the view is created, and doRecharge uses it
	 * only for its debug log line.
	 */
	private LicenseInfo accountInfo = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.setting_account_recharge_input_card, container, false);
		accountInfo = RechargeManager.getInstance().getLicenseInfo();
		TopBar topBar = (TopBar) layout.findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(R.string.text_lxc_card_recharge);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    exitScreen();
			}
		});
		
		seriesNumberLl = (LinearLayout) layout.findViewById(R.id.series_number_ll);
		seriesPwdLl = (LinearLayout) layout.findViewById(R.id.series_pwd_ll);
		inputTipTv = (TextView) layout.findViewById(R.id.input_tip_tv);
		inputTipDetailTv = (TextView) layout.findViewById(R.id.input_tip_detail_tv);
		seriesNumberEt = (EditText) layout.findViewById(R.id.series_number_et);
		seriesPwdEt = (EditText) layout.findViewById(R.id.series_pwd_et);
		
		confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
		
		return layout;
	}
	
	@Override
	public void handleMessage(Bundle msg) {
        AppLog.debug("dcc", "SettingAccountRechargeLxcCardScreen handleMessage");
        
        AbstractProtocol pack = (AbstractProtocol) msg.get("pack");
        
        if (pack instanceof RechargeProtocol) {
            // The progress indicator is closed only for recharge replies. Any other message leaves
            // it open, because the user cannot cancel it.
            cancelInProgress();
            
            RechargeProtocol pro = (RechargeProtocol) pack;
            
            AppLog.debug("dcc", "pro.error_code=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            
            if (pro.errorCode == 0) {
            	
            	// A success reply on any other channel updates nothing and shows no message.
            	if(pro.channel == 2) {
            		
            		//成功之后
            		RechargeManager.getInstance().getLicenseInfo().setExpireDate(pro.expireTime);
            		// The expiry is written both to the in-memory license info and to saved
            		// storage, so the two copies agree.
            		RechargeManager.getInstance().saveExpireDate(pro.expireTime);
            		
            		//充值成功后刷新界面
            		seriesNumberEt.setText("");
            		seriesPwdEt.setText("");
            		showSuccessDialog();
            		
            	}
                
            } else {
                
                // The server's errorInfo is shown as received, and the entered serial and password
                // stay in place for a retry.
                Toast.makeText(
                        engine.getActivity(),
                        pro.errorInfo,
                        Toast.LENGTH_SHORT).show();
                
                return;
            }
        }
	}
	
	@Override
	public void onClick(View v) {
	    if (v == confirmBtn) {
	    	
	    	// The checks run in order: serial, then password, then network. The first one that
	    	// fails returns, so the user sees only one message per tap.
	    	if(!isFilled(seriesNumberEt)) {
	    		Toast.makeText(engine.getActivity(), getString(R.string.tip_card_number_not_empty), Toast.LENGTH_SHORT).show();
        		return;
	    	}
	    	
    		if(!isFilled(seriesPwdEt)) {
    			Toast.makeText(engine.getActivity(), getString(R.string.tip_card_pwd_not_empty), Toast.LENGTH_SHORT).show();
        		return;
    		}
	    	
            if (!checkNetConnected()) {
                return;
            }
    		
            // The indicator is not cancelable. It closes only when the recharge reply reaches
            // handleMessage.
            showInProgress(R.string.mobile_recharge_submit_loading_tip, true, false);
    		doRecharge();
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void refresh(boolean recreate) {
		
	}
	
	/**
	 * Any non-empty text counts as filled, including spaces. For example, " " passes and "" fails.
	 */
	private boolean isFilled (EditText et) {
		String seliRialNumText = et.getText().toString();
		if(seliRialNumText != null && !"".equals(seliRialNumText)) {
			return true;
		} else {
			return false;
		}
	}
	
	private void doRecharge() {
		
		AppLog.debug("dcc", "doRecharge LXC " + "expire_date=" + accountInfo.getExpireDateText());
		
        RechargeProtocol pro = new RechargeProtocol();
        pro.command = 12549;
        // The serial and password are sent exactly as typed, without trimming.
        pro.serial = seriesNumberEt.getText().toString();
        pro.passwd = seriesPwdEt.getText().toString();
        pro.channel = 2;
        byte[] data = pro.clientPack();
        if (data != null) {
        	
            engine.sendMessage(new ServiceRequest(1, 0L, data));
            
        }
    }
	
	@Override
    public void showInProgress(int msgId, boolean heavy, boolean cancelable) {
		// The resource id is turned into its string, and the call goes to the String overload of
		// showInProgress.
		showInProgress(getString(msgId), heavy, cancelable);
    }
	private void exitScreen() {
	    // The back control goes straight to screen 49 through showScreen rather than popping a
	    // history entry.
	    engine.showScreen(49, false);
	}
	
	/**
	 * The dialog is returned after it is shown, but handleMessage ignores it. Its single button
	 * only dismisses it.
	 */
	public Dialog showSuccessDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(engine.getActivity())
				.setTitle(getString(R.string.tip))
				.setMessage(getString(R.string.tip_card_regard_success))
				.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
		return builder.show();
	}
}
