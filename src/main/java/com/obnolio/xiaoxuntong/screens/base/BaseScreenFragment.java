package com.obnolio.xiaoxuntong.screens.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSUploadFileInfo;
import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessage;
import com.obnolio.xiaoxuntong.message.FavoriteMessages;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of every screen Engine shows: holds the Engine, the context and the root view, receives
 * what Engine and the message service hand to the current screen (messages, refreshes, progress,
 * kick-out and re-login notices), and runs the onInit* template of the screens that use it.
 */
public abstract class BaseScreenFragment extends Fragment {

    private static final long EXIT_INTERVAL = 2000;
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    protected Engine engine = Engine.getInstance();
    protected Context mContext;
    protected View rootView;
    protected boolean isExit;
    protected String photoPath;

    private int startType;
    private ProgressDialog progressDialog;
    private final HashMap<String, Object> instanceMap = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Object saved = savedInstanceState.getSerializable("instanceMap");
            if (saved instanceof HashMap) {
                instanceMap.putAll((HashMap<String, Object>) saved);
            }
        }
        if (savedInstanceState != null && !instanceMap.isEmpty()) {
            onRestoreInstanceMap(instanceMap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrentScreen();
        screenTrack();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setCurrentScreen(); // a page shown again when the page over it is popped gets no onResume
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceMap.clear();
        onSaveInstanceMap(instanceMap);
        outState.putSerializable("instanceMap", instanceMap);
    }

    @Override
    public void onDestroyView() {
        cancelInProgress();
        super.onDestroyView();
    }

    // ---- what Engine, Microschool and the message service call on the current screen ----

    public void handleMessage(Bundle bData) {
    }

    public void refresh(boolean isbool) {
    }

    public void refresh(boolean isbool, Object data) {
        refresh(isbool);
    }

    public void onBack() {
        engine.goBackDefault();
    }

    public void netStateChange(boolean connected) {
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChange(boolean hasFocus) {
    }

    public void handleProtoPushMessage(Bundle bData) {
    }

    public void checkCurState() {
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public int getStartType() {
        return startType;
    }

    public void showInProgress(int resId, boolean cancelable, boolean touchOutside) {
        showInProgress(getMyResources().getString(resId), cancelable, touchOutside);
    }

    public void showInProgress(String message, boolean cancelable, boolean touchOutside) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(touchOutside);
        progressDialog.show();
    }

    public void cancelInProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        handleCancelInProgress();
    }

    public void handleCancelInProgress() {
    }

    public boolean isProgressDialogShow() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void finishLoading() {
        cancelInProgress();
    }

    /** The screen first stops what it was doing (its onKickOut: a recording and the like), then shows the notice. */
    public void showNotifiyKickOut() {
        onKickOut();
        showNotifiyDialog(getMyResources().getString(AppResources.StringRes2.kick_out_tip));
    }

    public void showReLogin() {
        prepareReLogin();
        engine.gotoLoginScreen();
    }

    public void showTipRechargeSuccess(String message) {
        showNotifiyDialog(message);
    }

    public void showNotifiyDialog(String message) {
        Activity activity = getActivity() != null ? getActivity() : engine.getActivity(); // a screen not yet attached shows it on the host
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // ---- template hooks of the screens ----

    protected void onInitVariable() {
    }

    protected void onInitView() {
    }

    protected void onInitEvent() {
    }

    protected void onInitData() {
    }

    protected void setCurrentScreen() {
        engine.setCurrentScreen(this);
    }

    protected void screenTrack() {
    }

    protected void onSaveInstanceMap(HashMap<String, Object> map) {
    }

    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
    }

    protected void onKickOut() {
    }

    protected void saveImage() {
    }

    // ---- helpers ----

    public Resources getMyResources() {
        return (mContext != null ? mContext : engine.getActivity()).getResources();
    }

    public void showShortToast(String text) {
        Context context = mContext != null ? mContext : engine.getActivity();
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showShortToast(int resId) {
        showShortToast(getMyResources().getString(resId));
    }

    public boolean checkNetConnected() {
        return checkNetConnected(true);
    }

    public boolean checkNetConnected(boolean showTip) {
        Context context = mContext != null ? mContext : engine.getActivity();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showTip) {
            showShortToast(AppResources.StringRes2.network_disable);
        }
        return connected;
    }

    public boolean checkNetworkConnected(boolean showTip) {
        return checkNetConnected(showTip);
    }

    public boolean checkDiskEnough() {
        File dir = Environment.getExternalStorageDirectory();
        boolean enough = dir != null && new StatFs(dir.getPath()).getAvailableBytes() > MIN_FREE_BYTES;
        if (!enough) {
            showShortToast(AppResources.StringRes2.disk_not_enough);
        }
        return enough;
    }

    public boolean checkPhoneNumberValid(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("1\\d{10}");
    }

    public Uri getOutputMediaFileUri() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    public void exitBy2Click() {
        if (isExit) {
            engine.exit();
        } else {
            isExit = true;
            showShortToast(AppResources.StringRes2.exit_tip);
            handler.postDelayed(() -> isExit = false, EXIT_INTERVAL);
        }
    }

    public void setFullScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void cancelFullScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void hiddenKeyboard() {
        Activity activity = getActivity();
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public void openKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** Resets the login state for the next login: the service tells the server the user leaves (4355) and drops the session's messages and login state. */
    public void prepareReLogin() {
        cancelInProgress();
        MessageService service = engine.getMessageService();
        if (service != null) {
            service.logout();
            service.clearMessages();
        }
    }
    /** Shows the kick-out notice the message service left for this user while the screen was away. */
    public void checkIsKickOut() {
        SharedPreferences spf = mContext.getSharedPreferences("login_Preferences", 0);
        String key = UserInfoManager.getInstance().getUserInfo().getUserId() + "show_kick_dialog";
        if (spf.getBoolean(key, false)) {
            spf.edit().putBoolean(key, false).commit();
            showNotifiyKickOut();
        }
    }

    public boolean isEmptyString(String text) {
        return TextUtils.isEmpty(text);
    }

    /** A contact's avatar address is the second part of its account field ("account#url"). */
    public void setAvatar(Contact contact, ImageView view, int defaultResId) {
        setAvatar(AppUtils.splitAndPick(true, contact.getAccount()), view, defaultResId);
    }

    public void setAvatar(String url, ImageView view, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultResId);
            return;
        }
        Glide.with(this).load(url).apply(new RequestOptions().placeholder(defaultResId).error(defaultResId)).into(view);
    }

    public void clearMemoryCache() {
        Glide.get(mContext).clearMemory();
    }

    /**
     * Files the chat message that FavoriteCache holds as pending into the folder, in the database,
     * in memory and on the server. Returns -1 when it is filed, else the id of the string that says why not.
     */
    public int addFavoriteMsg(FavoriteMessages favorite) {
        FavoriteCache cache = FavoriteCache.getInstance();
        ChatMessage msg = cache.getPendingMessage();
        if (msg == null || favorite == null) {
            return AppResources.StringRes2.add_favorite_fail;
        }
        long id = msg.mOriginateMessageID; // the server's id of the message (msgId is the local row), as the server's folders hold it
        for (int i = 0; i < favorite.getCount(); i++) {
            if (favorite.getItemId(i) == id) {
                return AppResources.StringRes2.favorite_msg_exists;
            }
        }
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (cache.findMessageById(id) == null) {
            MicroSchoolDatabase.getDatabase().execSQL("insert into favorite_msg_table(favorite_msg_id,favorite_msg_contact_id,favorite_msg_content_type,favorite_msg_content,favorite_msg_time,userId) values (?,?,?,?,?,?)",
                    new Object[]{id, msg.mSenderId, msg.mType, msg.mContent, AppUtils.formatDateWithPattern(msg.mRecvTime, "yyyy-MM-dd HH:mm:ss"), userId});
            FavoriteMessage fm = new FavoriteMessage(id);
            fm.setContactId(msg.mSenderId);
            fm.setContentType(msg.mType);
            fm.setLocalContentUrl(msg.mContent);
            fm.setDateTime(msg.mRecvTime);
            cache.addFavoriteMessage(fm);
        }
        MicroSchoolDatabase.getDatabase().execSQL("insert into favorite_detail_table(favorite_id,favorite_msg_id,favorite_detail_upload_action,userId) values (?,?,?,?)",
                new Object[]{favorite.getUserId(), id, (byte) 1, userId});
        favorite.addItem(id, (byte) 1);
        UserFavoriteProtocol protocol = new UserFavoriteProtocol(); // the service's reply marks the row uploaded
        protocol.command = 4647;
        protocol.operaType = 6;
        protocol.favoriteID = favorite.getUserId();
        protocol.messageID = id;
        protocol.messageType = (byte) msg.mType;
        engine.sendRequest(new ServiceRequest(1, 0L, protocol.clientPack()));
        return -1;
    }

    /** Moves FavoriteCache's pending favourite messages from one folder to another, on the server too. */
    public void reAllotFavoriteMsg(FavoriteMessages from, FavoriteMessages to) {
        Vector<FavoriteMessage> msgs = FavoriteCache.getInstance().getPendingMessages();
        if (msgs == null || from == null || to == null) {
            return;
        }
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        for (FavoriteMessage m : msgs) {
            from.removeItem(m.getMessageId());
            to.addItem(m.getMessageId(), (byte) 1);
            MicroSchoolDatabase.getDatabase().execSQL("update favorite_detail_table set favorite_id = ?, favorite_detail_upload_action = 1 where favorite_id = ? and favorite_msg_id = ? and userId = ?",
                    new Object[]{to.getUserId(), from.getUserId(), m.getMessageId(), userId});
        }
        UserFavoriteProtocol protocol = new UserFavoriteProtocol();
        protocol.command = 4647;
        protocol.operaType = 8;
        protocol.srcFavoriteID = from.getUserId();
        protocol.destFavoriteID = to.getUserId();
        protocol.messageReAllotIDs = msgs.stream().mapToLong(FavoriteMessage::getMessageId).toArray();
        engine.sendRequest(new ServiceRequest(1, 0L, protocol.clientPack()));
    }

    /** Copies the picture at url (a local path or a web address) into the pictures folder. */
    public void saveImage(final String url, View view) {
        final Context context = engine.getActivity().getApplicationContext();
        new Thread(() -> {
            boolean saved = false;
            try {
                File source = Glide.with(context).asFile().load(url).submit().get();
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File dest = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                java.nio.file.Files.copy(source.toPath(), dest.toPath());
                saved = true;
            } catch (Exception e) {
                saved = false;
            }
            final int tip = saved ? AppResources.StringRes2.save_img_success : AppResources.StringRes2.save_failed_please_try_again_later;
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, tip, Toast.LENGTH_SHORT).show());
        }).start();
    }

    /** Opens the dialler with the number filled in. */
    public void callPhone(String phone) {
        startActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Seconds before another SMS verification code may be asked for. */
    public static final int VERIFY_CODE_TIME = 60;

    /** Seconds left of the running verification-code wait (the login screens count it down). */
    public static int verifyCodeTime = VERIFY_CODE_TIME;

    public static void setVerifyCodeTime(int time) {
        verifyCodeTime = time;
    }

    // ---- picture helpers of the circle and profile screens ----

    /** Set by screens whose onRestoreInstanceMap ran, so that they show cached data once. */
    protected boolean isRestore;

    /**
     * Takes a picture with the camera into photoPath. Started from the activity, which hands the
     * result to the current screen as request 100.
     */
    public void doCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri());
        engine.startActivityForResult(intent, 100);
    }

    /** Picks a picture from the album; the activity hands the result to the current screen as request 200. */
    public void doGetAlbum() {
        engine.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 200);
    }

    /** Offers to save the picture shown; choosing it runs saveImage(). */
    public void showImageSavePopupWindow() {
        new AlertDialog.Builder(mContext)
                .setItems(new String[]{getString(AppResources.StringRes2.save)}, (dialog, which) -> saveImage())
                .show();
    }

    /** The form fields of a file upload: the user's xxtId, signed. */
    protected TreeMap<String, String> getUploadParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("xxtId", UserInfoManager.getInstance().getUserInfo().getXxtId());
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        return params;
    }

    /** Uploads each file of files (form field name to File) with the params. */
    protected void uploadFiles(String url, Map<String, ?> params, Map<String, Object> files, HttpCallback callback) {
        List<MSUploadFileInfo> infos = new ArrayList<>();
        for (Map.Entry<String, Object> entry : files.entrySet()) {
            infos.add(new MSUploadFileInfo(((File) entry.getValue()).getAbsolutePath(), entry.getKey()));
        }
        HttpController.INSTANCE.doUpload(url, params, null, infos, callback);
    }
}
