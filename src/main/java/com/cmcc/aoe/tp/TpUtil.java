/*
 * Helpers for third-party push: they read ids from manifest metadata, probe a system property, and
 * pass tokens and messages between the app, its callback and BindAoeService. handleTpToken and
 * initTpPush build the intents whose extras TpManager.handleTpIntent reads. handlePushMsg delivers
 * a message to the registered AoeCallback, or hands it to the service when none is registered.
 * formatAndReport writes a report log on the shared executor and announces it by broadcast.
 */
package com.cmcc.aoe.tp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.business.ReportLogWriter;
import com.cmcc.aoe.callback.AoeCallback;
import com.cmcc.aoe.callback.AoeManager;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

import java.lang.reflect.Method;

public class TpUtil
{
  /**
   * Created on the first getInstance call; the static helpers do not need it.
   */
  private static TpUtil instance = null;
  private static String TAG = "TPUtil";

  private TpUtil() {}

  public static String[] getFlymeAppInfo(Context context)
  {
    String[] appInfo = new String[2];
    try
    {
      ApplicationInfo appInfo1 = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      appInfo[0]=appInfo1.metaData.getString("flyme_with_appid");
      appInfo[1]=appInfo1.metaData.getString("flyme_with_appkey");

      // Keeps the text between the first ( and the first ), so id(12345) becomes 12345. A missing
      // key or parenthesis throws here, and the catch then returns the array as filled so far,
      // which may hold raw values or nulls. Only an empty extracted part gives null.
      appInfo[0]=appInfo[0].substring(appInfo[0].indexOf("(") + 1, appInfo[0].indexOf(")"));
      appInfo[1]=appInfo[1].substring(appInfo[1].indexOf("(") + 1, appInfo[1].indexOf(")"));

      if (TextUtils.isEmpty(appInfo[0])||TextUtils.isEmpty(appInfo[1])){

        AoeLogger.writeLog(TAG, "WARN Get the appid failed, please check manifest !");
        return null;
      }
      return appInfo;

    }
    catch (Exception e)
    {
      AoeLogger.writeLog(TAG, "WARN Get the appid failed, please check manifest !");
    }
    return appInfo;
  }


