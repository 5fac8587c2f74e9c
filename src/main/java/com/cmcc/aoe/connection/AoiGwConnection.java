/*
 * Keeps the long-lived gateway push connection. When the secure link is ready, connectSsl marks it
 * connected, builds and sends a registration, and starts the NotifyStore timer. Outgoing messages
 * pass through writeMessage, which checks the state under stateLock and then has writeRequest
 * frame and encode them with a key derived from deviceId. Incoming bytes go through two decoders
 * in onData: codec2 unwraps frames, then the inherited codec parses protocol messages, which
 * LongIpPushMessageProcessor handles and may answer.
 */
package com.cmcc.aoe.connection;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.aoe.db.AoeAppInfo;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.db.PhoneInfo;
import com.cmcc.aoe.db.PhoneInfoStore;
import com.cmcc.aoe.http.AoeHttpApi;
import com.cmcc.aoe.message.LongIpPushMessageProcessor;
import com.cmcc.aoe.message.MsgConverter;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.socket.NotifyStore;
import com.cmcc.aoe.socket.RetryPolicy;
import com.cmcc.aoe.socket.SocketEventListener;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.DeviceInfo;
import com.cmcc.aoe.util.SimUtil;
import com.cmcc.aoe.util.TokenUpdater;
import com.cmcc.aoe.util.WifiUtil;
import com.cmcc.aoe.watchdog.AoeInitializer;
import com.cmcc.aoe.watchdog.ThreadWatchdog;
import com.synolor.gegw.aoi.codec.AoiMessageCodec;
import com.synolor.gegw.aoi.codec.AoiBinaryEncoder;
import com.synolor.gegw.aoi.codec2.KeyDeriver;
import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.ActMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.RegisterRequest;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.protocol.factory.ClientInfo;
import com.synolor.gegw.aoi.protocol.factory.RequestIdGenerator;

import java.util.List;

public class AoiGwConnection extends AoiConnection {
  /**
   * Holds the most recently constructed connection; getInstance returns null until a constructor
   * has run.
   */
  private static AoiGwConnection instance;
  
  public AoiGwConnection(SocketEventListener listener, Context context) {
    super(listener, context);
    AoeLogger.init(context, true);
    this.context2 = context;
    // deviceId is read only once, here, and feeds KeyDeriver.deriveKey both when encoding outgoing
    // frames and when processing incoming ones.
    deviceId = PushSettings.getServerPassword(context2);
    callback = new LongIpPushMessageProcessor(this);
    instance = this;
    retryPolicy = new RetryPolicy();
    connectionManager = NotifyStore.getInstance(context2);
  }

  /**
   * Created fresh in connectSsl, so each link starts with an empty frame buffer; it stays null
   * until then, so onData depends on connectSsl having run first.
   */
  AoiMessageCodec codec2 = null;

  private String deviceId = null;
  
  private NotifyStore connectionManager;

  private Context context2;

  /**
   * 发送请求协议
   *
   * @param message
   * @throws AoiProtocolException
   * @throws AoiException
   */
  private void writeRequest(Message2 message) throws AoiProtocolException, AoiException {
    // Both locks are held only for one write and are released on the success path and on the
    // failure path, before the exception is rethrown.
    if (WifiUtil.isWifiConnected(context2))
      WifiUtil.acquireWifiLock(context2, this);
    DeviceInfo.acquireLock(context2, this);
    try {
      AoeLogger.writeLog("AoiGwConnection", "writeForReq data is :\n" + message.toDebugString());
      byte[] body = message.toBytes();
      // The stored LID goes into the frame next to the body, which is encoded with the key derived
      // from deviceId.
      String fcmId = PushSettings.getLid(context2, AoeUtil.isPrivateBuild(context2),
          null);
      byte[] data = AoiBinaryEncoder.encodeFrame(body, KeyDeriver.deriveKey(deviceId),
          fcmId);
      write(data, -1);
    } catch (Exception e) {
      AoeLogger.writeLog("AoiGwConnection", "writeForReq Err:" + e.getMessage());
      WifiUtil.releaseWifiLock();
      DeviceInfo.releaseLock();
      throw e;
    }
    WifiUtil.releaseWifiLock();
    DeviceInfo.releaseLock();
  }

