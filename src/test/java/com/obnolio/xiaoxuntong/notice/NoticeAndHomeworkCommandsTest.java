package com.obnolio.xiaoxuntong.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.DoHomeworkReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkRes;
import com.obnolio.microschool.protobuf.homework.HomeworkListReq;
import com.obnolio.microschool.protobuf.homework.HomeworkListRes;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkReq;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkReq;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkRes;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.UserLoginProtocol;
import com.obnolio.microschool.protocol.notice.NoticeDetailProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageProtocol;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.net.HomeworkPacket;
import com.obnolio.xiaoxuntong.net.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.ByteString;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * Notices and homework between a teacher's and a parent's connection, over the app's socket client
 * and its protocol classes, against the school stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoticeAndHomeworkCommandsTest {

    /** One logged-in connection and the frames it receives. */
    private static final class Side {
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        final HandlerThread thread = new HandlerThread("side");
        final CountDownLatch connected = new CountDownLatch(1);
        NetClient client;
        long xxtId;

        byte[] next(int command) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 30000;
            while (true) {
                byte[] frame = frames.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                assertNotNull("no frame " + command, frame);
                if ((((frame[0] & 0xff) << 8) | (frame[1] & 0xff)) == command) {
                    return frame;
                }
            }
        }

        <T extends AbstractProtocol> T ask(AbstractProtocol request, int replyCommand, T reply) throws InterruptedException {
            client.sendData(request.clientPack());
            reply.clientUnpack(next(replyCommand));
            return reply;
        }

        HomeworkPacket ask(int command, com.squareup.wire.Message body, int replyCommand) throws InterruptedException {
            HomeworkPacket packet = new HomeworkPacket();
            packet.command = (short) command;
            packet.request = body;
            client.sendData(packet.pack());
            HomeworkPacket reply = new HomeworkPacket();
            reply.unpack(next(replyCommand));
            return reply;
        }
    }

    private final SchoolServer server = SchoolServer.shared();
    private Side teacher;
    private Side parent;

    private Side login(byte role) throws Exception {
        SchoolStore.User user = server.store.addUser(String.format("138%08d", System.nanoTime() % 100000000L), "pw", "user", role);
        Side side = new Side();
        side.xxtId = Long.parseLong(server.store.addIdentity(user, "school", "ec").xxtUserId);
        side.thread.start();
        side.client = new NetClient(new Handler(side.thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    side.connected.countDown();
                } else if (msg.what == 4) {
                    side.frames.add((byte[]) msg.obj);
                }
            }
        }, ServerConfig.serverHost, ServerConfig.serverPort);
        side.client.connect();
        assertTrue("not connected", side.connected.await(30, TimeUnit.SECONDS));
        UserLoginProtocol login = new UserLoginProtocol();
        login.command = 4353;
        login.userId = user.userId;
        login.password = "pw";
        login.role = role;
        assertEquals(0, side.ask(login, 4354, new UserLoginProtocol()).errorCode);
        return side;
    }

    @Before
    public void bothLogIn() throws Exception {
        teacher = login((byte) 1);
        parent = login((byte) 2);
    }

    @After
    public void close() {
        for (Side side : new Side[]{teacher, parent}) {
            if (side != null) {
                side.client.shutdown();
                side.thread.quitSafely();
            }
        }
    }

    private SendNoticeMessageProtocol notice(String receivers, long sendAt) {
        SendNoticeMessageProtocol send = new SendNoticeMessageProtocol();
        send.command = 24835;
        send.sender = teacher.xxtId;
        send.senderName = "teacher";
        send.messageType = 1;
        send.contentType = 1;
        send.receiverIDs = receivers;
        send.content = "sports day".getBytes();
        send.isReceipt = 1;
        send.datetime = sendAt;
        return send;
    }

    /** The parent gets the notice pushed, opens it, and the receipt counts it read. */
    @Test
    public void noticeIsPushedToItsReceiverAndReadIsCounted() throws Exception {
        SendNoticeMessageProtocol sent = teacher.ask(notice("{\"members\":[" + parent.xxtId + "]}", 0),
                24836, new SendNoticeMessageProtocol());
        assertEquals(0, sent.errorCode);

        NoticeMessageProtocol pushed = new NoticeMessageProtocol();
        pushed.clientUnpack(parent.next(24839));
        assertEquals(parent.xxtId, pushed.receiverid);
        assertEquals("sports day", new String(pushed.content));

        NoticeDetailProtocol open = new NoticeDetailProtocol();
        open.command = 24849;
        open.recvMessageID = pushed.receiveMessageID;
        parent.ask(open, 24850, new NoticeDetailProtocol());
        NoticeDetailProtocol receipts = new NoticeDetailProtocol();
        receipts.command = 24849;
        receipts.sendMessageID = sent.sendMsgId;
        receipts = teacher.ask(receipts, 24850, new NoticeDetailProtocol());
        assertEquals(1, receipts.sendedCount);
        assertEquals(1, receipts.readedCount);
    }

    /** A notice sent to 130 receivers comes back to the teacher with its 130 receipts and the counts after them. */
    @Test
    public void noticeToManyReceiversHasAllItsReceipts() throws Exception {
        StringBuilder members = new StringBuilder(String.valueOf(parent.xxtId));
        for (int i = 1; i < 130; i++) {
            members.append(',').append(parent.xxtId + 1000000 + i);
        }
        SendNoticeMessageProtocol sent = teacher.ask(notice("{\"members\":[" + members + "]}", 0),
                24836, new SendNoticeMessageProtocol());
        assertEquals(0, sent.errorCode);
        NoticeDetailProtocol receipts = new NoticeDetailProtocol();
        receipts.command = 24849;
        receipts.sendMessageID = sent.sendMsgId;
        receipts = teacher.ask(receipts, 24850, new NoticeDetailProtocol());
        assertNotNull(receipts.noticeReceipts);
        assertEquals(130, receipts.noticeReceipts.length);
        assertEquals(130, receipts.sendedCount);
    }

    /** Rules: a notice with no receiver, or timed for the past, is refused. */
    @Test
    public void noticeWithoutReceiverOrTimedInThePastIsRefused() throws Exception {
        assertNotEquals(0, teacher.ask(notice("{\"members\":[]}", 0), 24836, new SendNoticeMessageProtocol()).errorCode);
        assertNotEquals(0, teacher.ask(notice("{\"members\":[" + parent.xxtId + "]}", System.currentTimeMillis() - 60000),
                24836, new SendNoticeMessageProtocol()).errorCode);
    }

    /** Publish, the parent's list, a submission, and the teacher's grade read back by the parent. */
    @Test
    public void homeworkIsPublishedSubmittedAndRated() throws Exception {
        PublishHomeworkRes published = (PublishHomeworkRes) teacher.ask(24869, new PublishHomeworkReq.Builder()
                .sender(teacher.xxtId).senderName("teacher").homeworkType(3).contentType(1)
                .receiverIDs("{\"members\":[" + parent.xxtId + "]}").receiverName("class").memberType(1)
                .content(ByteString.encodeUtf8("read page 3")).build(), 24870).response;
        assertEquals(0, (int) published.errorCode.code);

        HomeworkListRes list = (HomeworkListRes) parent.ask(24871, new HomeworkListReq.Builder()
                .xxtid(parent.xxtId).type(2).msgId(0L).mode(1).count(10).build(), 24872).response;
        assertEquals(published.sendMsgId, list.homeworks.get(0).homeworkID);

        DoHomeworkRes done = (DoHomeworkRes) parent.ask(24881, new DoHomeworkReq.Builder()
                .homeworkID(published.sendMsgId).sender(parent.xxtId).senderName("parent").contentType(1)
                .content(ByteString.encodeUtf8("done")).doHomeworkId(0L).build(), 24882).response;
        RemarkHomeworkReq.Builder remark = new RemarkHomeworkReq.Builder().doHomeworkID(done.doHomeworkID)
                .sender(teacher.xxtId).senderName("teacher").contentType(1).content(ByteString.encodeUtf8("good")).remarkHomeworkId(0L);
        assertNotEquals(0, (int) ((RemarkHomeworkRes) teacher.ask(24885, remark.grade(6).build(), 24886).response).errorCode.code);
        assertEquals(0, (int) ((RemarkHomeworkRes) teacher.ask(24885, remark.grade(4).build(), 24886).response).errorCode.code);

        DoHomeworkDetailRes detail = (DoHomeworkDetailRes) parent.ask(24883, new DoHomeworkDetailReq.Builder()
                .doHomeworkID(done.doHomeworkID).build(), 24884).response;
        assertTrue(detail.remarkHomework != null);
        assertEquals(4, (int) detail.remarkHomework.grade);
    }
}
