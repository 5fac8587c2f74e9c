package com.obnolio.xiaoxuntong.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obnolio.microschool.protocol.ClientUpgradeCheckProtocol;
import com.obnolio.xiaoxuntong.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.school.SchoolServer;

/** The socket client against the school stand-in: connect, upgrade check, heartbeat, drop and reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetClientTest {

    private final BlockingQueue<Message> events = new LinkedBlockingQueue<>();

    private SchoolServer server;

    private HandlerThread thread;

    private NetClient client;

    @Before
    public void connect() throws Exception {
        server = SchoolServer.shared();
        thread = new HandlerThread("service");
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                events.add(copy);
            }
        };
        client = new NetClient(handler, ServerConfig.serverHost, ServerConfig.serverPort);
        client.connect();
        assertEquals(1, next(1).what);
    }

    @After
    public void close() {
        client.shutdown();
        thread.quitSafely();
    }

    private Message next(int what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            Message msg = events.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("no message " + what, msg);
            if (msg.what == what) {
                return msg;
            }
        }
    }

    private ClientUpgradeCheckProtocol upgradeCheck() throws InterruptedException {
        ClientUpgradeCheckProtocol check = new ClientUpgradeCheckProtocol();
        check.command = 4681;
        check.version = 270;
        check.vesionNum = "2.7.0";
        client.sendData(check.clientPack());
        ClientUpgradeCheckProtocol reply = new ClientUpgradeCheckProtocol();
        do {
            reply.clientUnpack((byte[]) next(4).obj);
        } while (reply.command == 262);
        assertEquals(4688, reply.command);
        return reply;
    }

    @Test
    public void upgradeCheckIsAnsweredWithAndWithoutAnOffer() throws Exception {
        server.store.latestVersion = 0;
        assertFalse(upgradeCheck().bUpgrade);
        server.store.latestVersion = 271;
        ClientUpgradeCheckProtocol offer = upgradeCheck();
        server.store.latestVersion = 0;
        assertTrue(offer.bUpgrade);
        assertEquals("271", offer.lastVesionNum);
    }

    @Test
    public void reconnectsAfterTheServerDropsTheConnection() throws Exception {
        upgradeCheck(); // a round trip: the server has taken the connection in before it drops it
        server.socket.dropConnections();
        assertEquals("Network is broken!!!", next(2).obj);
        assertEquals(14, client.getState());
        client.connect();
        next(1);
        assertTrue(client.isConnected());
        assertFalse(upgradeCheck().bUpgrade);
    }

    @Test
    public void sendsAHeartbeatWhenItHasWrittenNothingFor15Seconds() throws Exception {
        server.socket.received.clear();
        Integer command;
        do {
            command = server.socket.received.poll(20, TimeUnit.SECONDS);
            assertNotNull("no heartbeat", command);
        } while (command != 261);
        assertTrue(client.isConnected());
    }
}