  public static AoiGwConnection getInstance() {
    return instance;
  }

  /**
   * 长连接 注册
   */
  private void register() {
    AoeUtil.prepare(context2);
    final RegisterRequest request = new RegisterRequest();
    request.setSeq(RequestIdGenerator.nextId());
    boolean lgflag = AoeUtil.isPrivateBuild(context2);
    request.setId("LID=" + PushSettings.getLid(context2, lgflag, null));

    // apps stays null in a private build; it is iterated only in the non-private branch below,
    // where it was filled.
    List<AoeAppInfo> apps = null;
    if (!lgflag) // 如果不是私有化包则上报应用列表
    {
      AoeAppInfoProvider ap = AoeAppInfoProvider.getInstance(context2);
      apps = ap.getApps(true);
    }
    // Only the literal string "false" turns the user agent off; a null setting or any other value
    // leaves it on.
    boolean isUA = !"false".equals(PushSettings.getUserAgentSetting(context2));

    AoeLogger.writeLog("AoiGwConnection", "isUA is " + isUA);
    String aoever = "1.4.2,VerStr=201901171405," + context2.getPackageName();
    AoeLogger.writeLog("AoiGwConnection", "aoever: " + aoever);

    TokenUpdater.update(context2, null);


    List<PhoneInfo> phoneinfoList = PhoneInfoStore.getInstance(context2).queryAll();
    // Each stored PhoneInfo whose openId and token are both non-empty adds "openId|token;". For
    // example, entries (a, t1) and (b, empty) give "a|t1;". If nothing qualifies, the string stays
    // empty and no openId is set.
    String openINFO = "";
    for (int kk = 0; kk < phoneinfoList.size(); kk++) {
      PhoneInfo phoneinfo = phoneinfoList.get(kk);
      String fcmId = phoneinfo.getToken();

      String OAIDString = phoneinfo.getOpenId();
      AoeLogger.writeLog("mlog", "phoneInfo = " + phoneinfo + ",token=" + fcmId + ", openid=" + OAIDString);
      if (!TextUtils.isEmpty(OAIDString) && !TextUtils.isEmpty(fcmId)) {
        openINFO += OAIDString + "|" + fcmId + ";";
      }
    }


    AoeLogger.writeLog("AoiGwConnection", "phoneInfoList =" + phoneinfoList.size() + ",openINFO:" + openINFO);

    if (!TextUtils.isEmpty(openINFO)) {
      request.setOpenId(openINFO);
      AoeLogger.writeLog("AoiGwConnection", "reg set phoneInfo " + openINFO);
    }

    // 没有配置时总是使用 UA
    boolean useUA = true;
    if (PushSettings.getUserAgentSetting(context2) != null) {
      useUA = isUA;
    }

    AoeLogger.writeLog("AoiGwConnection", "isUA = " + useUA);
    request.setUserAgent(ClientInfo.parse(useUA ? MsgConverter.buildUserAgent(context2)
        : "AOIP=1.4.2"));

    String imsi = SimUtil.getImsi(context2);
    // With a valid IMSI the request carries it and the Mobile type. If no mobile key is stored,
    // one is fetched over HTTP and this registration goes out without it. Without a valid IMSI,
    // the request is sent as NoneNumber.
    if (SimUtil.isValidImsi(imsi, context2)) {
      request.setImsi("IMSI=" + imsi);
      request.setUserType(UserType.Mobile);
      String mobileKey = PushSettings.getMobileKey(context2, imsi);
      if (!TextUtils.isEmpty(mobileKey)) {
        request.setMobileKey(mobileKey);
      } else {
        AoeHttpApi.getInstance(context2).fetchMobileKey();
      }
    } else {
      request.setUserType(UserType.NoneNumber);
    }
    request.setApn(AoeUtil.getActiveNetworkExtra(context2));

    String acceppids = AoeUtil.getAcceptedAppIds(context2);
    AoeLogger.writeLog("AoiGwConnection", "blank:" + acceppids);
    // A private build replaces the blank list with its own app ids. Otherwise each app id is
    // appended with a comma unless "id," already occurs; for example, "a," plus apps a and b
    // becomes "a,b,".
    if (lgflag) {
      AoeLogger.writeLog("AoiGwConnection", "forprivete:" + context2.getPackageName());
      acceppids = AoeUtil.getPrivateAppIds(context2);
    } else {
      for (AoeAppInfo up : apps) {
        AoeLogger.writeLog("AoiGwConnection", "sendshanke aoeversion is :" + up.toString());
        if (acceppids.indexOf(up.getAppId() + ",") == -1)
          acceppids += up.getAppId() + ",";
        else
          AoeLogger.writeLog("AoiGwConnection", "=====110warn wrong appid:" + up);
      }
    }
    request.setAccepted(acceppids);
    AoeRequest arequest = new AoeRequest();
    arequest.setType("reg");
    arequest.setTime(AoeUtil.currentTime());
    // The old "reg" record is removed first, so the registry holds one freshly timestamped
    // registration entry.
    AppRegistry.getInstance(context2).removeByType("reg");
    AppRegistry.getInstance(context2).add(arequest);

    try {
      // writeMessage throws only when the state is not EConnected, because it reports write
      // failures itself; startTimer therefore still runs after a failed write.
      writeMessage(request);
      startTimer();
    } catch (UnknownMessageException e) {
      onError(17, "Write-->AOIException:" + e.getMessage());
    }
  }

