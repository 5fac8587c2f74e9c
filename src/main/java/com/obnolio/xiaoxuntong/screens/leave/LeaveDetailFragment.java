/*
 * Shows one leave request passed in through the fragment arguments and lets an approver agree,
 * disagree or revoke it. onInitData reads the AckLeaveDataInfo and fills in the fields. It picks
 * which button groups appear from the request's status, the user's isK12 value and the static
 * AckLeaveDataInfo.isToDo flag, which LeaveRecordFragment clears after each load. The binding
 * routes button clicks to onClick, which sends the chosen status through
 * AskLeaveManager.operateLeave and navigates away on success.
 */
package com.obnolio.xiaoxuntong.screens.leave;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.databinding.AbstractLeaveDetailBinding;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.ScreenUtils;
import com.obnolio.xiaoxuntong.widget.CheckableTextView;

import java.util.Date;

public class LeaveDetailFragment extends BaseScreenFragment implements ClickHandler
{
    private String                     emptyText         = "";
    /**
     * Key under which LeaveRecordFragment stores this screen's arguments before showing screen
     * 10003.
     */
    public static final String         TAG               = LeaveDetailFragment.class.getCanonicalName();

    private UserInfo2                  userInfo;

    private AbstractLeaveDetailBinding binding;

    /**
     * Stays null when the arguments lack detailDataKey. onInitData then sets only the title, back
     * button and operate group, and leaves every field as laid out.
     */
    private AckLeaveDataInfo           leaveData;

