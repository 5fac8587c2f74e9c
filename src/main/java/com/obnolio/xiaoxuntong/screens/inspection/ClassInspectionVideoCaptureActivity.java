/*
 * Hosts either the video recording or the video confirmation fragment in main_frame, chosen by the
 * "type" intent extra. Type 1, the default, shows VideoRecordScreen with "record_time", which
 * defaults to 60. Type 2 shows VideoConfirmScreen, and any other value leaves the frame empty.
 * Back presses go to VideoConfirmScreen's own onBack when the intent's "current_fragment" names
 * that class and type is 1.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

public class ClassInspectionVideoCaptureActivity extends FragmentActivity {

    private int type = 1;
    private int recordTime = 60;

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if(intent.hasExtra("current_fragment")){
            String fragmentTag = intent.getStringExtra("current_fragment");
            if(VideoConfirmScreen.class.getName().equals(fragmentTag) && type == 1){
                ((VideoConfirmScreen) getSupportFragmentManager().findFragmentById(AppResources.IdRes2.main_frame)).onBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_class_inspection_video_capture);
        Intent startIntent = getIntent();
        Bundle args;
        BaseScreenFragment currentFragment = null;
        // Extras only override the field defaults when present, so a missing "type" keeps 1.
        if(startIntent.hasExtra("type")){
           type = startIntent.getIntExtra("type", 1);
        }
        if(startIntent.hasExtra("record_time")){
            recordTime = startIntent.getIntExtra("record_time", 60);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(type == 1) {
            currentFragment = new VideoRecordScreen();
            args = new Bundle();
            args.putInt("record_time", recordTime);
            currentFragment.setArguments(args);
            ft.replace(AppResources.IdRes2.main_frame, currentFragment);
        }else if(type == 2){
            currentFragment = new VideoConfirmScreen();
            args = new Bundle();
            args.putInt("type", 2);
            currentFragment.setArguments(args);
            ft.replace(AppResources.IdRes2.main_frame, currentFragment);
        }
        // A failed commit is printed and swallowed, leaving the activity with no fragment shown.
        try {
            ft.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
