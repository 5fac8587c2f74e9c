/*
 * Requests a passkey once the link is ready. connectSsl sends a PassRequest carrying "LID=" plus
 * the stored LID and a new sequence number, after recording a timestamped "passkeyreg" AoeRequest.
 * A TimeoutChecker then watches that request, and replies go to GwPasskeyMessageProcessor.
 */
package com.cmcc.aoe.connection;

import android.content.Context;

import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.message.GwPasskeyMessageProcessor;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.socket.SocketEventListener;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.watchdog.AoeInitializer;
import com.cmcc.aoe.watchdog.ThreadWatchdog;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.PassRequest;
import com.synolor.gegw.aoi.protocol.factory.RequestIdGenerator;

public class AoiGwPasskeyGetter extends AoiConnection {

	public AoiGwPasskeyGetter(SocketEventListener listener, Context context) {
		super(listener, context);
		callback = new GwPasskeyMessageProcessor(this);
	}

	@Override
	protected void doRead() {}

	TimeoutChecker passkeyThread;

	/**
	 * Replaces any earlier "passkeyreg" record before sending. A previous checker is interrupted
	 * so only the newest request is watched. If sendPacket throws, no checker starts and code 17
	 * is reported.
	 */
	public void registerPasskey() {
		AoeRequest arequest = new AoeRequest();
		arequest.setType("passkeyreg");
		arequest.setTime(AoeUtil.currentTime());
		AppRegistry.getInstance(context).removeByType("passkeyreg");
		AppRegistry.getInstance(context).add(arequest);
		PassRequest resupurequest = new PassRequest();
		resupurequest.setRequestId("LID="
				+ PushSettings.getLid(context, AoeUtil.isPrivateBuild(context), null));
		resupurequest.setSeq(RequestIdGenerator.nextId());
		try {
			sendPacket(resupurequest, -1);
			if (passkeyThread != null) {
				passkeyThread.interrupt();
				passkeyThread = null;
			}
			passkeyThread = new TimeoutChecker(context);
			passkeyThread.setRequest(arequest);
			passkeyThread.start();
		} catch (UnknownMessageException e) {
			onError(17,"Write-->AOIException:"+e.getMessage());
		}
	}

	@Override
	public boolean connect(final String host, final int port) {
		// Passes true as the third argument to connectInternal, unlike the other gateway
		// connections here.
		return connectInternal(host, port, true);
	}

	@Override
	protected void connectSsl() {
		registerPasskey();
	}

	@Override
	protected void prepareConnection() {
		// register this thread to AoeInitializer
		AoeInitializer.register(Thread.currentThread(),
				ThreadWatchdog.CheckerType.EAoiGwPasskeyGetter);
	}
}
