/*
 * Lets the user edit their profile signature and send it to the server. Tapping the top bar's
 * right button calls submitSignature, which packs an update request, hands it to the engine and
 * keeps the trimmed text in the signature field. The reply later comes back through
 * refresh(boolean, Object); only a successful UserInfoUpdateNewProtocol copies that stored text
 * into the local user info, saves it and goes back. The input is capped at 30 characters by a text
 * watcher, and pastes append the clipboard text to the end of the input.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.InputWatcher;
import com.obnolio.xiaoxuntong.widget.MSEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ChangeSignatureScreen extends BaseScreenFragment {
	public static final String canonicalName = ChangeSignatureScreen.class.getCanonicalName();

	TopBar topBar;

	MSEditText signatureInput;

	/**
	 * Trimmed text of the last submission; refresh saves this value, not the current input, so
	 * edits made after submitting are not stored.
	 */
	private String signature;
	
	private void submitSignature() {
		UserInfoUpdateNewProtocol request = new UserInfoUpdateNewProtocol();
		request.command = 4705;
		request.type = 5;
		request.signature = signatureInput.getText().toString().trim();
		byte[] data = request.clientPack();
		if (data != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, data);
			engine.sendRequest(req);
		}
		// Set even when clientPack returns null and nothing is sent.
		signature = request.signature; 
		
	}
	
	public boolean hasClipboardText() {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.hasText();
    }

    /**
     * onPaste calls this only after hasClipboardText returns true.
     */
    public String getClipboardText() {
        ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getText().toString();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.change_signature, container, false);
		
		topBar = (TopBar)contentView.findViewById(R.id.top_bar);
		topBar.setMode(1);
		// Non-teachers see a different title string on the same screen.
		if (!engine.isTeacher()) {
			topBar.getTitle().setText(R.string.declaration_self_txt);
		} else {			
			topBar.getTitle().setText(R.string.signature);
		}
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.goBack();
			}
		});
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent when checkNetConnected returns false.
				if(!checkNetConnected()){
					return ;
				}
				submitSignature();
			}
		});
		topBar.setRightTextViewContent("确定");
		signatureInput = (MSEditText)contentView.findViewById(R.id.input_signature);
		
		
		// Prefilled with the locally stored signature so the user edits the current value.
		signatureInput.setText(UserInfoManager.getInstance().getUserInfo().getSignature());
		signatureInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes a hardware Enter key so it adds no line break; a null event, as from a
				// soft keyboard action, returns false and gets the default handling.
				if(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
					return true;
				}
				return false;
			}
		});
		
		signatureInput.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			
			private int selectionStart, selectionEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			private int maxLens=30;
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
				selectionStart = signatureInput.getSelectionStart(); // 表示获得光标所在位置
				selectionEnd = signatureInput.getSelectionEnd();
				// Example: typing one character at the end of a 30-character text puts the cursor
				// at 31, so delete(30, 31) removes just the new character. The later setText runs
				// this watcher again, but the text is then within the limit.
				if (temp.length() > maxLens) { // 如果字数超过30个
					s.delete(selectionStart - 1,
							selectionEnd); // 删除多处字数
					int tempSelection = selectionEnd;
					signatureInput.setText(s); // 将字符串显示在edittext中
					signatureInput.setSelection(tempSelection); // 恢复光标位置
				}
			}
			
		});
		
		
		signatureInput.addTextChangedListener(new InputWatcher(signatureInput));
		
		
		signatureInput.setListener(new MSEditText.PasteListener() {
			
			@Override
			public void onPaste() {
				if(hasClipboardText()){					
					String text = getClipboardText();					
					// Appends at the end whatever the cursor position, and the length watcher
					// above then applies to the result.
					signatureInput.setText( signatureInput.getText().append(text));
				}
			}
		});
		
		signatureInput.requestFocus();
		return contentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Skips the focus request when the view has not been inflated.
		if(signatureInput!=null){
			signatureInput.requestFocus();
		}
	}
	
	
	@Override
	public void refresh(boolean flag) {
	}

	@Override
	public void handleMessage(Bundle msg) {

	}


	@Override
	public void refresh(boolean flag, Object arg) {

		AppLog.info("dcc", "refreshed in change signature " );
		Bundle bundle = (Bundle) arg;
		
		// The reply arrives as a Bundle whose "pack" entry holds the decoded protocol object.
		AbstractProtocol obj = (AbstractProtocol)bundle.get("pack");		
		
		// Other reply types and non-zero error codes are ignored, so the screen stays open.
		if(obj instanceof UserInfoUpdateNewProtocol && obj.errorCode ==0){ 
				
			UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
			userInfo.setSignature(signature);				
			userInfo.save(MicroSchoolDatabase.getDatabase(), false);				
		
			engine.goBack();
			
		}
	}
}
