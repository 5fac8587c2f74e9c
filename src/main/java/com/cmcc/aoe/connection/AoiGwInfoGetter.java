/*
 * Sends the registration that DnsMessageProcessor answers. Once the link is ready, connectSsl
 * starts a background thread. That thread sends a RegisterRequest with the IMSI and Mobile type
 * when the SIM reports a valid IMSI, and without them as NoneNumber otherwise. Each send first
 * records a timestamped "dnsreg" AoeRequest and then starts a TimeoutChecker for it, replacing any
 * checker already started. doRead does nothing.
 */
package com.cmcc.aoe.connection;

import android.content.Context;

import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.message.DnsMessageProcessor;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.socket.SocketEventListener;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.SimUtil;
import com.cmcc.aoe.watchdog.AoeInitializer;
import com.cmcc.aoe.watchdog.ThreadWatchdog;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.RegisterRequest;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.protocol.factory.RequestFactory;

public class AoiGwInfoGetter extends AoiConnection {

    public AoiGwInfoGetter(SocketEventListener listener, Context context) {
        super(listener, context);
        callback = new DnsMessageProcessor(this);
        context3 = context;
    }
    private final String tag = "AoiGwInfoGetter";
    /**
     * Refers to the checker of the newest registration; the registration thread from connectSsl is
     * kept only in a local of the same name.
     */
    TimeoutChecker dthread;

    Context context3;

    /**
     * 有卡时发送 DNS 注册
     */
    private void registerWithCard() {
        // The "dnsreg" record replaces older ones and is stored before sending, so the checker
        // below watches this exact request.
        AoeRequest arequest = new AoeRequest();
        arequest.setType("dnsreg");
        arequest.setTime(AoeUtil.currentTime());
        AppRegistry.getInstance(context3).removeByType("dnsreg");
        AppRegistry.getInstance(context3).add(arequest);
        RegisterRequest request = RequestFactory
                .createRequest(PushSettings.getLid(context3, AoeUtil.isPrivateBuild(context3),
                        null), SimUtil.getImsi(context3));
        request.setUserType(UserType.Mobile);

        AoeLogger.writeLog(tag, "send aoi DNS info,Have a card");

        try {
            // If sendPacket throws, no checker is started and code 17 is reported.
            sendPacket(request, -1);
            if (dthread != null) {
                // The older checker is interrupted and dropped, so the field always points at the
                // newest request's checker.
                dthread.interrupt();
                dthread = null;
            }
            dthread = new TimeoutChecker(context3);
            dthread.setRequest(arequest);

            dthread.start();
        } catch (UnknownMessageException e) {
            onError(17, "Write-->AOIException:" + e.getMessage());
        }
    }

    /**
     * Same as registerWithCard, but with no IMSI and user type NoneNumber. Any failure here is
     * printed and reported through onError.
     */
    private void registerNoCard() {
        AoeRequest arequest = new AoeRequest();
        arequest.setType("dnsreg");
        arequest.setTime(AoeUtil.currentTime());
        AppRegistry.getInstance(context3).removeByType("dnsreg");
        AppRegistry.getInstance(context3).add(arequest);
        RegisterRequest request = RequestFactory
                .createRequest(PushSettings.getLid(context3, AoeUtil.isPrivateBuild(context3),
                        null), null);
        request.setUserType(UserType.NoneNumber);

        AoeLogger.writeLog(tag, "send aoi DNS info,Have no card");
        try {
            sendPacket(request, -1);
            if (dthread != null) {
                dthread.interrupt();
                dthread = null;
            }
            dthread = new TimeoutChecker(context3);
            dthread.setRequest(arequest);
            dthread.start();
        } catch (Exception e) {

            e.printStackTrace();
            onError(17, "Write-->AOIException:" + e.getMessage());
        }
    }

    @Override
    public boolean connect(String host, int port) {
        // Passes false as the third argument to connectInternal, where AoiGwPasskeyGetter passes
        // true.
        return connectInternal(host, port, false);
    }

    class DnsRegistrationThread extends Thread {
        @Override
        public void run() {
            // The SIM read and the send both run on this thread rather than on connectSsl's
            // caller.
            String imsi = SimUtil.getImsi(context3);
            if (SimUtil.isValidImsi(imsi, context3)) {
                registerWithCard();
            } else {
                registerNoCard();
            }
        }
    }

    @Override
    protected void connectSsl() {
        DnsRegistrationThread dthread = new DnsRegistrationThread();
        dthread.start();
    }

    @Override
    protected void doRead() {

    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void prepareConnection() {
        // register this thread to AoeInitializer
        AoeInitializer.register(Thread.currentThread(),
                ThreadWatchdog.CheckerType.EAoiGwInfoGetter);
    }

}