    /**
     * 获取屏幕布局文件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.activity_leave_detail, container, false);
        userInfo = UserInfoManager.getInstance().getUserInfo();
        // This fragment is the layout's ClickHandler, so the agree, disagree and revoke buttons
        // call onClick below.
        binding.setLeaveInfo(this);
        boolean canEdit = userInfo.isK12 == 1;
        binding.setEditable(canEdit);
        mContext = container.getContext();
        onInitData();
        onInitEvent();
        return binding.getRoot();
    }

    @Override
    protected void onInitData()
    {
        Bundle bundle = getArguments();
        // getArguments() is used without a null check, so the screen must be opened with an
        // arguments bundle; a missing key only leaves leaveData null.
        if (bundle.containsKey(Constants2.detailDataKey))
        {
            leaveData = (AckLeaveDataInfo)bundle.getSerializable(Constants2.detailDataKey);
        }
        binding.topBar.getTitle().setText("请假详情");
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        // Default for the operate group; the branches below may hide it again.
        binding.operateLeaveBtn.operateGroup.setVisibility(userInfo.isK12 == 1 ? View.VISIBLE : View.GONE);
        if (AppUtils.isNotNull(leaveData))
        {
            // To-do mode: the pending group is hidden. A request whose status is not 0 also loses
            // the secondary and operate groups, and a status-0 request shows the agree button to
            // users whose isK12 is 1.
            if (AckLeaveDataInfo.isToDo)
            {
                binding.operateLeaveBtn.pendingGroup.setVisibility(View.GONE);
                if (leaveData.status != 0)
                {
                    binding.operateLeaveBtn.secondaryGroup.setVisibility(View.GONE);
                    binding.operateLeaveBtn.operateGroup.setVisibility(View.GONE);
                }
                else
                {
                    if (userInfo.isK12 == 1)
                    {
                        binding.operateLeaveBtn.agreeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                // Record mode: the pending group shows only for status 0, and the secondary and
                // operate groups are hidden.
                binding.operateLeaveBtn.pendingGroup.setVisibility(leaveData.status == 0 ? View.VISIBLE : View.GONE);
                binding.operateLeaveBtn.secondaryGroup.setVisibility(View.GONE);
                binding.operateLeaveBtn.operateGroup.setVisibility(View.GONE);
                if (leaveData.leaveType == 2 && !Engine.getInstance().isTeacher() && userInfo.isK12 == 0)
                {
                    binding.leaveSymptomDivider.setVisibility(View.VISIBLE);
                    binding.lyLeaveSymptom.setVisibility(View.VISIBLE);
                }
                else
                {
                    binding.leaveSymptomDivider.setVisibility(View.GONE);
                    binding.lyLeaveSymptom.setVisibility(View.GONE);
                }
            }
            // The symptom section's final visibility follows leaveType alone: type 2 shows and
            // fills it, and any other type hides it.
            if (leaveData.leaveType == 2)
            {
                binding.leaveSymptomDivider.setVisibility(View.VISIBLE);
                binding.lyLeaveSymptom.setVisibility(View.VISIBLE);
                // Splits on commas. A null symptom gives no rows; "a,,b" gives three rows with the
                // middle one blank, while String.split drops trailing empty parts, so "a,b," gives
                // two.
                String[] symptoms = leaveData.symptom == null ? new String[] {} : leaveData.symptom.split(",");
                for (String symptom : symptoms)
                {
                    // Each symptom gets its own inflated row, checked and 20dp high, and the rows
                    // are appended to llCase in string order.
                    View view = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.item_takeleave_case_list, null,
                        false);
                    CheckableTextView view1 = view.findViewById(AppResources.IdRes2.tvContent);
                    view1.setChecked(true);
                    view1.setHeight(ScreenUtils.dpToPx(20.0F));
                    view1.setText(symptom);
                    binding.llCase.addView(view);
                }
            }
            else
            {
                binding.leaveSymptomDivider.setVisibility(View.GONE);
                binding.lyLeaveSymptom.setVisibility(View.GONE);
            }
            binding.tvLeaveTitle.setText(leaveData.leaveTitle);
            binding.tvLeaveState.setText(
                AskLeaveManager.getApprovalStatusText(leaveData.status, AckLeaveDataInfo.isToDo, false));
            binding.tvLeaveState.setTextColor(AskLeaveManager.getStatusColor(mContext, leaveData.status, false));
            // addTime is read as milliseconds since the epoch, which is what the Date constructor
            // expects.
            binding.tvLeaveAddTime.setText(DateUtil2.formatDottedDateTime(new Date(leaveData.addTime)));
            binding.tvLeaveUserName.setText(leaveData.leaveUserName);
            binding.tvLeaveStartTime.setText(leaveData.leaveStartTimeOfStr);
            binding.tvLeaveEndTime.setText(leaveData.leaveEndTimeOfStr);
            // The day unit is appended to the count, so 2 is shown as 2天.
            binding.tvLeaveCount.setText(leaveData.leaveCount + "天");
            binding.tvLeaveType.setText(AskLeaveManager.getLeaveTypeName(leaveData.leaveType));
            binding.tvLeaveDesc.setText(leaveData.leaveDesc);
        }
    }

    @Override
    protected void onInitEvent()
    {
        binding.topBar.getLeftBtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Engine.getInstance().goBackDefault();
            }
        });
    }

    @Override
    public void refresh(boolean forced)
    {}

    @Override
    public void handleMessage(Bundle message)
    {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {}

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Any view id other than the five listed keeps this default of 1, which is then sent as
        // is.
        int status = 1;
        // Both agree buttons map to leaveAgree, both disagree buttons map to leaveDisagree, and revoke maps
        // to leaveRevoke.
        if (id == AppResources.IdRes2.btn_leave_agree || id == AppResources.IdRes2.btn_leave_agree_single)
        {
            status = Constants2.leaveAgree;
        }
        else if (id == AppResources.IdRes2.btn_leave_disagree || id == AppResources.IdRes2.btn_leave_disagree_single)
        {
            status = Constants2.leaveDisagree;
        }
        else if (id == AppResources.IdRes2.btn_leave_revoke)
        {
            status = Constants2.leaveRevoke;
        }
        // The progress indicator stays up until one of the callbacks cancels it.
        showInProgress(AppResources.StringRes2.send_loading, false, true);
        // The request carries the displayed leave's leaveId and the status chosen above.
        AskLeaveManager.getInstance().operateLeave(ServerConfig.operateLeaveUrl, leaveData.leaveId, status, new AckHttpCallback()
        {
            @Override
            public void onException(Throwable throwable)
            {
                cancelInProgress();
                // The exception's message is shown as is, and the screen stays open so the user
                // can try again.
                showShortToast(throwable.getMessage());
            }

            @Override
            public void onSuccess(AckBase ack, String payload)
            {
                cancelInProgress();
                // A non-zero errCode dismisses the progress indicator, shows a failure message and
                // leaves this screen open.
                if (ack.errCode == 0)
                {
                    // The screen returned to depends on the static isToDo flag at the moment the
                    // reply arrives, not when the request was sent: the messages screen, whose tab
                    // holds the to-do list, or the leave records.
                    Engine.getInstance().showScreenWithHistory(AckLeaveDataInfo.isToDo ? 2 : 146);
                }
                else
                {
                    showShortToast("操作失败");
                }
            }
        });
    }
}
