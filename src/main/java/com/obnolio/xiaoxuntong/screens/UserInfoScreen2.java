/*
 * Displays a child's profile (name, sex, birthday, avatar, signature, flower count and class rows)
 * from the UserInfo2 held by the UserInfoManager singleton, and lets the user change some of it.
 * Sex and birthday edits are packed into UserInfoUpdateNewProtocol requests for
 * engine.sendMessage, then written to the local UserInfo2, saved to MicroSchoolDatabase and shown.
 * refresh sends a SafflowerCountProtocol request, and handleMessage later receives the count,
 * stores it as the pending state and writes it to the flower label; that stored value decides
 * whether the flower row opens screen 8. Avatar changes go through a popup with camera and album
 * buttons, whose results arrive in onActivityResult and are handed to screen 77 through
 * engine.pickedPhotoPath. onCreateView must finish finding the views before refresh runs, since
 * refresh writes into them.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.SafflowerCountProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.SettingsStore;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.widget.CircleImageView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.bigkoo.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class UserInfoScreen2 extends BaseScreenFragment {
    private TextView nameTv;
    private TextView sexTv;
    private TextView birthdayTv;
    private TextView flowerNumTv;
    private TextView signatureTv;
    /**
     * Sex chosen in the sex dialog: 1 for the first item and 2 for the second. showSexDialog
     * resets it from the stored value each time, and saveSex compares it with the stored value.
     */
    private byte sex = 0;
    private LinearLayout popLayout;
    private Button avatarCameraBtn;
    private Button avatarPhotosBtn;
    private Button avatarCancelBtn;
    /**
     * Rebuilt on every showSexDialog call from string resources, with men as the first item and
     * women as the second.
     */
    CharSequence[] sexItems;
    private CircleImageView avatarView;
    private SharedPreferences prefs;
    /**
     * Built once in onCreateView. The null check there keeps the same picker if this fragment
     * instance inflates its view again, so its initial date comes from the stored birthday only
     * the first time.
     */
    private TimePickerView birthdayPicker;
    /**
     * Context of the inflated view; handleMessage and the album error dialog use it after
     * onCreateView has returned.
     */
    private Context context;

    public static final String TAG = UserInfoScreen2.class.getCanonicalName();
    /**
     * Inflates the layout, wires every row and popup button, prepares the birthday picker, adds
     * one row per class entry, then calls refresh to fill the labels. Each tappable row gets its
     * own ItemClickListener, which tells the rows apart by view id.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.LayoutRes.user_info_child, container, false);
        context = view.getContext();
        TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(UserInfoManager.getInstance().getUserInfo().getChildName());
        topBar.getRightBtn().setVisibility(View.GONE);
        // The left area of the top bar leaves the screen the same way as the back action, through
        // goBack.
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }

        });

        RelativeLayout avatarBox = (RelativeLayout) view.findViewById(AppResources.IdRes2.user_info_child_avatar_btn);
        avatarBox.setOnClickListener(new ItemClickListener());

        RelativeLayout flowerBox = (RelativeLayout) view.findViewById(AppResources.IdRes2.user_info_addon_btn);
        flowerBox.setOnClickListener(new ItemClickListener());

        RelativeLayout signatureBox = (RelativeLayout) view.findViewById(AppResources.IdRes2.user_info_child_signature_btn);
        signatureBox.setOnClickListener(new ItemClickListener());

        avatarView = (CircleImageView) view.findViewById(AppResources.IdRes2.user_info_child_avatar);
        // Tapping the avatar image itself goes to prepareAvatarPhoto, while tapping the
        // surrounding avatar row only toggles the popup in ItemClickListener.
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                prepareAvatarPhoto();
            }

        });

        nameTv = (TextView) view.findViewById(AppResources.IdRes2.user_info_child_name);
        sexTv = (TextView) view.findViewById(AppResources.IdRes2.user_info_child_sex);
        RelativeLayout sexBox = (RelativeLayout) view.findViewById(AppResources.IdRes2.user_info_child_sex_btn);
        sexBox.setOnClickListener(new ItemClickListener());

        birthdayTv = (TextView) view.findViewById(AppResources.IdRes2.user_info_child_birthday);
        RelativeLayout birthdayBox = (RelativeLayout) view.findViewById(AppResources.IdRes2.user_info_child_birthday_btn);
        birthdayBox.setOnClickListener(new ItemClickListener());

        if(birthdayPicker == null){
            TimePickerView.Builder timePickerView = new TimePickerView.Builder(engine.getActivity(), new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // The date is formatted once as yyyy-MM-dd for display and storage, then split
                    // to get numbers. The month comes out 1-based from the MM field, not 0-based
                    // as in Calendar, and leading zeros drop when parsed, so "07" becomes 7.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String birthdayStr = sdf.format(date);
                    String[] temp = birthdayStr.split("-");
                    int year = Integer.parseInt(temp[0]);
                    int month = Integer.parseInt(temp[1]);
                    int day = Integer.parseInt(temp[2]);
                    // Type 3 with the birthday field carries a birthday change under command 4705;
                    // saveSex uses the same command with type 4 and the sex field.
                    UserInfoUpdateNewProtocol updateProtocol = new UserInfoUpdateNewProtocol();
                    updateProtocol.command = 4705;
                    updateProtocol.type = 3;
                    updateProtocol.birthday = AppUtils.formatDate(year, month, day);
                    byte[] data = updateProtocol.clientPack();
                    // The local record, database row and label change only when packing produced
                    // bytes; if clientPack returns null, the picked date is dropped without
                    // notice.
                    if (data != null) {
                        engine.sendMessage(new ServiceRequest(1, 0L, data));
                        UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
                        userInfo.setBirthday(birthdayStr);
                        userInfo.save(MicroSchoolDatabase.getDatabase(), false);
                        birthdayTv.setText(birthdayStr);
                    }
                }
            });
            timePickerView.setTitleText(getResources().getString(AppResources.StringRes.text_time_setting)).setType(TimePickerView.Type.YEAR_MONTH_DAY).setContentSize(20)
                    .setDividerColor(AppUtils2.getColorValue(AppResources.ColorRes.gray))
                    .setBgColor(AppUtils2.getColorValue(AppResources.ColorRes.homework_screen_bg_color)).setTitleBgColor(0xFFFFFFFF)
                    .setTitleColor(AppUtils2.getColorValue(AppResources.ColorRes.black))
                    .setCancelColor(AppUtils2.getColorValue(AppResources.ColorRes.gray))
                    .setSubmitColor(AppUtils2.getColorValue(AppResources.ColorRes.gray))
                    .setTextColorCenter(AppUtils2.getColorValue(AppResources.ColorRes.homework_default_text_color)).isCenterLabel(false);
            // Preloads the picker with the stored birthday. If the string does not parse as
            // yyyy-MM-dd, the exception is printed and c keeps the current time, so the picker
            // opens at today.
            String birthdayStr = UserInfoManager.getInstance().getUserInfo().getBirthday();
            if (birthdayStr != null && !"".equals(birthdayStr)) {
                birthdayTv.setText(birthdayStr);
                Calendar c = Calendar.getInstance();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(birthdayStr);
                    c.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timePickerView.setDate(c);
            } else {
                // With no stored birthday, the label shows the input hint and the picker is left
                // at its default date.
                birthdayTv.setText(getString(AppResources.StringRes.input_content_tip));
            }
            birthdayPicker = timePickerView.build();
        }

        flowerNumTv = (TextView) view.findViewById(AppResources.IdRes2.user_info_flower_num);
        // Starts at zero flowers; handleMessage replaces the number when the count reply arrives.
        flowerNumTv.setText(String.format(context.getString(AppResources.StringRes.get_flower_num), 0));

        signatureTv = (TextView) view.findViewById(AppResources.IdRes2.user_info_child_signature_tv);
        signatureTv.setSingleLine(true);

        Button changeBtn = (Button) view.findViewById(AppResources.IdRes2.user_info_change_child_info_btn);
        changeBtn.setOnClickListener(new ItemClickListener());

        LinearLayout classBox = (LinearLayout) view.findViewById(AppResources.IdRes2.user_info_child_class_box);
        // One inflated row per class entry is stacked in classBox; a null vector adds no rows.
        Vector<String> classInfo = UserInfoManager.getInstance().getUserInfo().getChildClassInfos();
        if (classInfo != null) {
            for (int i = 0; i < classInfo.size(); i++) {
                LinearLayout userInfoItem = (LinearLayout) inflater.inflate(AppResources.LayoutRes.user_info_child_class_info_item, container, false);
                RelativeLayout infoBg = (RelativeLayout) userInfoItem.findViewById(AppResources.IdRes2.child_class_info_bg);
                TextView infoTitle = (TextView) userInfoItem.findViewById(AppResources.IdRes2.child_class_info_title);
                TextView info = (TextView) userInfoItem.findViewById(AppResources.IdRes2.child_class_info);
                TextView info2 = (TextView) userInfoItem.findViewById(AppResources.IdRes2.child_class_info_2);
                // Left padding is read before the background is set because setting a background
                // drawable can replace the view's padding with the drawable's own; it is restored
                // horizontally with zero vertical padding. For example, one entry gets the single
                // background, while three entries get first, none and last, so the middle row
                // keeps the layout's own background.
                int padding = infoBg.getPaddingLeft();
                if (classInfo.size() == 1) {
                    infoBg.setBackgroundResource(AppResources.DrawableRes.is_item_single_normal);
                } else if (i == 0) {
                    infoBg.setBackgroundResource(AppResources.DrawableRes.is_item_first_normal);
                } else if (i == classInfo.size() - 1) {
                    infoBg.setBackgroundResource(AppResources.DrawableRes.is_item_last_normal);
                }
                infoBg.setPadding(padding, 0, padding, 0);
                // An entry with a hyphen is split at each hyphen: the first piece goes to info and
                // the second to info2, which is made visible, and any later pieces are not shown.
                // An entry without a hyphen fills info, and info2 stays as inflated.
                if(classInfo.get(i) != null && classInfo.get(i).indexOf("-") >= 0){
                    String[] temp = classInfo.get(i).split("-");
                    info.setText(temp[0]);
                    info2.setText(temp[1]);
                    info2.setVisibility(View.VISIBLE);
                } else {
                    info.setText(classInfo.get(i));
                }
                classBox.addView(userInfoItem);
            }

        }

        // Role 3 hides both the flower row and the class rows, though the class rows above were
        // still built.
        if (UserInfoManager.getInstance().getUserInfo().getRole() == 3) {
            flowerBox.setVisibility(View.GONE);
            classBox.setVisibility(View.GONE);
        }

        popLayout = (LinearLayout) view.findViewById(AppResources.IdRes2.pop_layout);
        // Tapping the popup's backdrop closes it.
        popLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                }
            }
        });
        avatarCameraBtn = (Button) view.findViewById(AppResources.IdRes2.avatar_camera_btn);
        avatarCameraBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                doCapture();
            }
        });
        avatarPhotosBtn = (Button) view.findViewById(AppResources.IdRes2.avatar_photos_btn);
        avatarPhotosBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                doGetAlbum();
            }
        });
        avatarCancelBtn = (Button) view.findViewById(AppResources.IdRes2.avatar_cancel_btn);
        avatarCancelBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
            }
        });
        // Private preferences file named "data"; onPause writes the photo path into it.
        prefs = view.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Fills the labels and asks for the flower count; it must come after all findViewById
        // calls, since refresh uses the fields set above.
        refresh(false);
        return view;
    }

    /**
     * One listener type serves all rows and chooses the action by the clicked view's id; ids not
     * listed do nothing.
     */
    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.IdRes2.user_info_child_avatar_btn) {
                if(popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                }else{
                    popLayout.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == AppResources.IdRes2.user_info_change_child_info_btn) {
                engine.showScreenWithHistory(52);
            } else if (v.getId() == AppResources.IdRes2.user_info_addon_btn) {
                // The pending state holds the last flower count stored by handleMessage; zero
                // shows a notice dialog instead of opening screen 8.
                if(UserInfoManager.getInstance().getUserInfo().getPendingState() == 0){
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(AppResources.StringRes.tip)
                            .setMessage(AppResources.StringRes.no_flower)
                            .setNegativeButton(AppResources.StringRes.yes, null)
                            .show();
                }else{
                    engine.showScreenWithHistory(8);
                }
            } else if (v.getId() == AppResources.IdRes2.user_info_child_signature_btn) {
                engine.showScreenWithHistory(24);
            } else if (v.getId() == AppResources.IdRes2.user_info_child_sex_btn) {
                // Closes the avatar popup so it is not left open behind the dialog.
                if(popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                }
                showSexDialog(v);
            } else if (v.getId() == AppResources.IdRes2.user_info_child_birthday_btn) {
                if(birthdayPicker != null){
                    birthdayPicker.show();
                }
            }
        }
    }

    /**
     * Shows a single-choice dialog for sex. Tapping an item only updates the sex field, and the
     * confirm button passes it to saveSex. Dismissing the dialog any other way saves nothing.
     */
    private void showSexDialog(View view) {
        sexItems = new CharSequence[]{view.getContext().getString(AppResources.StringRes.men),
                view.getContext().getString(AppResources.StringRes.women)};
        sex = UserInfoManager.getInstance().getUserInfo().getChildSex();
        // Maps the stored sex to the preselected item: 1 gives 0, 2 gives 1, and 0 gives -1, which
        // is clamped to 0. Because sex is reset here, confirming without tapping an item leaves it
        // equal to the stored value, so saveSex sends nothing.
        int sexIdx = sex - 1 >= 0 ? sex - 1 : 0;
        new AlertDialog.Builder(view.getContext()).setTitle(AppResources.StringRes.sex).
                setSingleChoiceItems(sexItems, sexIdx, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sex = which == 0 ? (byte) 1 : (byte) 2;
                    }
                }).setPositiveButton(AppResources.StringRes.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here which is the button that was pressed, not the chosen item; the choice is
                // already in the sex field.
                AppLog.info("dcc", "which=" + which);
                saveSex();
            }
        }).show();
    }

    private void goBack() {
        // Both the top bar and onBack route through here, so the return target passed to
        // engine.goBack is set in one place.
        engine.goBack(131);
    }

    /**
     * Without a mounted SD card, only a toast is shown. Otherwise, the avatar URL piece picked
     * with false, its local cache path and the user id are put into the SettingsStore singleton
     * before screen 80 is shown, so they are in place when that screen opens.
     */
    private void prepareAvatarPhoto() {
        if (!AppUtils.isSdCardMounted()) {
            Toast.makeText(engine.getActivity(),
                    getString(AppResources.StringRes.tip_sdcard_cannot_use), Toast.LENGTH_SHORT)
                    .show();
        } else {
            UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
            String originalAvatarPath = AppUtils.splitAndPick(false, userInfo.getAvatarUrl());
            String filePath = AppUtils.getContactFilePathOrEmpty(originalAvatarPath);
            SettingsStore.getInstance().setAvatarCachePath(filePath);
            SettingsStore.getInstance().setImageUrl(originalAvatarPath);
            SettingsStore.getInstance().setUserId(userInfo.getUserId());
            engine.showScreenWithHistory(80);
        }
    }

    /**
     * Sends and stores the sex picked in the dialog, but only when it differs from the stored
     * value. Without a network connection it returns before anything changes. The local record is
     * updated, saved and redrawn through refresh even when clientPack returns null, and that
     * refresh also sends another flower count request.
     */
    public void saveSex() {
        byte bk = UserInfoManager.getInstance().getUserInfo().getChildSex();
        if (sex != bk) {
            if (!checkNetConnected()) {
                return;
            }
            UserInfoUpdateNewProtocol updateProtocol = new UserInfoUpdateNewProtocol();
            updateProtocol.command = 4705;
            updateProtocol.type = 4;
            updateProtocol.sex = sex;
            final byte[] data = updateProtocol.clientPack();
            if (data != null) {
                engine.sendMessage(new ServiceRequest(
                        1, 0L, data));
            }
            UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
            userInfo.setChildSex(sex);
            userInfo.save(MicroSchoolDatabase.getDatabase(), false);
            refresh(false);
        }
    }

    /**
     * Handles server replies delivered in the bundle under "pack". Only SafflowerCountProtocol is
     * acted on and other packets are ignored, though the log line runs for each one.
     */
    @Override
    public void handleMessage(Bundle bundle) {
        AbstractProtocol pack = (AbstractProtocol) bundle.get("pack");
        AppLog.info("LXC", "handle get flower count");
        if (pack instanceof SafflowerCountProtocol) {
            SafflowerCountProtocol protocol = (SafflowerCountProtocol) pack;
            int num = protocol.totalCount;
            // The count is kept as the user's pending state, which the flower row checks before
            // opening screen 8.
            UserInfoManager.getInstance().getUserInfo().setPendingState(num);
            flowerNumTv.setText(String.format(context.getString(AppResources.StringRes.get_flower_num), num));
            // Ends the in-progress state once the count has arrived.
            cancelInProgress();
        }
    }

    /**
     * Requests the flower count with command 8459 for the current user id, and redraws avatar,
     * name, sex, birthday and signature from the stored user info; multiData is not used. It is
     * called at the end of onCreateView and after saveSex.
     */
    @Override
    public void refresh(boolean multiData) {
        //获取花朵数
        SafflowerCountProtocol updateProtocol = new SafflowerCountProtocol();
        updateProtocol.command = 8459;
        updateProtocol.parentID = UserInfoManager.getInstance().getUserInfo().getUserId();
        byte[] data = updateProtocol.clientPack();
        engine.sendMessage(new ServiceRequest(
                1, 0L, data));
        String avatar = UserInfoManager.getInstance().getUserInfo().getAvatarUrl();
        // The avatar URL piece picked with true is used here, while prepareAvatarPhoto picks with
        // false.
        avatar = AppUtils.splitAndPick(true, avatar);
        setAvatar(avatar, avatarView, AppResources.DrawableRes.avatar_default_mid);

        String name = UserInfoManager.getInstance().getUserInfo().getChildName();
        nameTv.setText(name);
        // This local sex shadows the field, so redrawing never changes the dialog's pending
        // choice.
        byte sex = UserInfoManager.getInstance().getUserInfo().getChildSex();
        if (sex == 1 || sex == 2) {
            // Values other than 1 and 2 show the input hint; setText here takes a string resource
            // id.
            sexTv.setText(sex == 1 ? AppResources.StringRes.men
                    : AppResources.StringRes.women);
        } else {
            sexTv.setText(getString(AppResources.StringRes.input_content_tip));
        }
        String birthday = UserInfoManager.getInstance().getUserInfo().getBirthday();
        if (birthday != null && !"".equals(birthday)) {
            birthdayTv.setText(birthday);
        } else {
            birthdayTv.setText(getString(AppResources.StringRes.input_content_tip));
        }

        String myselfSignature = UserInfoManager.getInstance().getUserInfo().getSignature();
        if (myselfSignature != null && !"".equals(myselfSignature)) {
            signatureTv.setText(myselfSignature);
        } else {
            signatureTv.setText(getString(AppResources.StringRes.input_content_tip));
        }
    }

    /**
     * Receives the camera and album results. Code 100 uses the inherited photoPath, and code 200
     * turns the returned Uri into a file path. Either success stores the path in
     * engine.pickedPhotoPath and opens screen 77; cancel and failure only log, and other request
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // msg and errMsg only feed the log lines below.
        String msg = "";
        String errMsg = "";

        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The captured file path reaches screen 77 through engine.pickedPhotoPath.
                    engine.pickedPhotoPath = photoPath;
                    engine.showScreenWithHistory(77);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    msg = "get capture cancel";
                    AppLog.info("peng", msg);
                } else {
                    errMsg = "get capture error";
                    AppLog.error("peng", errMsg);
                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Uri uri = intent.getData();
                    engine.pickedPhotoPath = engine.getRealPathFromUri(uri);
                    // A Uri that cannot be mapped to a path shows an error dialog and stays on
                    // this screen.
                    if (engine.pickedPhotoPath == null) {
                        new AlertDialog.Builder(context)
                                .setTitle(AppResources.StringRes.tip)
                                .setMessage(AppResources.StringRes.pic_error)
                                .setPositiveButton(AppResources.StringRes.confirm, null).show();
                    } else {
                        engine.showScreenWithHistory(77);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    msg = "get pic cancel";
                    AppLog.info("peng", msg);
                } else {
                    errMsg = "get pic error";
                    AppLog.error("peng", errMsg);
                }
                break;
        }
    }

    /**
     * Keeps the current photoPath in the "data" preferences under "path" before pausing, and only
     * when it is set. commit writes synchronously, so the value is stored by the time onPause
     * returns.
     */
    @Override
    public void onPause() {
        if(photoPath != null) {
            SharedPreferences.Editor editor = prefs.edit();
            AppLog.info("dcc", "onPause: photoPath=" + photoPath);
            editor.putString("path", photoPath);
            editor.commit();
        }
        super.onPause();
    }

    /**
     * The system back action leaves the same way as the top bar button.
     */
    @Override
    public void onBack() {
        goBack();
    }

}
