package com.huawei.mcs.cloud.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.chinamobile.mcloud.sdk.backup.activity.NewCloudBackupActivity;
import com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivityTest;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.factory.MsgOperationFactory;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import standin.mcs.McsMessages;
import standin.mcs.McsStandIn;

/** SMS backup, the cloud's threads and messages, their count and delete, through MsgOperationFactory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageOperationTest {
    private static final McsStandIn cloud = new McsStandIn();
    private static String url;
    private McsEvent last;
    private MsgNode[] nodes;
    private int[] counts;

    /** The device's SMS store (content://sms), as the system's provider keeps it. */
    public static class SmsStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                    + " read INTEGER, type INTEGER, body TEXT, locked INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = cloud.start();
        }
        McsContextHolder.init(RuntimeEnvironment.getApplication());
        McsConfig.setString("addr_rif", url);
        McsConfig.setString("addr_rif_https", url);
        McsConfig.setString("user_account", "13800000000");
        McsConfig.setString("user_token", "tok");
        cloud.messages.messages.clear();
        Robolectric.buildContentProvider(SmsStore.class).create("sms");
        sms(1, "13900000001", 1_700_000_000_000L, 1, "hello");
        sms(1, "13900000001", 1_700_000_060_000L, 2, "hi back");
        sms(2, "13900000002", 1_700_000_120_000L, 1, "meeting at 3");
    }

    private static void sms(int thread, String address, long date, int type, String body) {
        ContentValues v = new ContentValues();
        v.put("thread_id", thread);
        v.put("address", address);
        v.put("date", date);
        v.put("read", 1);
        v.put("type", type);
        v.put("body", body);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), v);
    }

    /** Runs the operation to its end (success or error) and keeps what the last call-back carried. */
    private McsEvent run(McsOperation operation, List<MsgNode> collected) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        callback.latch = done;
        callback.collected = collected;
        operation.exec();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The operation marks itself done after its last call-back; the next one may start only then.
        for (int i = 0; i < 2000 && operation.status == McsStatus.running; i++) { // 20 s, as a loaded machine needs
            Thread.sleep(10);
        }
        return last;
    }

    private final Waiter callback = new Waiter();

    private class Waiter implements MsgCallback {
        CountDownLatch latch;
        List<MsgNode> collected;

        @Override
        public int msgCallback(Object caller, McsOperation operation, McsEvent event,
                com.huawei.mcs.base.constant.BatchInfo info, MsgNode[] msgNodes) {
            if (event == McsEvent.success || event == McsEvent.error) {
                last = event;
                nodes = msgNodes;
                counts = info == null ? null : info.ids;
                if (collected != null && msgNodes != null) {
                    for (MsgNode n : msgNodes) {
                        collected.add(n);
                    }
                }
                latch.countDown();
            }
            return 0;
        }
    }

    @Test
    public void backupListCountAndDeleteCloudMessages() throws Exception {
        assertEquals(McsEvent.success, run(MsgOperationFactory.createNodesOperation(this, null, null, callback), null));
        assertEquals(3, cloud.messages.messages.size());
        assertEquals("hi back", cloud.messages.messages.get(1).title);
        assertEquals("13900000001", cloud.messages.messages.get(1).receiver);

        List<MsgNode> threads = new ArrayList<>();
        assertEquals(McsEvent.success, run(MsgOperationFactory.createListOperation(this, 1, 0, callback), threads));
        assertEquals(2, threads.size());
        assertEquals("13900000001", threads.get(0).receiver);
        assertEquals(2, threads.get(0).startIndex);
        assertEquals("hi back", threads.get(0).content);

        List<MsgNode> thread = new ArrayList<>();
        assertEquals(McsEvent.success, run(MsgOperationFactory.createSortedListOperation(this, 1, 0,
                MsgNode.Order.date, "13900000001", callback), thread));
        assertEquals(2, thread.size());
        assertEquals("hello", thread.get(0).content);
        assertEquals(MsgNode.BoxType.inbox, thread.get(0).boxType);
        assertEquals(MsgNode.BoxType.outbox, thread.get(1).boxType);

        assertEquals(McsEvent.success, run(MsgOperationFactory.createOperation(this, callback, 0), null));
        assertEquals(3, counts[0]);

        assertEquals(McsEvent.success, run(MsgOperationFactory.createFlaggedNodesOperation(this,
                thread.toArray(new MsgNode[0]), null, true, callback), null));
        assertEquals(1, cloud.messages.messages.size());
        assertEquals("meeting at 3", cloud.messages.messages.get(0).title);
    }

    @Test
    public void deletingByBoxEmptiesTheBoxesOfTheLoggedInAccountOnly() throws Exception {
        CloudServer server = CloudSdkMainActivityTest.cloudLoginOnWifi(url, "13800000051");
        cloud.messages.userIds = server::userId; // the message store and the sign-in are one cloud
        Robolectric.buildActivity(NewCloudBackupActivity.class, CloudHomeTiles.tap("手机备份")).setup(); // the hub hands the account to the MCS layer
        assertEquals(McsEvent.success, run(MsgOperationFactory.createNodesOperation(this, null, null, callback), null));
        McsMessages.Msg others = new McsMessages.Msg(); // a message of another account, in the same boxes
        others.account = "13800000052";
        others.id = "msg-others";
        others.sender = others.receiver = others.time = others.title = "";
        others.box = "2";
        cloud.messages.messages.add(others);

        assertEquals(McsEvent.success, run(MsgOperationFactory.createFlaggedNodesOperation(this, null, null, true, callback), null)); // no nodes: by box
        assertEquals(List.of(others), cloud.messages.messages);
        server.stop();
    }

    @Test
    public void aSecondBackupAddsNoDuplicatesAndEncodedTextComesBackAsSent() throws Exception {
        sms(3, "13900000003", 1_700_000_180_000L, 1, "smile \uD83D\uDE00");
        run(MsgOperationFactory.createNodesOperation(this, null, null, callback), null);
        assertEquals(4, cloud.messages.messages.size());
        assertEquals(4, cloud.messages.messages.get(3).titleType);

        assertEquals(McsEvent.success, run(MsgOperationFactory.createNodesOperation(this, null, null, callback), null));
        assertEquals(4, cloud.messages.messages.size());

        List<MsgNode> thread = new ArrayList<>();
        run(MsgOperationFactory.createSortedListOperation(this, 1, 0, MsgNode.Order.date, "13900000003", callback), thread);
        assertEquals("smile \uD83D\uDE00", thread.get(0).content);
    }

    @Test
    public void aSenderNamedInAccentedLettersReachesTheCloudAsItIs() throws Exception {
        sms(3, "Café", 1_700_000_180_000L, 1, "bonjour");
        assertEquals(McsEvent.success, run(MsgOperationFactory.createNodesOperation(this, null, null, callback), null));
        assertEquals("Café", cloud.messages.messages.get(3).sender);
    }

    @Test
    public void deletingMessagesTheCloudDoesNotHoldIsAnError() throws Exception {
        MsgNode gone = new MsgNode();
        gone.msgId = "msg-unknown";
        assertEquals(McsEvent.error, run(MsgOperationFactory.createFlaggedNodesOperation(this,
                new MsgNode[] {gone}, null, true, callback), null));
    }

    @Test
    public void restoreWritesTheCloudsMessagesBackToTheDevice() throws Exception {
        run(MsgOperationFactory.createNodesOperation(this, null, null, callback), null);
        Uri smsUri = Uri.parse("content://sms/");
        RuntimeEnvironment.getApplication().getContentResolver().delete(smsUri, null, null);

        assertEquals(McsEvent.success, run(MsgOperationFactory.createGroupNodesOperation(this, null, null, callback), null));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(smsUri, null, null, null, "date")) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("hello", c.getString(c.getColumnIndex("body")));
            assertEquals(1, c.getInt(c.getColumnIndex("type")));
            assertEquals(1_700_000_000_000L, c.getLong(c.getColumnIndex("date")));
            c.moveToNext();
            assertEquals(2, c.getInt(c.getColumnIndex("type")));
            assertEquals("13900000001", c.getString(c.getColumnIndex("address")));
        }
    }
}
