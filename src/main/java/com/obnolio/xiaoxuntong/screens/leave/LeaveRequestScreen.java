package com.obnolio.xiaoxuntong.screens.leave;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.databinding.AskLeaveBinding;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.DateTimePickerDialog;

/**
 * The request tab of the leave home (请假申请): start and end time, leave type and reason, sent
 * through AskLeaveManager. A leave whose end is not after its start is not sent.
 */
public class LeaveRequestScreen extends BaseScreenFragment {
    public static final String addLeaveUrl = ServerConfig.HTTP_BASE + "addLeave";

    private AskLeaveBinding binding;
    long startTime;
    long endTime;
    int leaveType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.screen_leave_request, container, false);
        mContext = inflater.getContext();
        binding.leaveStartLayout.setOnClickListener(v -> pickTime(binding.leaveStartTimeText, true));
        binding.leaveEndLayout.setOnClickListener(v -> pickTime(binding.leaveEndTimeText, false));
        binding.requestTypeLayout.setOnClickListener(v -> pickType());
        binding.requestButton.setOnClickListener(v -> submit());
        return binding.getRoot();
    }

    private void pickTime(final TextView target, final boolean isStart) {
        new DateTimePickerDialog(mContext, new DateTimePickerDialog.OnDateTimeSelectListener() {
            @Override
            public void onDateTimeSelected(String time, long timestamp) {
                target.setText(time);
                if (isStart) {
                    startTime = timestamp;
                } else {
                    endTime = timestamp;
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void pickType() {
        String[] names = {AskLeaveManager.getLeaveTypeName(1), AskLeaveManager.getLeaveTypeName(2)};
        new AlertDialog.Builder(mContext).setSingleChoiceItems(names, leaveType - 1, (dialog, which) -> {
            leaveType = which + 1;
            dialog.dismiss();
        }).show();
    }

    /** Sends the request; the times must both be chosen and the end must come after the start. */
    void submit() {
        if (startTime == 0 || endTime == 0) {
            showShortToast("请选择请假时间");
            return;
        }
        if (endTime <= startTime) {
            showShortToast("结束时间必须晚于开始时间");
            return;
        }
        String reason = binding.inputEdit.getText().toString();
        showInProgress("", true, true);
        AskLeaveManager.getInstance().submitLeave(addLeaveUrl, startTime, endTime, leaveType, reason, reason,
                new AckHttpCallback() {
                    @Override
                    public void onSuccess(AckBase result, String msg) {
                        cancelInProgress();
                        showShortToast(result != null && result.errCode == 0 ? "提交成功" : result == null ? msg : result.errMsg);
                    }

                    @Override
                    public void onException(Throwable error) {
                        cancelInProgress();
                        showShortToast(String.valueOf(error.getMessage()));
                    }
                });
    }

    @Override
    public void refresh(boolean isHiddenChanged) {
    }

    @Override
    public void handleMessage(Bundle msg) {
    }
}
