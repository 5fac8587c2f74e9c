/*
 * Keeps one process-wide UserInfo2, created on the first getInstance call, and hands it out as the
 * current user. load fills it from the database, and clearCache prepares the cache folders.
 * checkOperateLimit blocks actions for accounts whose isCharge is 1.
 */
package com.obnolio.xiaoxuntong.contact;

import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class UserInfoManager {
    private UserInfo2 userInfo;

    private static UserInfoManager instance;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    private UserInfoManager() {
        userInfo = new UserInfo2();
    }

    private boolean loaded = false;

    public void load(SQLiteDatabase db) {
        userInfo.loadUserInfo(db);

        loaded = true;
    }

    public void clearCache() {
        // The audio and pic subfolders are created only when creating the cache root reports
        // success.
        if (AppUtils.createDirectory(AppUtils.getXxtCacheDir())) {
            AppUtils.createDirectory(getAudioDir());
            AppUtils.createDirectory(getPicDir());
        }
    }

    public UserInfo2 getUserInfo() {
        return userInfo;
    }

    public UserInfo2 getCurrentUser() {
        return getUserInfo();
    }

    public String getAudioDir() {
        return AppUtils.getXxtCacheDir() + "audio" + File.separator;
    }

    public String getPicDir() {
        return AppUtils.getXxtCacheDir() + "pic" + File.separator;
    }


    /**
     * When isCharge is 1, a short toast is shown on Engine's Activity and true is returned. Any
     * other value returns false with no message.
     */
    public boolean checkOperateLimit() {
        boolean isLimit = false;
        if (userInfo.isCharge == 1) {
            Toast.makeText(Engine.getInstance().getActivity(), AppResources.string.register_user_operate_limit_tip, Toast.LENGTH_SHORT).show();
            isLimit = true;
        }
        return isLimit;
    }
}
