/*
 * Shows one reschedule request loaded by its rescheduleId argument and offers actions that depend
 * on the request's status and on the static detailType set by whichever screen opened it.
 * loadDetail hides every action area, fetches the detail and then reveals at most one area.
 * Delete, audit and cancel requests reload the detail when they return errCode 0, so the view
 * follows the server's new status. Re-apply passes the id to RescheduleApplyScreen under the same
 * "rescheduleId" key.
 */
package com.obnolio.xiaoxuntong.screens.reschedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.reschedule.AckRescheduleDetail;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.RescheduleDetailBinding;
import com.obnolio.xiaoxuntong.manager.RescheduleManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;

public class RescheduleDetailScreen extends BaseScreenFragment implements ClickHandler {

    private RescheduleDetailBinding binding;
    /**
     * Holds the last loaded detail; every action reads its ids from here.
     */
    private AckRescheduleDetail rescheduleDetail;

    /**
     * Static, so it is shared by all instances and keeps the last value set; callers must set it
     * before opening the screen. RECORD gets applicant-side actions, and any other value gets
     * audit-side ones.
     */
    public static DetailType detailType;  // 从哪里跳进来的

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = RescheduleDetailBinding.inflate(inflater, container, false);
        binding.setPresenter(this);

        // init data
        loadDetail();

        // setup listener
        setupBackButton();

        return binding.getRoot();
    }

    @Override
    public void refresh(boolean isHiddenChanged) {

    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBack();
    }

    @Override
    public void onClick(View v) {

        // Clicks before the first successful load are ignored, because every action needs the
        // loaded ids.
        if (rescheduleDetail == null) {
            return;
        }
        int id = v.getId();
        if (id == AppResources.IdRes2.tv_report) {

            // tv_report issues deleteReschedule for this request and reloads on errCode 0;
            // failures and other codes leave the screen unchanged.
            RescheduleManager.getInstance().deleteReschedule(String.valueOf(rescheduleDetail.rescheduleId), new AckHttpCallback() {
                @Override
                public void onException(Throwable e) {

                }

                @Override
                public void onSuccess(AckBase ack, String responseString) {
                    if (ack.errCode == 0) {
                        Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();

                        loadDetail();
                    }
                }
            });

        } else if ((id == AppResources.IdRes2.tv_agree) || (id == AppResources.IdRes2.tv_disagree)) {

            // Agree sends status "1", disagree sends "0".
            submitApproval(id == AppResources.IdRes2.tv_agree ? "1" : "0");

        } else if (id == AppResources.IdRes2.tv_reapply) {

            // RescheduleApplyScreen reads this key in loadOptions, so the new form carries this
            // request's id.
            Bundle bundle = new Bundle();

            bundle.putInt("rescheduleId", rescheduleDetail.rescheduleId);

            engine.setScreenBundle(bundle, "RescheduleApplyScreen");
            engine.changeScreen(180);

        } else if (id == AppResources.IdRes2.tv_cancel_apply) {

            // 取消申请
            RescheduleManager.getInstance().cancelReschedule(String.valueOf(rescheduleDetail.rescheduleId), new AckHttpCallback() {
                @Override
                public void onException(Throwable e) {

                }

                @Override
                public void onSuccess(AckBase ack, String responseString) {
                    if (ack.errCode == 0) {
                        Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();

                        loadDetail();
                    }
                }
            });

        }
    }

    private void loadDetail() {

        // setup title
        binding.titleBar.setMode(1);
        binding.titleBar.getTitle().setText(AppResources.StringRes2.reschedule_detail);
        binding.titleBar.getLeftBtn().setVisibility(View.VISIBLE);

        // Action areas are hidden before each load, so a reload after an action starts with none
        // visible.
        showInProgress("", true, true);

        // hide bottom layout
        binding.applicantActionLayout.setVisibility(View.GONE);
        binding.auditActionLayout.setVisibility(View.GONE);
        binding.reportView.setVisibility(View.GONE);

        // A missing key reads as 0.
        int rescheduleId = getArguments().getInt("rescheduleId");
        RescheduleManager.getInstance().getRescheduleDetail(String.valueOf(rescheduleId), new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {

                cancelInProgress();
            }

            @Override
            public void onSuccess(AckBase ack, String responseString) {

                // Fields are filled only when data is present, but the progress indicator is
                // cancelled either way.
                if (AppUtils.isNotNull(ack.data)) {
                    rescheduleDetail = (AckRescheduleDetail) ack.data;

                    binding.classNameText.setText(String.valueOf(rescheduleDetail.className));
                    binding.subjectNameText.setText(String.valueOf("" + rescheduleDetail.subjectName));
                    binding.fromUserText.setText(String.valueOf("" + rescheduleDetail.fromUserName));
                    binding.toUserText.setText(String.valueOf("" + rescheduleDetail.toUserName));
                    binding.scheduleTimeText.setText(String.valueOf("" + rescheduleDetail.scheduleTime));

                    // On status 0, detailType decides who acts: RECORD gets the applicant area,
                    // and any other value, such as NOTICE from the list, gets the audit area.
                    if (rescheduleDetail.status == 0) {
                        binding.statusText.setText(detailType == DetailType.RECORD ? "" : "");
                        binding.statusText.setTextColor(mContext.getResources().getColor(AppResources.ColorRes2.inspection_class_item_orange_dark));
                        if (detailType != DetailType.RECORD) {
                            binding.auditActionLayout.setVisibility(View.VISIBLE);
                        } else {
                            binding.applicantActionLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (rescheduleDetail.status == 1) {
                        binding.statusText.setText("");
                        // The report area appears only for RECORD and only while isReport is not
                        // 1; for example, isReport 0 shows it.
                        if (rescheduleDetail.isReport != 1 && detailType == DetailType.RECORD) {
                            binding.reportView.setVisibility(View.VISIBLE);
                        }
                        binding.statusText.setTextColor(mContext.getResources().getColor(AppResources.ColorRes2.inspection_primary_color));
                    } else if (rescheduleDetail.status == 2) {
                        binding.statusText.setText("");
                        binding.statusText.setTextColor(mContext.getResources().getColor(AppResources.ColorRes2.red));
                        // Status 2 shows the applicant area again for RECORD; any status other
                        // than 0, 1 or 2 shows no actions.
                        if (detailType == DetailType.RECORD) {
                            binding.applicantActionLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        binding.statusText.setText(detailType == DetailType.RECORD ? "" : "");
                        binding.statusText.setTextColor(mContext.getResources().getColor(AppResources.ColorRes2.grey1));
                    }
                }
                cancelInProgress();
            }
        });
    }

    private void submitApproval(String status) {

        // Sends both the request's id and its scheduleId along with the decision.
        RescheduleManager.getInstance().auditReschedule(String.valueOf(rescheduleDetail.rescheduleId), String.valueOf(rescheduleDetail.scheduleId), status, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onSuccess(AckBase ack, String responseString) {
                if (ack.errCode == 0) {
                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();

                    loadDetail();
                }
            }
        });
    }

    private void setupBackButton() {
        binding.titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBack();
            }
        });
    }

    /**
     * Only RECORD is tested by name; NOTICE, set by RescheduleListScreen, is handled like any
     * other non-RECORD value.
     */
    public enum DetailType {
        RECORD,
        NOTICE
    }
}
