/*
 * Shows a tip image in a dialog with a close button, sized to 90% of the screen. The constructor
 * inflates the layout and wires the close handler, so the view already exists when onCreate
 * attaches it and sizes the window. Pressing close writes the shown flag to preferences and then
 * dismisses.
 */
package com.obnolio.xiaoxuntong.screens.contactselect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import java.util.Date;

public class EvaluationTipDialog extends Dialog implements
        DialogInterface.OnDismissListener {
	private View contentView;

    private LayoutInflater inflater;
    private Context context;

    private ImageView bodyImage;
    private ImageView closeImage;
   

    /**
     * Inflation and binding happen here rather than in onCreate, so closeImage is never null when
     * setListeners runs.
     */
    public EvaluationTipDialog(Context context) {
        super(context);
        this.context = context;
        getContext().setTheme(R.style.dialog_no_black);
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.evaluation_tip_dailog, null);
        bindViews();
        setListeners();
    }

    private void bindViews() {
        
        bodyImage = (ImageView) contentView.findViewById(R.id.body_iv);
        closeImage = (ImageView) contentView.findViewById(R.id.close_btn_iv);
       
    }

    private void setListeners() {
        closeImage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before dismiss, and only from this button, so closing the
                // dialog in any other way leaves the preference unchanged.
                markTipShown();
                EvaluationTipDialog.this.dismiss();

            }
        });
        
        

    }

    private void markTipShown() {
        PreferenceUtil.getInstance().setShowEvaDialog(true);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both sides are 90% of the default display, truncated by the int cast; a 1080 by 1920
        // display gives 972 by 1728.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        lp.height = (int) (display.getHeight() * 0.9);

        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The date is logged in yyyyMMdd form, with no time of day.
        AppLog.info("XXT", "onDismiss... time="
                + AppUtils.formatDateWithPattern(new Date(), "yyyyMMdd"));

    }

}
