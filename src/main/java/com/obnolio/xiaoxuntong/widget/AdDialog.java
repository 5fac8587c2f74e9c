/*
 * Shows a popup ad. The constructor inflates the layout, loads the image from the given path and
 * wires both clicks before the dialog is shown. The close icon, a tap on the image and the back
 * key each stamp today's date on the current user's info and save it. A tap on the image also
 * passes the action value to the engine and opens another screen before the dialog dismisses
 * itself.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;

import java.util.Date;

public class AdDialog extends Dialog implements DialogInterface.OnDismissListener {

    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    private ImageView bodyImage;
    private ImageView closeButton;
    private String imagePath = null;
    private String actionUrl = null;
    private Engine engine;

    public AdDialog(Context context, String image, String actionUrl) {
        super(context);
        this.context = context;
        this.getContext().setTheme(AppResources.StyleRes2.dialog_no_black);
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(AppResources.LayoutRes.advertisement_dailog, null);

        imagePath = image;
        this.actionUrl = actionUrl;
        engine = Engine.getInstance();
        initViews();
        bindListeners();
    }

    private void initViews() {
        // If the bitmap cannot be loaded, the image view keeps what the layout gives it, and both
        // click handlers still work.
        Bitmap bitmap = ImageUtils.loadBitmap(imagePath, 512);
        bodyImage = (ImageView)contentView.findViewById(AppResources.IdRes2.body_iv);
        if (bitmap!=null) {
        	bodyImage.setImageBitmap(bitmap);
		}
        
        closeButton = (ImageView) contentView.findViewById(AppResources.IdRes2.close_btn_iv);
    }

    private void bindListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAdTime();
                dismiss();
            }
        });

        bodyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen params are stored on the engine before the screen switch; the action
                // value goes in sid, while url holds a fixed label.
                if (engine != null) {
                    ResourceUrlBuilder builder = new ResourceUrlBuilder();
                    builder.url = "活动详情";
                    builder.sid = actionUrl ;
                    builder.loaded = true;
                    engine.setScreenParams(builder);
                    engine.showScreenWithHistory(98);
                }
                // Runs whether or not an engine exists, so the ad counts as seen even when no
                // screen was opened.
                saveAdTime();
                dismiss();
            }
        });
    }

    //如果直接点击关闭退出，也要记录时间的
    private void saveAdTime(){
        // Only the day is kept, as an eight-digit year-month-day string, so two dismissals on the
        // same day store the same value; the user info is then written to the app database.
        AppLog.info("XXT", "saveAdTime() ");
        UserInfoManager.getInstance().getUserInfo().setAdTime(AppUtils.formatDateWithPattern(new Date(), "yyyyMMdd"));
        UserInfoManager.getInstance().getUserInfo().save(MicroSchoolDatabase.getDatabase(), false);
    }

    @Override
    public void onBackPressed() {
        // The base call cancels the dialog first; the time is saved afterwards because the back
        // key bypasses both click handlers.
        super.onBackPressed();
        AppLog.info("XXT","onBackPressed() ");
        saveAdTime();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Window size comes from the display: a 1080 by 1920 screen gives a window 864 wide (0.8
        // times) and 1440 high (three quarters).
        lp.width = (int)(display.getWidth() * 0.8); //宽度
        lp.height = (int)(display.getHeight() * 3 / 4.0d); //高度
        this.getWindow().setAttributes(lp);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.info("XXT","onDismiss... time=" + AppUtils.formatDateWithPattern(new Date(), "yyyyMMdd"));
    }
}
