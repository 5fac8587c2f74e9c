/*
 * Shows the installed version name and a role-specific app icon, offers rows that open other
 * screens, and runs a version check against the service. checkVersion sends a
 * NewVersionCheckProtocol request, and the reply comes back through handleMessage. What the reply
 * does depends on isUserCheck: the silent check made on view creation only marks the row with the
 * new version number, while a tapped check shows an upgrade dialog or a "no update" toast.
 * isCheckFinished is shared by checkVersion, handleMessage, handleCancelInProgress and a 25-second
 * timer, so the progress indicator is closed once.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.NewVersionCheckProtocol;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.DataToast;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.UpgradeDialog;

public class AboutScreen extends BaseScreenFragment implements View.OnClickListener {

    public static final String CLASS_NAME = AboutScreen.class.getCanonicalName();

    private Context context;

    private ImageView versionIcon;
    private TextView newVersionNum;
    private TextView checkVersionItem;
    private TextView versionItemDetail;
    private TextView aboutLaw;
    /**
     * This is false for the automatic check made when the view is built and becomes true after the
     * check row is tapped. Once true it stays true for later replies until onCreateView resets it.
     */
    private boolean isUserCheck = false;
    private DataToast noUpdateToast = null;
    
    private RelativeLayout versionRl;
    private RelativeLayout chkVersionRl;
    private RelativeLayout welcomeRl;
    private RelativeLayout updateRl;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {

        context = container.getContext();

        View layout = inflater.inflate(R.layout.setting_about, container, false);

        TopBar topBar = (TopBar) layout.findViewById(R.id.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(R.string.about);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        versionIcon = (ImageView) layout.findViewById(R.id.verison_icon);
        int icon_resid = 0;
        // Teachers get the teacher icon and every other role gets the parent icon.
        if (engine.isTeacher()) {
            icon_resid = R.drawable.app_icon_teacher;
        } else {
            icon_resid = R.drawable.app_icon_parent;
        }
        Drawable icon = engine.getActivity().getResources().getDrawable(icon_resid);

        versionIcon.setImageDrawable(icon);

        aboutLaw = (TextView) layout.findViewById(R.id.about_law);
        aboutLaw.setOnClickListener(this);

        versionRl = (RelativeLayout) layout.findViewById(R.id.version_rl);
        chkVersionRl = (RelativeLayout) layout.findViewById(R.id.chk_version_rl);
        chkVersionRl.setOnClickListener(this);
        welcomeRl = (RelativeLayout) layout.findViewById(R.id.welcome_rl);
        welcomeRl.setOnClickListener(this);
        updateRl = (RelativeLayout) layout.findViewById(R.id.update_rl);
        updateRl.setOnClickListener(this);
        
        versionItemDetail = (TextView) layout.findViewById(R.id.version_item_detail);
        versionItemDetail.setText(AppUtils.getVersionName(engine.getActivity()));
        newVersionNum = (TextView) layout.findViewById(R.id.newVersionNum);
        checkVersionItem = (TextView) layout.findViewById(R.id.check_version_item);

        // Resetting here keeps the automatic check below silent, even if an earlier view of this
        // fragment had a user-started check.
        isUserCheck = false;

        // The toast is built once, so later taps can test whether it is already on screen instead
        // of stacking copies.
        noUpdateToast = DataToast
                .makeText(context,
                        context.getString(R.string.update_noupdate),
                        Toast.LENGTH_SHORT);

        // This runs after isUserCheck is reset and after every view field used by handleMessage
        // has been bound.
        checkVersion();

        return layout;
    }

    @Override
    public void onClick(View v) {
        // Each click is matched by view identity against the fields bound in onCreateView. A click
        // from any other view does nothing.
        if (v == aboutLaw) {
            engine.showScreenWithHistory(29);
        } else if (v == chkVersionRl) {
            isUserCheck = true;
            checkVersion();
        } else if (v == welcomeRl) {
            engine.showScreenWithHistory(65);
        } else if (v == updateRl) {
            engine.showScreenWithHistory(100);
        }
        
        
    }

    @Override
    public void handleMessage(Bundle msg) {
        // The progress indicator is closed for every incoming message, not only for version-check
        // replies.
        cancelInProgress();
        AbstractProtocol pack = (AbstractProtocol) msg.get("pack");

        if (pack instanceof NewVersionCheckProtocol) {
            NewVersionCheckProtocol npro = (NewVersionCheckProtocol) pack;
            if (npro.bUpgrade) {

                // A tapped check opens the upgrade dialog. The automatic check only changes the
                // row text and shows the new version number.
                if (isUserCheck) {
                    UpgradeDialog dlg = new UpgradeDialog(context, npro);
                    dlg.show();
                } else {

                    checkVersionItem.setText(R.string.version_update);

                    newVersionNum.setText(npro.lastVesionNum);
                    
                    newVersionNum.setVisibility(View.VISIBLE);

                }

            } else {

                if (isUserCheck) {
                    try {
                        // The toast is shown only if it is not already visible. If reading its
                        // view or visibility throws, it is shown anyway.
                        if (!noUpdateToast.getView().isShown()) {
                            noUpdateToast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        noUpdateToast.show();
                    }
                }

            }

            // This is set only for version-check replies, so the pending timeout finds the check
            // finished and does nothing.
            isCheckFinished = true;
        }
    }

    /**
     * The flag is false from the start of checkVersion until a version reply arrives or the user
     * cancels the progress indicator.
     */
    private boolean isCheckFinished = false;

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    protected void goBack() {
        engine.goBackDefault();
    }

    /**
     * The request is sent before the isUserCheck and network tests. A silent check, or a check
     * while offline, still sends it but shows no progress. When clientPack returns null nothing is
     * sent, although a tapped check still shows progress until the timeout.
     */
    private void checkVersion() {
        isCheckFinished = false;
        
        NewVersionCheckProtocol npro = new NewVersionCheckProtocol();
        npro.command = 4689;
        // The version field carries getIconResId() from the application, and vesionNum carries the
        // installed version name.
        npro.version = MSApplication.getInstance().getIconResId();
        npro.vesionNum = AppUtils.getVersionName(context);
        byte[] data = npro.clientPack();
        if (data != null) {
            engine.sendMessage(new ServiceRequest(1, 0L, data));
        }

        if (!isUserCheck) {
            return;
        }

        if (!checkNetConnected(true)) {
            return;
        }

        showInProgress(R.string.update_getting_updateinfo, true, true);
        // This 25-second timeout closes the progress indicator when no reply has arrived. For
        // example, if there is still no reply after 25000 ms, isCheckFinished is still false and
        // cancelInProgress runs. If the reply came first, the runnable does nothing.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isCheckFinished) {
                    cancelInProgress();
                }
            }
        }, 25000);
    }

    @Override
    public void handleCancelInProgress() {
        // A user cancel counts as finished, so the timeout will not try to close the indicator
        // again.
        isCheckFinished = true;
    }
    
    @Override
    public void refresh(boolean recreate) {
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
