/*
 * Routes third-party push work carried in service intents. handleTpIntent acts only when the
 * intent has the init extra or third-party push is enabled in preferences. It may then start the
 * push init, re-post the stored token with flag 0 (postOsToken), and then either record a new
 * token (updateTpChannel) or re-post a pending stored one (checkTpTokenFlag). These methods share
 * the preference token flag and the per-app push record flag, which together mark whether the
 * stored token has been posted. createCallback maps an OS identifier to a callback class by
 * reflection.
 */
package com.cmcc.aoe.tp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcc.aoe.callback.AoeManager;
import com.cmcc.aoe.db.PostInfo;
import com.cmcc.aoe.db.PushDao;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.AoeLogger;

public class TpManager {
  private final String tag = "TPManage";
  /**
   * Created eagerly when the class loads.
   */
  private static TpManager instance = new TpManager();

  public static TpManager getInstance() {
    return instance;
  }

  private void postOsToken(Context context, String appId, String osID){
    PushDao dao = PushDao.getInstance(context);
    PostInfo pushInfo = dao.queryPush(appId);
    if (pushInfo != null) {
      String pushToken = pushInfo.getToken();
      // The record flag is set to 0 and the preference flag to "1" only if this update does not
      // return -1; the post with flag 0 happens either way.
      int res = dao.updateFlag(appId, 0);
      if (res != -1) {
        PushSettings.PrefsStore.saveTppushTokenFlag(context, "1");
      }
      AoeManager.getInstance().postTpInfo(osID, appId, pushInfo.getTpAppId(), pushToken, 0);
      AoeLogger.writeLog(tag, "post os SUCCEED ,updateFlag");
    }

  }
  private void updateTpChannel(Context context, String osId, String appId,  String oldToken, String newToken){

    // With no OS name the new token is not even saved to preferences.
    if (TextUtils.isEmpty(osId)) {
      return;
    }
    PushDao pushDao = PushDao.getInstance(context);
    if (!TextUtils.isEmpty(newToken)) {
      // An empty or unchanged token is ignored. A changed one is saved, and the preference flag is
      // cleared, which makes checkTpTokenFlag treat it as pending. A push record and a post with
      // flag -1 follow only for the three OS names handled below.
      if (!(newToken.equals(oldToken))) {
        PushSettings.PrefsStore.saveTpToken(context, newToken);
        PushSettings.PrefsStore.saveTppushTokenFlag(context, "");
        if ("MIUI".equals(osId)) {
          String[] appInfo=TpUtil.getInstance().getXiaomiAppInfo(context);
          pushDao.savePush(osId, appId, null, appInfo[0], appInfo[1], newToken);
          AoeManager.getInstance().postTpInfo(osId, appId, appInfo[0], newToken, -1);
        } else if ("EMUI".equals(osId)) {
          String mHwAppId = TpUtil.getHuaweiAppId(context);
          pushDao.savePush(osId, appId, null, mHwAppId, null, newToken);
          AoeManager.getInstance().postTpInfo(osId, appId, mHwAppId, newToken, -1);
        } else if ("FLYME".equals(osId)) {
          String[] appInfo=TpUtil.getFlymeAppInfo(context);
          pushDao.savePush(osId, appId, null, appInfo[0], appInfo[1], newToken);
          AoeManager.getInstance().postTpInfo(osId, appId, appInfo[0], newToken, -1);
        }
      }
    }
  }

  private void checkTpTokenFlag(Context context,boolean isUpdateFlag,boolean initPush,String osId,String appId){
    boolean osTppushTokenFlag = TextUtils.isEmpty(PushSettings.PrefsStore.getTppushTokenFlag(context));
    // Runs only for a plain intent: no flag update, no init request, and an empty preference flag.
    if (!isUpdateFlag && osTppushTokenFlag && !initPush) {
      PushDao pushDao = PushDao.getInstance(context);
      PostInfo pushInfo = pushDao.queryPush(appId);
      // Only a record whose flag is still -1, not yet set to 0 by postOsToken, and that has a
      // non-empty token is posted again.
      if ((pushInfo != null) && (pushInfo.getFlag() == -1)){
        String pushToken = pushInfo.getToken();
        if (!TextUtils.isEmpty(pushToken)) {

          AoeManager.getInstance().postTpInfo(osId, appId, pushInfo.getTpAppId(), pushToken, -1);
        }
      }
      AoeLogger.writeLog(tag, "check tpTokenFlag");
    }

  }

  public TpCallback createCallback(String os)
  {
    if (TextUtils.isEmpty(os)) {
      return null;
    }
    String className="";
    // An empty or unknown name leaves className empty, so null is returned.
    switch (os){
      case "FLYME":
        className="com.cmcc.aoe.tp.flyme.FlymeCallback";
        break;
      case "MIUI":
        className="com.cmcc.aoe.tp.xiaomi.XiaomiCallback";
        break;
      case "EMUI":
        className="com.cmcc.aoe.tp.huawei.HuaweiCallback";
        break;
        default:
          break;
    }

    if(TextUtils.isEmpty(className)){
      return null;
    }

    try {
      AoeLogger.writeLog(tag,  "tp classname=" + className);
      // The class needs an accessible no-argument constructor. Any reflection failure is logged
      // and yields null, as does an instance that is not a TpCallback.
      Object callbackInstance = Class.forName(className).newInstance();
      if( callbackInstance != null && callbackInstance instanceof TpCallback){
        TpCallback callback = (TpCallback)callbackInstance;
        return callback;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      AoeLogger.writeLog(tag,  "bind tp error=" + e);
      return null;
    }
    return null;
  }

  public void handleTpIntent(Context context,Intent intent){
    boolean useTpPush = PushSettings.PrefsStore.isUseTpPush(context);
    if ((intent.hasExtra("key_init_tp_push") || useTpPush)) {
      String osId = PushSettings.PrefsStore.getOsName(context);
      String oldToken = PushSettings.PrefsStore.getTpToken(context);
      boolean initPush = intent.getBooleanExtra("key_init_tp_push", false);
      boolean noError = TextUtils.isEmpty(PushSettings.PrefsStore.getTppushErrorFlag(context));
      String appId = TpUtil.getAoeAppId(context);
      // Init needs the extra to be true and no stored error flag; the gate above only checks that
      // the extra is present.
      if (initPush&&noError) {
          AoeManager.getInstance().initTpPush(context);
      }
      boolean isUpdateFlag = intent.hasExtra("key_update_tp_flag");
      // postOsToken runs before the token branch, so an intent carrying both a flag update and a
      // new token is handled in that order.
      if (isUpdateFlag) {
        postOsToken(context, appId, osId);
      }
      if (intent.hasExtra("key_pose_tp_token")) {
        AoeLogger.logDebug(tag, "post tp token");
        final String newTpToken = intent.getStringExtra("tptoken");
        updateTpChannel(context, osId, appId, oldToken, newTpToken);
      } else {
        checkTpTokenFlag(context, isUpdateFlag, initPush, osId, appId);
      }
    }
  }
}
