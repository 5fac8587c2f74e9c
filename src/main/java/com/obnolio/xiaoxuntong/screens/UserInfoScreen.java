/*
 * Shows and edits the signed-in user's profile: name, level, sex and signature for everyone, plus
 * avatar and birthday for teachers or the child's name for parents. onCreateView picks the layout
 * by engine.isTeacher(), routes every profile row to one shared click listener and builds the
 * birthday picker once. It ends with refresh(false), which copies the values from
 * UserInfoManager's UserInfo2 into the text views. Birthday and sex edits send a
 * UserInfoUpdateNewProtocol packet through engine.sendMessage, write the same value into the local
 * UserInfo2, save it to MicroSchoolDatabase and call refresh again. Other rows open other screens
 * by number, and camera or album results come back through onActivityResult.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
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

public class UserInfoScreen extends BaseScreenFragment {
    public static final String CLASS_NAME = UserInfoScreen.class.getCanonicalName();
    private TextView nameText;
    private TextView levelText;
    private TextView sexText;
    private TextView signText;
    private TextView birthdayText;
    private TextView childNameText;// 入学宝贝的名字
    private CircleImageView avatarView;
    private LinearLayout popLayout;
    private Button cameraBtn;// 相机
    private Button photosBtn;// 相册
    private Button cancelBtn;// 取消
    private TimePickerView timePicker;
    /**
     * Cached from the root view in onCreateView so onActivityResult can build its error dialog
     * after the screen has been created.
     */
    private Context context;
    /**
     * Opened at the end of onCreateView on the private "data" file; onPause writes through it.
     */
    private SharedPreferences prefs;
    /**
     * Rebuilt on each showSexDialog: index 0 is the men label and index 1 the women label.
     */
    private CharSequence[] sexOptions;
    /**
     * Pending sex choice from the dialog: 1 for the first option, 2 for the second, matching
     * refresh, which shows 1 as men and 2 as women. Any other stored value, such as the initial 0,
     * shows the input hint.
     */
    private byte sex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Teachers and parents inflate different layouts. The teacher-only and parent-only lookups
        // below expect each id to exist only in the matching layout, and refresh keeps the same
        // split so it touches birthdayText only for teachers and childNameText only for parents.
        int layoutResId = engine.isTeacher() ? AppResources.LayoutRes.user_info
                : AppResources.LayoutRes.user_info_parent;
        View rootView = inflater.inflate(layoutResId, container,
                false);

        context = rootView.getContext();

        TopBar topBar = (TopBar) rootView
                .findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        if (engine.isTeacher()) {
            topBar.getTitle().setText(AppResources.StringRes2.my_user_info_txt);
        } else {
            topBar.getTitle().setText(AppResources.StringRes2.my_identity_txt);
        }
        topBar.getRightBtn().setVisibility(View.GONE);

        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });

        // The avatar row and the avatar image behave differently: the row toggles the camera/album
        // panel through UserInfoClickListener, while tapping the image itself goes through
        // prepareAvatarFile to another screen.
        if (engine.isTeacher()) {
            RelativeLayout avatarBtn = (RelativeLayout) rootView
                    .findViewById(AppResources.IdRes2.user_info_avatar_btn);
            avatarBtn.setOnClickListener(new UserInfoClickListener());
            avatarView = (CircleImageView) rootView
                    .findViewById(AppResources.IdRes2.user_info_avatar);
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    prepareAvatarFile();
                }
            });
        }
        RelativeLayout nameBtn = (RelativeLayout) rootView
                .findViewById(AppResources.IdRes2.user_info_name_btn);
        nameBtn.setOnClickListener(new UserInfoClickListener());
        nameText = (TextView) rootView
                .findViewById(AppResources.IdRes2.user_info_name);

        RelativeLayout levelBtn = (RelativeLayout) rootView
                .findViewById(AppResources.IdRes2.user_info_level_btn);
        levelBtn.setOnClickListener(new UserInfoClickListener());
        levelText = (TextView) rootView
                .findViewById(AppResources.IdRes2.user_info_level);

        if (engine.isTeacher()) {
            RelativeLayout birthdayBtn = (RelativeLayout) rootView
                    .findViewById(AppResources.IdRes2.user_info_birthday_btn);
            birthdayBtn.setOnClickListener(new UserInfoClickListener());
            birthdayText = (TextView) rootView
                    .findViewById(AppResources.IdRes2.user_info_birthday);

            // The null check means the picker is built once per fragment instance, even if
            // onCreateView runs again, so its starting date is the birthday stored at that first
            // build.
            if (timePicker == null) {
                //时间选择器
                TimePickerView.Builder timePickerBuilder = new TimePickerView.Builder(engine.getActivity(), new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Formats the picked date as yyyy-MM-dd so the same string is stored
                        // locally and also split into numbers for the packet. For 7 March 2015
                        // this gives "2015-03-07", then year 2015, month 3, day 7 passed to
                        // AppUtils.formatDate.
                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                        String dateFormatStr = sdfDate.format(date);
                        String[] strArrays = dateFormatStr.split("-");
                        int year = Integer.parseInt(strArrays[0]);
                        int month = Integer.parseInt(strArrays[1]);
                        int day = Integer.parseInt(strArrays[2]);
                        UserInfoUpdateNewProtocol protocol = new UserInfoUpdateNewProtocol();
                        // Command 4705 with type 3 carries the birthday; saveSex sends the same
                        // command with type 4 for sex.
                        protocol.command = 4705;
                        protocol.type = 3;
                        protocol.birthday = AppUtils.formatDate(year, month, day);
                        byte[] data = protocol.clientPack();
                        // When clientPack returns null, nothing is sent and the local birthday,
                        // the database row and the display all stay as they were.
                        if (data != null) {
                            engine.sendMessage(new ServiceRequest(1, 0L, data));
                            UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
                            userInfo.setBirthday(dateFormatStr);
                            userInfo.save(MicroSchoolDatabase.getDatabase(), false);
                            refresh(false);
                        }
                    }
                });

                timePickerBuilder.setTitleText(getResources().getString(AppResources.StringRes2.text_time_setting));//标题

                timePickerBuilder.setType(TimePickerView.Type.YEAR_MONTH_DAY).setContentSize(20)//字号

                        .setDividerColor(AppUtils2.getColorValue(AppResources.ColorRes2.gray))//分割线的颜色
                        .setBgColor(AppUtils2.getColorValue(AppResources.ColorRes2.homework_screen_bg_color))//背景色
                        .setTitleBgColor(Color.WHITE)//标题背景色
                        .setTitleColor(AppUtils2.getColorValue(AppResources.ColorRes2.black))//标题字体颜色
                        .setCancelColor(AppUtils2.getColorValue(AppResources.ColorRes2.gray))//取消按钮颜色
                        .setSubmitColor(AppUtils2.getColorValue(AppResources.ColorRes2.gray))//确定按钮颜色
                        .setTextColorCenter(AppUtils2.getColorValue(AppResources.ColorRes2.homework_default_text_color))//选项的字体颜色

                        .isCenterLabel(false); //是否只显示中间选中项的label文字，false则每项item全部都带有label。


                //初始化时间
                String birthdayStr = UserInfoManager.getInstance().getUserInfo().getBirthday();
                // Seeds the picker with the stored birthday. If parsing fails, the exception is
                // only printed and the calendar keeps the current date, which is still passed to
                // setDate. With no stored birthday, setDate is not called and the row shows the
                // input hint.
                if (birthdayStr != null && !"".equals(birthdayStr)) {
                    birthdayText.setText(birthdayStr);
                    Calendar birthdayCalendar = Calendar.getInstance();
                    try {
                        Date birdayDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthdayStr);
                        birthdayCalendar.setTime(birdayDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    timePickerBuilder.setDate(birthdayCalendar);
                } else {
                    birthdayText.setText(getString(AppResources.StringRes2.input_content_tip));
                }
                timePicker = timePickerBuilder.build();
            }
        }

        RelativeLayout sexBtn = (RelativeLayout) rootView
                .findViewById(AppResources.IdRes2.user_info_sex_btn);
        sexBtn.setOnClickListener(new UserInfoClickListener());
        sexText = (TextView) rootView
                .findViewById(AppResources.IdRes2.user_info_sex);

        RelativeLayout signBtn = (RelativeLayout) rootView
                .findViewById(AppResources.IdRes2.user_info_sign_btn);
        signBtn.setOnClickListener(new UserInfoClickListener());
        signText = (TextView) rootView
                .findViewById(AppResources.IdRes2.user_info_sign);
        signText.setSingleLine(true);

        // Only parents have the child row; both it and the name row open screen 28.
        if (!engine.isTeacher()) {
            RelativeLayout childBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.user_info_child_btn);
            childBtn.setOnClickListener(new UserInfoClickListener());
            childNameText = (TextView) rootView.findViewById(AppResources.IdRes2.user_info_child_name);
        }

        // popLayout is the camera/album/cancel panel. A tap on the panel's own area hides it while
        // it is visible.
        popLayout = (LinearLayout) rootView
                .findViewById(AppResources.IdRes2.pop_layout);
        popLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                }
            }
        });
        // 相机
        cameraBtn = (Button) rootView
                .findViewById(AppResources.IdRes2.avatar_camera_btn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doCapture();
            }
        });

        photosBtn = (Button) rootView
                .findViewById(AppResources.IdRes2.avatar_photos_btn);
        photosBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doGetAlbum();
            }
        });

        cancelBtn = (Button) rootView
                .findViewById(AppResources.IdRes2.avatar_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popLayout.setVisibility(View.GONE);
            }
        });

        // Private preferences file "data"; onPause stores photoPath in it under the key "path".
        prefs = rootView.getContext().getSharedPreferences("data",
                Context.MODE_PRIVATE);

        // Fills every text view from the stored profile before the view is returned, so the screen
        // never shows the layout's placeholder text.
        refresh(false);
        return rootView;
    }

    /**
     * One listener class serves every profile row and dispatches on the clicked view's id. A row
     * missing from the current layout never calls it, and an id matching no branch does nothing.
     */
    class UserInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == AppResources.IdRes2.user_info_avatar_btn) {
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                } else {
                    popLayout.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == AppResources.IdRes2.user_info_name_btn) {
                engine.showScreenWithHistory(28);
            } else if (v.getId() == AppResources.IdRes2.user_info_birthday_btn) {
                if (timePicker != null) {
                    timePicker.show();
                }
            } else if (v.getId() == AppResources.IdRes2.user_info_sex_btn) {
                // Hides the photo panel before the sex dialog opens, so both are never shown at
                // once.
                if (popLayout.getVisibility() == View.VISIBLE) {
                    popLayout.setVisibility(View.GONE);
                }
                showSexDialog(v);
            } else if (v.getId() == AppResources.IdRes2.user_info_sign_btn) {
                engine.showScreenWithHistory(85);
            } else if (v.getId() == AppResources.IdRes2.user_info_child_btn) {
                engine.showScreenWithHistory(28);
            }
        }
    }

    /***
     * 修改性别对话框
     *
     * @param v
     */
    private void showSexDialog(View v) {
        Context ctx = v.getContext();
        String men = ctx.getString(AppResources.StringRes2.men);
        String women = ctx.getString(AppResources.StringRes2.women);
        sexOptions = new CharSequence[]{men, women};
        // Reloads the pending choice from the stored profile on every open, so a choice left by a
        // dismissed dialog is discarded. Example: stored 2 gives sexSelected 1, so the second
        // option is checked. Stored 0 gives -1, so the first option is shown checked, but sex
        // stays 0 until an item is tapped. Confirming without a tap then leaves sex equal to the
        // stored value, and saveSex does nothing.
        sex = UserInfoManager.getInstance().getUserInfo().getSex();
        int checkedItem = 0;
        int sexSelected = sex - 1;
        if (sexSelected >= 0) {
            checkedItem = sexSelected;
        }
        new AlertDialog.Builder(v.getContext())
                .setTitle(AppResources.StringRes2.sex)
                .setSingleChoiceItems(
                        sexOptions,
                        checkedItem,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only records the choice; nothing is sent or saved until the
                                // positive button calls saveSex.
                                if (which == 0) {
                                    sex = 1;
                                } else {
                                    sex = 2;
                                }
                            }
                        })
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.info("dcc", "which=" + which);
                        saveSex();
                    }
                }).show();
    }

    // 选择头像时，如果存储卡没有准备就绪，提示错误。
    private void prepareAvatarFile() {
        // With no mounted storage, it shows a toast and returns before any avatar settings are
        // written or any screen is opened.
        if (!AppUtils.isSdCardMounted()) {
            Toast.makeText(engine.getActivity(),
                    getString(AppResources.StringRes2.tip_sdcard_cannot_use),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfo2 info = UserInfoManager.getInstance().getUserInfo();
        // The avatar link (splitAndPick with false, while refresh displays the true variant), its
        // cached file path and the user id are stored in SettingsStore before screen 80 opens, so
        // that screen's inputs are already set when it appears.
        String avaterLink = AppUtils.splitAndPick(false, info.getAvatarUrl());
        String avaterName = AppUtils.getContactFilePathOrEmpty(avaterLink);
        SettingsStore.getInstance().setAvatarCachePath(avaterName);
        SettingsStore.getInstance().setImageUrl(avaterLink);
        SettingsStore.getInstance().setUserId(info.getUserId());
        engine.showScreenWithHistory(80);
    }

    /**
     * The top bar's left area and onBack both route here, leaving through engine.goBack with 131.
     */
    private void goBack() {
        engine.goBack(131);
    }

    @Override
    public void onPause() {
        // Writes photoPath on every pause while it is non-null. commit writes synchronously, so
        // the value is stored before super.onPause runs.
        if (photoPath != null) {
            SharedPreferences.Editor edit = prefs.edit();
            AppLog.info("dcc", "onPause: photoPath=" + photoPath);
            edit.putString("path", photoPath);
            edit.commit();
        }
        super.onPause();
    }

    @Override
    public void refresh(boolean rel) {
        // Reads every field from UserInfoManager on each call and ignores rel. An unset sex, an
        // empty signature or an empty birthday shows the input hint, while the child name is set
        // as it is, even when empty.
        if (engine.isTeacher()) {
            String avater = AppUtils.splitAndPick(true, UserInfoManager.getInstance().getUserInfo().getAvatarUrl());
            setAvatar(avater, avatarView, AppResources.DrawableRes2.avatar_default_mid);
        }

        String userName = UserInfoManager.getInstance().getUserInfo().getUserName();
        nameText.setText(userName);
        int level = UserInfoManager.getInstance().getUserInfo().getLevel();
        levelText.setText("LV " + level);
        // This local variable shadows the sex field, so the display always follows the saved
        // profile and never a pending dialog choice.
        byte sex = UserInfoManager.getInstance().getUserInfo().getSex();
        if (sex == 1 || sex == 2) {
            int resId = sex == 1 ? AppResources.StringRes2.men : AppResources.StringRes2.women;
            sexText.setText(resId);
        } else {
            sexText.setText(getString(AppResources.StringRes2.input_content_tip));
        }
        String sign = UserInfoManager.getInstance().getUserInfo().getSignature();
        if (sign != null && !"".equals(sign)) {
            signText.setText(sign);
        } else {
            signText.setText(getString(AppResources.StringRes2.input_content_tip));
        }
        if (engine.isTeacher()) {
            String birthday = UserInfoManager.getInstance().getUserInfo()
                    .getBirthday();
            if (birthday != null && !"".equals(birthday)) {
                birthdayText.setText(birthday);
            } else {
                birthdayText.setText(getString(AppResources.StringRes2.input_content_tip));
            }
        } else {
            String childName = UserInfoManager.getInstance().getUserInfo().getChildName();
            childNameText.setText(childName);
        }
    }

    @Override
    public void onBack() {
        goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("dcc", "UserInfoScreen onActivityResult resultCode="
                + resultCode);
        // Request 100 comes back from the camera with photoPath, and 200 from the album with a
        // content Uri. Other codes and non-OK results are ignored. Both successes put a file path
        // in engine.pickedPhotoPath and open the avatar clip (108).
        if (requestCode == 100) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            AppLog.info("dcc", "get capture ok");
            engine.pickedPhotoPath = photoPath;
        } else if (requestCode == 200) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = data.getData();
            engine.pickedPhotoPath = engine.getRealPathFromUri(uri);
            // A Uri that getRealPathFromUri cannot turn into a path ends here with an error
            // dialog, and the clip screen is not opened.
            if (engine.pickedPhotoPath == null) {
                new AlertDialog.Builder(context)
                        .setTitle(AppResources.StringRes2.tip)
                        .setMessage(AppResources.StringRes2.pic_error)
                        .setPositiveButton(AppResources.StringRes2.confirm, null).show();
                return;
            }
        } else {
            return;
        }
        engine.showScreenWithHistory(108);
    }

    @Override
    public void handleMessage(Bundle data) {
    }

    /**
     * Compares the pending choice with the stored value, so confirming the current sex sends
     * nothing. When the two differ and checkNetConnected returns true, it sends command 4705 with
     * type 4, then sets and saves the local profile and redraws. When checkNetConnected returns
     * false, the method returns before anything is sent or saved.
     */
    public void saveSex() {
        byte oldSex = UserInfoManager.getInstance().getUserInfo().getSex();
        if (sex != oldSex) {
            if (!checkNetConnected()) {
                return;
            }
            UserInfoUpdateNewProtocol protocol = new UserInfoUpdateNewProtocol();
            protocol.command = 4705;
            protocol.type = 4;
            protocol.sex = sex;

            byte[] data = protocol.clientPack();
            if (data != null) {
                ServiceRequest request = new ServiceRequest(
                        1, 0L, data);
                engine.sendMessage(request);
            }

            UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
            userInfo.setSex(sex);
            userInfo.save(MicroSchoolDatabase.getDatabase(), false);
            refresh(false);
        }
    }
}
