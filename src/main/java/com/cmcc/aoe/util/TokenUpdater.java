package com.cmcc.aoe.util;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.aoe.callback.TokenStore;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;

/**
 * Before the long connection registers: copies the tokens the apps hold (all, or the one of appId)
 * to the shared token store, where other AOE hosts find them.
 */
public class TokenUpdater {

    public static void update(Context context, String appId) {
        for (AppInfo app : AppDao.getInstance(context).queryAll()) {
            if (TextUtils.isEmpty(app.getToken())) continue;
            if (appId == null || appId.equals(app.getAppId())) {
                TokenStore.getInstance().storeToken(app.getAppId(), app.getToken());
            }
        }
    }
}
