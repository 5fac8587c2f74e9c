/*
 * Reads the name and avatar from UserInfoManager to fill the screen, and a panel slides in to pick
 * a new image. The picked image comes back through onActivityResult under request code 100 or 200.
 * After a successful result the path is stored and sendAvatarMode opens screen 108 for teachers or
 * 84 otherwise. The avatar and name fields must be bound before refresh runs, so onCreateView
 * calls refresh last.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * Shows the current user's name and avatar. A pop-up offers camera, album or cancel, and the
 * chosen image path is handed on through engine.pickedPhotoPath.
 */
public class SetAvatarScreen extends BaseScreenFragment {

    private ImageView avatar;

    private TextView name;

    private Button setAvatarBtn;

    private Context context;

    // pop view items
    private LinearLayout popLayout;

    private Button avatarCameraBtn;

    private Button avatarPhotosBtn;

    private Button avatarCancelBtn;

    // opens the avatar editing screen for the current role
    private void sendAvatarMode() {
        if (engine.isTeacher()) {
            engine.showScreenWithHistory(108);
        } else {
            engine.showScreenWithHistory(84);
        }
    }

    @Override
    public void refresh(boolean recreate) {

        String fullname = "";

        if (engine.isTeacher()) {
            fullname = UserInfoManager.getInstance().getUserInfo().getUserName();
        } else {
            fullname = UserInfoManager.getInstance().getUserInfo().getUserName();
        }

        name.setText(fullname);

        String avatarUrl = UserInfoManager.getInstance().getUserInfo().getAvatarUrl();
        // The URL picked by splitAndPick(true, ...) is what is shown, and avatar_default_mid is
        // passed as the default drawable.
        String thumbPhotoUrl = AppUtils.splitAndPick(true, avatarUrl);
        setAvatar(thumbPhotoUrl, avatar, R.drawable.avatar_default_mid);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.set_avatar, container, false);

        TopBar topBar = (TopBar) layout.findViewById(R.id.top_bar);

        topBar.setMode(1);
        topBar.getTitle().setText(R.string.contact_detail);
        topBar.getRightBtn().setVisibility(View.GONE);

        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // This context is kept for the error dialog that onActivityResult may show later.
        context = layout.getContext();

        avatar = (ImageView) layout.findViewById(R.id.avatar_iv);

        name = (TextView) layout.findViewById(R.id.name_tv);

        setAvatarBtn = (Button) layout.findViewById(R.id.set_avatar_btn);
        setAvatarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is made visible before its enter animation is set.
                popLayout.setVisibility(View.VISIBLE);
                popLayout.setAnimation(AnimationUtils.loadAnimation(engine
                        .getActivity(), R.anim.popup_anim_in));
            }
        });

        // pop items
        popLayout = (LinearLayout) layout.findViewById(R.id.pop_layout);

        avatarCameraBtn = (Button) layout.findViewById(R.id.avatar_camera_btn);
        avatarCameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doCapture();
            }
        });

        avatarPhotosBtn = (Button) layout.findViewById(R.id.avatar_photos_btn);
        avatarPhotosBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doGetAlbum();
            }
        });

        avatarCancelBtn = (Button) layout.findViewById(R.id.avatar_cancel_btn);
        avatarCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit animation is set before the panel is hidden.
                popLayout.setAnimation(AnimationUtils.loadAnimation(engine
                        .getActivity(), R.anim.popup_anim_out));
                popLayout.setVisibility(View.GONE);
            }
        });

        // refresh writes into name and avatar, so it must run after both are found in the layout.
        refresh(false);
        return layout;
    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100) {
            // A cancelled or failed result leaves pickedPhotoPath as it was and opens no screen.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // The camera result copies the photoPath field as it is and does not read the returned
            // intent.
            engine.pickedPhotoPath = photoPath;

        } else if (requestCode == 200) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // An album result carries the picked content Uri, and getRealPathFromUri turns it into
            // a file path. When that path is null, the dialog is shown and no editing screen
            // opens.
            Uri uri = data.getData();
            engine.pickedPhotoPath = engine.getRealPathFromUri(uri);
            if (engine.pickedPhotoPath == null) {

                new AlertDialog.Builder(context)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.pic_error)
                        .setPositiveButton(R.string.confirm, null).show();

                return;
            }
        } else {
            // Results with any request code other than 100 or 200 are ignored.
            return;
        }

        // Reached only after pickedPhotoPath has been set by one of the two branches above.
        sendAvatarMode();
    }

    @Override
    public void onBack() {
        goBack();
    }

    private void goBack() {
        // This screen's back control and the system back both lead here, so both leave the screen
        // the same way.
        engine.goBack(2);
    }
}