  /**
   * Holds stateLock, the same lock onData holds, so sends and received-data handling never
   * interleave. When not connected it throws; any exception from writeRequest becomes onError(19)
   * instead of propagating.
   */
  public void writeMessage(Message2 message) throws UnknownMessageException {
    synchronized (stateLock) {
      if (state != ConnectionState.EConnected) {
        throw new UnknownMessageException(StatusCode._418);
      } else {
        try {
          writeRequest(message);
        } catch (Exception e) {
          e.printStackTrace();
          AoeLogger.writeLog("AoiGwConnection","writemess Error:"+e.getMessage()+" === "+e);
          onError(19, "Write-->Exception:" + e.getMessage());
        }
      }
    }
        }

  public void sendText(String content) {
    connectionManager.sendText(content);
  }

  @Override
  public boolean connect(String host, int port) {
    return connectInternal(host, port, false);
  }

  @Override
  protected void onData(byte[] data, int length) {
    synchronized (stateLock) {
      byte[] temp;
      // Only the first length bytes of this read are copied and handed to codec2.
      temp = new byte[length];
      System.arraycopy(data, 0, temp, 0, length);

      codec2.feed(temp);

      try {
        while (true) {
          // Drains every complete frame. A null frame means more bytes are needed, while a null
          // result from processMessage skips just that frame.
          byte[] dataAfterParsed = codec2.readNextMessage();
          if (null == dataAfterParsed) {
            break;
          }
          byte[] msg = codec2.processMessage(dataAfterParsed, KeyDeriver.deriveKey(deviceId));
          if (null == msg) {
            continue;
          }


          AoeLogger.writeLog("AoiGwConnection", Thread.currentThread().toString());
          AoeLogger.writeLog("AoiGwConnection", "socket Received Data is:\n" + new String(msg));
          codec.feed(msg);
          AoeLogger.writeLog("AoiGwConnection", "mMessageParser = " + codec);
          while (true) {
            Message2 message = codec.nextMessage();
            if (null == message) {
              break;
            }
            AoeLogger.writeLog("AoiGwConnection", "Process received message");

            // A reply is written back at once; writeMessage re-enters stateLock, which this thread
            // already holds.
            Message2 response = callback.process(message);
            if (null != response) {
              writeMessage(response);
            }
            // After each message whose type number is not 8, the package name is sent as text; if
            // that throws, pending sends are cleared instead.
            if (8 != message.getType().getNumber()) {
              try {
                sendText(context2.getPackageName());
              } catch (Exception err) {
                clearPending();
              }
            }

          }
        }
      } catch (AoiException e) {
        // Errors map to codes 16, 17 and 18 in this order, and any of them ends handling of the
        // messages still left in this call.
        AoeLogger.logError("AoiGwConnection",
            "socket Received Data-->AOIProtocolException:" + e.getMessage() + ",detail:" + e);
        onError(16, e.getMessage());
      } catch (UnknownMessageException e) {
        AoeLogger.logError("AoiGwConnection",
            "socket Received Data-->AOIException:" + e.getMessage() + ",detail:" + e);
        onError(17, e.getMessage());
      } catch (Exception e) {
        AoeLogger.logError("AoiGwConnection",
            "socket Received Data-->Exception:" + e.getMessage() + ",detail:" + e);
        onError(18, e.getMessage());
      }
    }
  }

