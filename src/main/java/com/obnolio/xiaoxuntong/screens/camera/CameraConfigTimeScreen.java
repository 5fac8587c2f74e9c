/*
 * Lets the user view and edit four daily times, a morning start and end and an afternoon start and
 * end, and post them to the server. Saved values arrive as intent extras in a compact form that
 * begins with four digits HHMM and are shown as "HH:MM". Each one can be replaced through a
 * 24-hour TimePickerDialog that updates both the stored string and its label. Tapping OK validates
 * the four values by parsing their first four digits as integers, and submits only if every check
 * passes. The picker's start time comes from shared hour and minute fields, so they must be
 * refreshed before each dialog is built.
 */
package com.obnolio.xiaoxuntong.screens.camera;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.AccountManager;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.databinding.AbstractCameraConfigBinding;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.manager.ApiRequests;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;

public class CameraConfigTimeScreen extends BaseScreenFragment implements ClickHandler{

    private AbstractCameraConfigBinding binding;

    private String selectedTime="";  // 当前选择时段，格式为  xx：xx
    private String amStartTime="";   //上午开始
    private String amEndTime="";     // 上午结束
    private String pmStartTime="";   // 下午签到开始
    private String pmEndTime="";     //下午签到结束
    private int Am_StartTime, Am_EndTime, Pm_StartTime, Pm_EndTime;// 解析后的四个时间，用于比较
    /**
     * Starting hour and minute for the next picker dialog; they begin at 0 and keep their last
     * values whenever the chosen slot is empty.
     */
    private int hour_pickCurrent = 0;
    private int minute_pickCurrent = 0;
    /**
     * Set only after a picker time is confirmed, so pressing OK on the values loaded from the
     * intent gives the "no change" toast and never submits.
     */
    private boolean changed = false;