  public static String getHuaweiAppId(Context context)
  {
    String appId = "";
    try
    {
      // The integer id becomes a decimal string through the concatenation. A missing key gives 0
      // from Bundle.getInt, so the result is "0", and a NameNotFoundException leaves "".
      appId = appId+context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.huawei.hms.client.appid");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return appId;
  }

  public static String getAoeAppId(Context context)
  {
    String appId = null;
    try
    {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      appId = appInfo.metaData.getString("appid_with_aoe");
      if (appId != null)
      {
        // Drops everything up to the first ( and the last character, so aoe(300011) gives 300011.
        appId = appId.substring(appId.indexOf("(") + 1, appId.length() - 1);
        return appId;
      }
      AoeLogger.writeLog(TAG, " #Warn# AppId  null");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AoeLogger.writeLog(TAG, "#Error# Message = " + e.getMessage().toString());
    }
    // A missing value or any exception above ends in this RuntimeException, so callers such as
    // TpManager.handleTpIntent fail when the manifest lacks the entry.
    if (appId == null)
    {
      throw new RuntimeException("AndroidManifest配置中必须配置 appId，请参考官方集成文档配置。");
    }
    return appId;
  }

  public static boolean isEmuiDevice() {
    int emuiApiLevel=0;
    try {
      // SystemProperties is reached by reflection. A missing or non-numeric property leaves the
      // level at 0, so the result is true only for a positive level.
      Class<?> clz = Class.forName("android.os.SystemProperties");
      Method method = clz.getDeclaredMethod("get", String.class);
      String apiLevel = (String) method.invoke(clz,  "ro.build.hw_emui_api_level");
      emuiApiLevel=Integer.parseInt(apiLevel);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return emuiApiLevel>0;
  }

  public static TpUtil getInstance()
  {
    if (instance == null)
    {
      instance = new TpUtil();
    }
    return instance;
  }

  /**
   * Sends the raw bytes to BindAoeService; handlePushMsg uses this when no callback is registered.
   */
  private synchronized void sendTpMessage(Context context, byte[] tpMsg)
  {
    Intent intent = new Intent(context, BindAoeService.class);
    intent.putExtra("key_tp_msg", tpMsg);
    context.startService(intent);
  }

  public String formatAndReport(final Context context, final String reportKey, final String reportType, String part1, String part2,  String part3, String part4)
  {
    final Context appContext=context.getApplicationContext();
    String content = ReportLogWriter.joinFields(part1, part2, part3, part4);
    // A null or empty join schedules nothing. Otherwise the content is returned at once, before
    // the log has been written.
    if ((content != null) && (content.length() > 0))
    {
      final String finalContent = content;
      AoeGlobals.executor.execute(new Runnable()
      {
        public void run()
        {
          int result = ReportLogWriter.writeReportLog(reportKey, reportType, finalContent);
          AoeLogger.writeLog(TAG,  "formatLogCont result =" + result );
          Intent it = new Intent("com.cmcc.aoe.business.report");
          it.putExtra("key", "report");
          // The broadcast is limited to this package only when versions are consistent; otherwise
          // any receiver of the action gets it.
          if (AoeUtil.checkAoeVersionConsistent(context)) {
            it.setPackage(context.getPackageName());
          }
          appContext.sendBroadcast(it);
        }
      });
    }
    return content;
  }

  public void handleTpToken(Context context,String appId,String tpToken){
    Intent it = new Intent(context, BindAoeService.class);

    // The false init extra still gets the intent past handleTpIntent's gate, and key_pose_tp_token
    // sends it on to updateTpChannel.
    it.putExtra("key_init_tp_push",false);
    it.putExtra("key_pose_tp_token",true);
    it.putExtra("appId",appId);
    it.putExtra("tptoken",tpToken);
    context.startService(it);

    AoeLogger.writeLog(TAG, "Processing received tpToken" );
    AoeCallback cb = AoeManager.getCallback();
    if (cb != null)
    {
      // The callback gets code 0 as soon as the service is started, without waiting for the token
      // to be handled.
      cb.onInit(0,tpToken);
    }
    else
    {
      AoeLogger.writeLog(TAG, "ERROR callback is null");
    }
  }

  public void initTpPush(Context context,boolean useTpPush){
    Intent it = new Intent(context, BindAoeService.class);
    // The extra's presence passes handleTpIntent's gate; only true starts the push init.
    it.putExtra("key_init_tp_push",useTpPush);
    context.startService(it);
  }

  public void handlePushMsg(Context context,byte[] tpMsg){
    try
    {
      AoeLogger.writeLog(TAG, context.getPackageName() + "  onPushMsg:" );
      AoeCallback cb = AoeManager.getCallback();
      // Any exception, including one thrown by the callback, is caught and logged, and the message
      // is then not forwarded to the service.
      if (cb != null)
      {
        cb.onNotifyData(0, tpMsg);
        AoeLogger.writeLog(TAG, "SUCCESS callback ," + new String(tpMsg, "UTF-8"));
      }
      else {
        AoeLogger.writeLog(TAG, "ERROR callback is null," + new String(tpMsg, "UTF-8"));
        sendTpMessage(context, tpMsg);
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      AoeLogger.writeLog(TAG, "handle push Msg Error:" + e);
    }
  }

  /**
   * Same extraction as getFlymeAppInfo for its own pair of metadata keys, with the same null and
   * partial-array results.
   */
  public String[] getXiaomiAppInfo(Context context) {
    String[] appInfo = new String[2];
    try {
      ApplicationInfo appInfo1 = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      appInfo[0]=appInfo1.metaData.getString("xiaomi_with_appid");
      appInfo[1]=appInfo1.metaData.getString("xiaomi_with_appkey");

      appInfo[0]=appInfo[0].substring(appInfo[0].indexOf("(") + 1, appInfo[0].indexOf(")"));
      appInfo[1]=appInfo[1].substring(appInfo[1].indexOf("(") + 1, appInfo[1].indexOf(")"));

      if (TextUtils.isEmpty(appInfo[0])||TextUtils.isEmpty(appInfo[1])){

        AoeLogger.writeLog(TAG, "WARN Get the appid failed, please check manifest !");
        return null;
      }
      return appInfo;

    }
    catch (Exception e) {
      AoeLogger.writeLog(TAG, "WARN Get the appid failed, please check manifest !");
    }
    return appInfo;
  }

  /**
   * Records whether this app is bound to an AoeService.
   */
  public void setServiceBound(Context context, boolean bound) {
    // The flag is stored as the text true or false.
    com.cmcc.aoe.setting.PushSettings.saveKeyValue(context, "aoe_service_bound", String.valueOf(bound));
  }
}
