/*
 * Shows the check-in detail of one teacher sign-in task for one calendar day: a count of check-ins
 * against the planned count, a score, and a list of results. onCreateView inflates the data-bound
 * layout and then runs the init steps in order. onInitData reads the task and day from the
 * fragment arguments and calls loadTaskDetail, which posts signed parameters and fills the views
 * from the response. Going back hands the task to TeacherSignInTaskScreen, and tapping the action
 * layout hands the task and day on to SignInMainFragment2. The storage-permission dialogs and
 * onPermissionsResult record each permission outcome under one preference key.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherCalendarInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTaskDetailInfo;
import com.obnolio.xiaoxuntong.adapter2.AchievementAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.ListRefreshBinding;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.util.Locale;
import java.util.TreeMap;

/**
 * ClickHandler lets the data-bound layout send clicks to onClick through setCallback, and
 * OnRefreshListener lets the refresh layout call onRefresh.
 */
public class SignInTeacherTaskDetailScreen extends BaseScreenFragment implements ClickHandler, com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    public static final String TAG = SignInTeacherTaskDetailScreen.class.getCanonicalName();

    /**
     * 任务的详情布局
     */
    private ListRefreshBinding binding;

    /**
     * 任务的数据
     */
    private AckSignInTeacherMainTaskInfo.Data.Task task;

    /**
     * 日历的数据
     */
    private AckSignInTeacherCalendarInfo.Data.Day calendarDay;

    /**
     * 列表的adapter
     */
    private AchievementAdapter adapter;

    /**
     * 申请读写的权限
     */
    public void showGalleryPermissionDialog() {
        // The dialog is built on the engine's activity, not on this fragment. Confirming requests
        // the READ_WRITE_STORAGE permissions with that request's code, which is the code
        // onPermissionsResult checks.
        new AlertDialog.Builder(Engine.getInstance().getActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(Engine.getInstance().getActivity(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 读写权限稍后开启的提示
     */
    public void showPermissionLaterDialog() {
        // Unlike showGalleryPermissionDialog, confirming here opens the system permission settings
        // instead of asking again.
        new AlertDialog.Builder(Engine.getInstance().getActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openPermissionSettings(Engine.getInstance().getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 读写权限被永久拒绝的提示
     */
    public void showPermanentDeniedDialog() {
        // onPermissionsResult shows this when at least one permission was denied and the system
        // will no longer show a rationale for it. The only remaining route is the settings screen.
        new AlertDialog.Builder(Engine.getInstance().getActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openPermissionSettings(Engine.getInstance().getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        Bundle bundle = new Bundle();
        // The task goes back under detailDataKey, so TeacherSignInTaskScreen receives the same
        // task it opened. The arguments must be staged before goBackDefault so that screen can
        // find them.
        bundle.putSerializable(Constants2.detailDataKey, task);

        engine.putScreenArgs(bundle, TeacherSignInTaskScreen.TAG);

        engine.goBackDefault();
    }

    @Override
    public void onClick(View v) {
        // The guest check comes first. A guest is sent to screen 1 whatever view was tapped.
        if (engine.isGuest()) {
            engine.showScreen(
                    1,
                    true
            );
        } else {
            // Only actionLayout is handled. Taps on any other bound view do nothing.
            if (v == binding.actionLayout) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.teacherTaskKey, task);
                bundle.putSerializable(Constants2.teacherDayKey, calendarDay);
                engine.putScreenArgs(bundle, SignInMainFragment2.TAG);
                // The arguments are put under SignInMainFragment2.TAG before the screen is shown,
                // because the next screen reads them when it starts. The history variant keeps
                // this screen to return to.
                engine.showScreenWithHistory(10014);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cancelFullScreen();
        binding = DataBindingUtil.inflate(inflater, R.layout.ui_sign_in_teacher_task_detail, container, false);
        binding.setCallback(this);
        mContext = container.getContext();

        // The order matters. onInitView needs binding and mContext for the adapter, and onInitData
        // runs last because its network callback writes into views and the adapter set up earlier.
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();

        isExit = false;
        engine.resetBottomScreen();

        return binding.getRoot();
    }

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must carry both the task and the day. loadTaskDetail dereferences
            // both, so a bundle missing either one throws here.
            task = (AckSignInTeacherMainTaskInfo.Data.Task) bundle.getSerializable(Constants2.teacherTaskKey);
            calendarDay = (AckSignInTeacherCalendarInfo.Data.Day) bundle.getSerializable(Constants2.teacherDayKey);
            loadTaskDetail(task.id, calendarDay.date, task.id, 10);
        }
    }

    @Override
    protected void onInitEvent() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    protected void onInitView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(R.string.ui_sign_in_check_detail));

        binding.topBar.getRightLayout().setVisibility(View.GONE);

        // The adapter's result list is filled only by loadTaskDetail's success callback.
        adapter = new AchievementAdapter(mContext);
        binding.listView.setAdapter(adapter);

        binding.refreshLayout.setOnRefreshListener(this);
        // Load-more is turned off, so only the single request made in onInitData fills the list.
        // Pull-to-refresh goes to onRefresh.
        binding.refreshLayout.setEnableAutoLoadMore(false);
        binding.refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int successCount = 0;
            int deniedCount = 0;

            // grantResults is read in step with permissions. Empty arrays mean the request was
            // interrupted, so nothing is recorded.
            if (grantResults.length == 0) {
                return;
            }
            // successCount counts granted entries. deniedCount counts only denials where
            // shouldShowRequestPermissionRationale returns false, which means the user chose not
            // to be asked again. For example, with two permissions where one is granted and one is
            // denied with no rationale, successCount is 1 and deniedCount is 1.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    successCount += 1;
                } else {
                    //被拒绝且不再弹出权限请求
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        deniedCount += 1;
                    }
                }
            }

            //全部请求成功
            if (successCount == permissions.length) {
                // When every permission is granted, the stored marker is removed, so no earlier
                // refusal stays recorded.
                PreferenceUtil.getInstance().removeKeyValue("ui_sign_in_ttd_gallery_permission");

                Toast.makeText(getContext(), "权限申请成功！", Toast.LENGTH_SHORT).show();
            } else {
                String time = "" + System.currentTimeMillis();
                // Any partial or full refusal stores the current millis as text. A permanent
                // denial then overwrites it with the millis followed by "#", so readers of this
                // key can tell the two cases apart by the trailing character.
                PreferenceUtil.getInstance().putKeyValue("ui_sign_in_ttd_gallery_permission", time);

                if (deniedCount > 0) {
                    time = System.currentTimeMillis() + "#";      //永久拒绝时在时间后加#
                    PreferenceUtil.getInstance().putKeyValue("ui_sign_in_ttd_gallery_permission", time);

                    showPermanentDeniedDialog();
                }
            }
        }
    }

    /**
     * 加载签到任务的详情
     *
     * @param taskId  任务Id
     * @param date    当日日期
     */
    private void loadTaskDetail(String taskId, String date, String classId, int limit) {
        // A TreeMap keeps the keys sorted, so SignUtil.sign always sees the parameters in the same
        // key order. sign is added after signing, so it is not part of what is signed.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        // The time is sent in seconds with a fraction. For example, 1234567 ms becomes
        // "1234.567000" because %f prints six decimals. Locale.US keeps the decimal separator a
        // dot on any device locale.
        params.put("time", String.format(Locale.US, "%f", (double) System.currentTimeMillis() / 1000D));
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        params.put("taskid", taskId);
        params.put("date", date);
        String sign = SignUtil.sign(params, "YOUR_APP_KEY");
        params.put("sign", sign);

        // The progress indicator is cancelled at the start of both callbacks, on failure and on
        // success.
        showInProgress(getString(R.string.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.getTaskCheckinDetailUrl, params, AckSignInTeacherTaskDetailInfo.class, new HttpCallback() {
            @Override
            public void onException(Throwable throwable) {
                cancelInProgress();
                Toast.makeText(getActivity(), getString(R.string.fail_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MSBaseResponse msBaseResponse, String s) {
                cancelInProgress();

                AckSignInTeacherTaskDetailInfo info = (AckSignInTeacherTaskDetailInfo) msBaseResponse;
                if (info.error_code == 0) {
                    // A missing data object, a missing result list or an empty one all give the
                    // same display: a count of "0/" plus the planned count, a score of 0, and the
                    // empty view.
                    if (info.data == null || info.data.result == null || info.data.result.size() == 0) {
                        binding.countData.setText("0/" + task.plancheckincount);
                        binding.scoreData.setText("0");

                        binding.noDataLayout.setVisibility(View.VISIBLE);
                        binding.listView.setVisibility(View.GONE);
                    } else {
                        // The count reads checked-in over planned, for example "3/5" when
                        // checkincount is 3 and plancheckincount is 5.
                        binding.countData.setText(info.data.checkincount + "/" + task.plancheckincount);
                        binding.scoreData.setText(String.valueOf(info.data.score));

                        // The results are listed only when the score is positive. A response with
                        // results but a score of 0 still shows the empty view, though the count
                        // line shows the real check-in count.
                        if (info.data.score > 0) {
                            binding.noDataLayout.setVisibility(View.GONE);
                            binding.listView.setVisibility(View.VISIBLE);

                            // The results are appended to the adapter's current list and not
                            // swapped in, then notifyDataSetChanged redraws the list.
                            adapter.getResults().addAll(info.data.result);
                            adapter.notifyDataSetChanged();
                        } else {
                            binding.noDataLayout.setVisibility(View.VISIBLE);
                            binding.listView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-zero error_code shows the server's error_msg as a toast and leaves the
                    // views as they were.
                    Toast.makeText(getActivity(), info.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // resetBottomScreen runs here as well as in onCreateView, so it is applied again when this
        // screen returns to the foreground, not only when it is first created.
        engine.resetBottomScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refresh(boolean isback) {
    }

    @Override
    public void refresh(boolean isback, Object message) {
        super.refresh(isback, message);
    }
}
