/*
 * Lists the sign-in days of a task in a list and reports the list's summed pixel height to whoever
 * embeds it. setDays can be called before the view exists; the days are kept in the days field and
 * applied by onInitData once the adapter is created, or applied at once afterwards. Each apply
 * ends in measureHeight, which sums the item heights and then posts the registered callback so the
 * embedder can read getContentHeight. The rest handles the storage permission: three dialogs that
 * request it or open settings, and onPermissionsResult, which records denials under a preference
 * key.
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
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentDetailTaskInfo;
import com.obnolio.xiaoxuntong.adapter2.SignInParentDetailAdapter;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ExpandedListView;

import java.util.ArrayList;

/**
 * 打卡-家长详情成果列表
 */
public class SignInAchievementScreen extends BaseScreenFragment {

    private ExpandedListView listView;

    /**
     * Own copy of the days last given to setDays; null until the first call.
     */
    private ArrayList<AckSignInParentDetailTaskInfo.Data.Day> days;

    /**
     * Passed to the adapter's setSignedDays together with the days.
     */
    private int selectedIndex;

    /**
     * Pixel height from the last measurement; 0 before any measurement.
     */
    private int contentHeight;

    /**
     * Run after each measurement through a post on the list view; may be null.
     */
    private Runnable callback;

    private SignInParentDetailAdapter adapter;

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        cancelFullScreen();

        rootView = inflater.inflate(AppResources.layout.ui_sign_in_parent_detail_achievement, container, false);
        mContext = container.getContext();
        this.onInitVariable();
        this.onInitView();
        this.onInitEvent();
        this.onInitData();

        isExit = false;
        engine.resetBottomScreen();
        return rootView;
    }

    @Override
    protected void onInitData() {
        // The adapter was just created, so adding without clearing is enough. With no days,
        // nothing is shown and no height is measured.
        if (days != null && days.size() > 0) {
            adapter.getDays().addAll(days);
            adapter.setSignedDays(selectedIndex);
            adapter.notifyDataSetChanged();
            measureHeight();
        }
    }

    @Override
    protected void onInitEvent() {

    }

    @Override
    protected void onInitView() {
        listView = rootView.findViewById(AppResources.id.rcv_content);
        adapter = new SignInParentDetailAdapter(mContext);
        listView.setAdapter(adapter);
    }

    @Override
    public void refresh(boolean down) {

    }

    @Override
    public void refresh(boolean down, Object argv) {
        super.refresh(down, argv);

    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        engine.resetBottomScreen();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void handleMessage(Bundle b) {

    }

    private void measureHeight() {
        // Each row is built from the adapter with no recycled view and measured with unspecified
        // size in both directions, because a measure spec of 0 means UNSPECIFIED.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        int totalHeight = 0;
        for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Dividers sit only between rows. Example: three rows of 100 px with a 2 px divider give
        // 300 + 2 × 2 = 304 px.
        contentHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Posting runs the callback on a later turn of the main-thread queue rather than inside
        // this call.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        });

    }

    /**
     * Meaningful only after a measurement; the callback signals when one has happened.
     */
    public int getContentHeight() {
        return contentHeight;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Copies the given list, so later changes to the caller's list are not seen here, and null
     * counts as no days. Before onCreateView the adapter is null, so only the copy is kept.
     */
    public void setDays(ArrayList<AckSignInParentDetailTaskInfo.Data.Day> days, int selectedIndex) {
        if (this.days == null) {
            this.days = new ArrayList<>();
        }
        this.days.clear();
        if (days != null) {
            this.days.addAll(days);
        }
        this.selectedIndex = selectedIndex;
        if (adapter != null) {
            // The adapter's list is cleared first, so repeated calls replace its days rather than
            // append to them.
            adapter.getDays().clear();
            adapter.getDays().addAll(this.days);
            adapter.setSignedDays(selectedIndex);
            adapter.notifyDataSetChanged();
            measureHeight();
        }

    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty array comes with an interrupted request, which is treated as a cancellation and
        // records nothing.
        if (permissions.length == 0) {
            return;
        }
        // 权限申请
        if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int successNum = 0;
            int reapplyNum = 0;
            for (int i = 0; i < permissions.length; i++) {
                // A permission is counted either as granted, or as denied with no rationale to
                // show, which is the state after the user blocks further prompts. Denied
                // permissions that still allow a rationale count in neither total.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    successNum++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    reapplyNum++;
                }
            }
            // Example: of two permissions, one is granted and one is denied while a rationale is
            // still allowed. That gives successNum 1 and reapplyNum 0, so the denial time is
            // stored and no dialog shows.
            if (successNum == permissions.length) {
                // A full grant removes the key that marks a denial.
                PreferenceUtil.getInstance().removeKeyValue("ui_sign_in_pda_gallery_permission");
                Toast.makeText(getContext(), "权限申请成功！", Toast.LENGTH_SHORT).show();
            } else {
                PreferenceUtil.getInstance().putKeyValue("ui_sign_in_pda_gallery_permission",
                    "" + System.currentTimeMillis());
                if (reapplyNum > 0) {
                    // This second write replaces the first value with the same kind of timestamp
                    // followed by "#", marking that at least one permission was blocked. The
                    // dialog then sends the user to settings.
                    PreferenceUtil.getInstance().putKeyValue("ui_sign_in_pda_gallery_permission",
                        (System.currentTimeMillis() + "#"));
                    showPermanentDeniedDialog();
                }
            }
        }

    }

    /**
     * Asks the user first, then requests the storage permissions with the request code that
     * onPermissionsResult matches.
     */
    public void showStoragePermissionDialog() {
        new AlertDialog.Builder(Engine.getInstance().getActivity())
            .setTitle(AppResources.StringRes2.tip)
            .setMessage(AppResources.StringRes2.gallery_permission_request_tip)
            .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(Engine.getInstance().getActivity(),
                        MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                        MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                }
            })
            .setNegativeButton(AppResources.StringRes2.cancel, null)
            .create()
            .show();
    }

    /**
     * Same dialog layout, but confirming calls MPermissionUtil.openPermissionSettings instead of
     * requesting the permission.
     */
    public void showLaterPermissionDialog() {
        new AlertDialog.Builder(Engine.getInstance().getActivity())
            .setTitle(AppResources.StringRes2.tip)
            .setMessage(AppResources.StringRes2.gallery_permission_request_later_tip)
            .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MPermissionUtil.openPermissionSettings(Engine.getInstance().getActivity());
                }
            })
            .setNegativeButton(AppResources.StringRes2.cancel, null)
            .create()
            .show();
    }

    /**
     * Shown after a blocked denial; only its message differs from showLaterPermissionDialog.
     */
    public void showPermanentDeniedDialog() {
        new AlertDialog.Builder(Engine.getInstance().getActivity())
            .setTitle(AppResources.StringRes2.tip)
            .setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip)
            .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MPermissionUtil.openPermissionSettings(Engine.getInstance().getActivity());
                }
            })
            .setNegativeButton(AppResources.StringRes2.cancel, null)
            .create()
            .show();
    }
}