  @Override
  protected void connectSsl() {
    codec2 = new AoiMessageCodec();
    // The state must be EConnected before register, since writeMessage rejects messages in any
    // other state.
    state = ConnectionState.EConnected;
    register();
  }

  @Override
  protected void doRead() {
    AoeLogger.writeLog("AoiGwConnection", "====doDisconnectCleanup in");
    clearPending();
    resetTimer();
    stopTimer();
  }

  @Override
  protected void prepareConnection() {
    // register this thread to AoeInitializer
    AoeInitializer.register(Thread.currentThread(), ThreadWatchdog.CheckerType.EAoiGwConnection);
  }
  
  /**
   * 检测距离上次发送心跳的时间， 如果超过590秒， 则发送心跳， 否则不发送
   */
  public void checkHeartbeat() {
    // Example: a stamp 600000 ms old exceeds the threshold, so a heartbeat is sent; a stamp 300000
    // ms old is only logged.
    long lastTm = PushSettings.PrefsStore.getHeartbeat(context2);
    long interval = System.currentTimeMillis() - lastTm;
    if (interval > 590000) {
      sendHeartbeat();
    } else {
      AoeLogger.writeLog("AoiGwConnection", "Warn###====send no heart the interval time :" + interval);
    }
  }
  
  /**
   * 发送心跳
   */
  public void sendHeartbeat() {
    // Keep-alive stops first, and the write runs on a new thread so the caller never waits for
    // stateLock or the socket.
    stopKeepAlive();
    new Thread() {
      @Override
      public void run() {
        final ActMessage acm = new ActMessage();
        acm.setSeq(RequestIdGenerator.nextId());
        AoeLogger.writeLog("AoiGwConnection", "===sendHeart");
        try {
          writeMessage(acm);
          // The "heart" record replaces any earlier one and is stored only when writeMessage did
          // not throw.
          AoeRequest arequest = new AoeRequest();
          arequest.setType("heart");
          arequest.setTime(AoeUtil.currentTime());
          AppRegistry.getInstance(context2).removeByType("heart");
          AppRegistry.getInstance(context2).add(arequest);
        } catch (UnknownMessageException e) {
          AoeLogger.writeLog("AoiGwConnection", "===sendHeart errr:" + e.getMessage() + ",detile:" + e.toString());
          onError(17, "Write-->AOIException:" + e.getMessage());
        }
      };
    }.start();
  }
  
  public void stopKeepAlive() {
    connectionManager.stopKeepAlive();
  }
  
  public void stopTimer() {
    connectionManager.stopTimer();
  }
  
  public void startTimer() {
    connectionManager.startTimer();
  }
  
  public void resetTimer() {
    connectionManager.resetTimer();
  }
  
  public void clearPending() {
    connectionManager.clearPending();
  }
  
}