    @Override
    public void handleMessage(Bundle data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            isValid();
        } else if(v.getId() == R.id.camera_config_moring_start){
            // Slot numbers 1 to 4 mean morning start, morning end, afternoon start and afternoon
            // end, the same in both methods; refreshing first matters because the dialog reads the
            // pick fields when it is built.
            refreshNumberPicker(1);
            showTimePicker(1);
        } else if(v.getId() == R.id.camera_config_moring_end){
            refreshNumberPicker(2);
            showTimePicker(2);
        } else if(v.getId() == R.id.camera_config_after_start){
            refreshNumberPicker(3);
            showTimePicker(3);
        } else if(v.getId() == R.id.camera_config_after_end){
            refreshNumberPicker(4);
            showTimePicker(4);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.bl_cam_config_dtbng_screen, container, false);
        binding.setConfigInfo(this);
        mContext = container.getContext();
        // Both steps read binding, so it must be inflated before they run.
        onInitEvent();
        onInitData();
        return binding.getRoot();
    }

    @Override
    public void onInitData() {
        binding.topBar.getTitle().setText(R.string.camera_config_title);
        // A missing extra gives null, which TextUtils.isEmpty treats as empty; otherwise the first
        // two characters are taken as hours and the next two as minutes, so "0830" is shown as
        // "08:30".
        amStartTime = getActivity().getIntent().getStringExtra("amStartTime");
        amEndTime=getActivity().getIntent().getStringExtra("amEndTime");
        pmStartTime=getActivity().getIntent().getStringExtra("pmStartTime");
        pmEndTime=getActivity().getIntent().getStringExtra("pmEndTime");
        if(!TextUtils.isEmpty(amStartTime)){
            binding.morningStartTime.setText(amStartTime.substring(0,2)+":"+amStartTime.substring(2,4));
        }
        if(!TextUtils.isEmpty(amEndTime)){
            binding.morningEndTime.setText(amEndTime.substring(0,2)+":"+amEndTime.substring(2,4));
        }
        if(!TextUtils.isEmpty(pmStartTime)){
            binding.afterStartTime.setText(pmStartTime.substring(0,2)+":"+pmStartTime.substring(2,4));
        }
        if(!TextUtils.isEmpty(pmEndTime)){
            binding.afterEndTime.setText(pmEndTime.substring(0,2)+":"+pmEndTime.substring(2,4));
        }

    }

    @Override
    protected void onInitEvent() {
        binding.topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(0, R.anim.roll_down);
                onBack();
            }
        });

    }

    private void isValid() {
        // Stays -1 only on the path that submits and returns, which is why the toast below is
        // guarded by msr > 0.
        int msr = -1;
        if (changed == false) {
            msr = R.string.camera_config_time_no_change;
        } else if (TextUtils.isEmpty(amStartTime) || TextUtils.isEmpty(amEndTime) ||
                TextUtils.isEmpty(pmStartTime) || TextUtils.isEmpty(pmEndTime)) {
            msr = R.string.camera_config_time_null;
        } else {
            // Zero-padding makes numeric order match clock order. With 0800, 1130, 1400 and 1730,
            // we get 800 <= 1130, 1400 <= 1730, and both morning values <= 1400, so the times are
            // submitted. Equal start and end values pass, because only a strictly greater value
            // fails.
            Am_StartTime = Integer.parseInt(amStartTime.substring(0,4));
            Am_EndTime = Integer.parseInt(amEndTime.substring(0,4));
            Pm_StartTime = Integer.parseInt(pmStartTime.substring(0,4));
            Pm_EndTime = Integer.parseInt(pmEndTime.substring(0,4));
            if (Am_StartTime > Am_EndTime || Pm_StartTime > Pm_EndTime) {
                msr = R.string.camera_config_time_failed_a;
            } else if (Am_StartTime > Pm_StartTime || Am_EndTime > Pm_StartTime) {
                msr = R.string.camera_config_time_failed_b;
            } else {
                submit();
                return;
            }
        }
        if (msr > 0)
            showShortToast(msr);
    }

    private void submit() {
        UserInfo2 user = AccountManager.getInstance().getUserInfo();
        // Both callbacks close this progress dialog; a failure is only logged and shows no toast
        // to the user.
        showInProgress(R.string.camera_config_time_info, false, true);
            // Sends the stored strings, which include any suffix added by the picker, not the
            // "HH:MM" text shown on screen.
            ApiRequests.getInstance().postTimeSettings(user.getUserId(), user.getSchoolId()
                , amStartTime, amEndTime, pmStartTime, pmEndTime, new HttpCallback() {
                @Override
                public void onException(Throwable t) {
                    cancelInProgress();
                    AppLog.info("dcc", "erro=" + t.toString());
                }

                @Override
                public void onSuccess(MSBaseResponse response, String data) {
                    cancelInProgress();
                    showShortToast(R.string.camera_config_time_suc);
                }
            });
        }

    private void showTimePicker(final int d) {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,  new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour_str=null;
                String minute_str=null;
                // Pads to two digits (9 becomes "09", 10 stays "10") so the later substring(0,2),
                // substring(2,4) and four-digit parse land on the right characters.
                if(hourOfDay>9){
                    hour_str=String.valueOf(hourOfDay);
                }else{
                    hour_str="0"+String.valueOf(hourOfDay);
                }
                if(minute>9){
                    minute_str=String.valueOf(minute);
                }else{
                    minute_str="0"+String.valueOf(minute);
                }
                // For 8:05 this gives "0805" followed by the resource suffix for storage, while
                // selectedTime becomes "08:05" for display.
                String str = hour_str + minute_str + getString(R.string.camera_config_time_cover);
                selectedTime=hour_str+":"+minute_str;
                switch (d) {
                    case 1: {
                        amStartTime = str;
                        binding.morningStartTime.setText(selectedTime);
                    }
                    break;
                    case 2: {
                        amEndTime = str;
                        binding.morningEndTime.setText(selectedTime);
                    }
                    break;
                    case 3: {
                        pmStartTime = str;
                        binding.afterStartTime.setText(selectedTime);
                    }
                    break;
                    case 4: {
                        pmEndTime = str;
                        binding.afterEndTime.setText(selectedTime);
                    }
                    break;
                }
                changed = true;
            }
        }, hour_pickCurrent, minute_pickCurrent, true);
        timePickerDialog.show();
    }

    /**
     * 更新时间选择器数据：将所选时段已有的时间设为时间选择器的初始时间，
     * 打开时间选择器时默认显示该时间
     */
    private void refreshNumberPicker(int type) {
        // A type outside 1 to 4 leaves this empty, so setPickTime changes nothing and the picker
        // keeps its previous time.
        String time="";
        switch(type){
            case 1:{
                time=amStartTime;
            }break;
            case 2:{
                time=amEndTime;
            }break;
            case 3:{
                time=pmStartTime;
            }break;
            case 4:{
                time=pmEndTime;
            }break;
        }
        setPickTime(time);
    }

    private void setPickTime(String time){
        if(!TextUtils.isEmpty(time)){
            // Expects at least four leading digits, hours then minutes, as in the strings built by
            // the picker and the intent extras.
            hour_pickCurrent=Integer.parseInt(time.substring(0,2));
            minute_pickCurrent=Integer.parseInt(time.substring(2,4));
        }
    }

    @Override
    public void refresh(boolean now) {

    }

}
