package standin.school;

import com.obnolio.microschool.protobuf.ProtocolUtils;
import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.obnolio.microschool.protobuf.homework.DoHomeworkBean;
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.DoHomeworkReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkRes;
import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailReq;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.HomeworkListReq;
import com.obnolio.microschool.protobuf.homework.HomeworkListRes;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkReq;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkBean;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkReq;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkRes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.ByteString;

/**
 * Stand-in for the school server's homework commands over protobuf (Wire 1.x): publish 24869,
 * list 24871, detail 24873, submit 24881, submission detail 24883 and remark 24885, each answered
 * with the matching response under the request's serial number. Homework, its receivers and
 * readers, submissions and remarks live in memory. The school stand-in hands it the request frames
 * with the sender's xxtId; receivers of the JSON's classes and groups come from its Directory.
 */
public class HomeworkDesk {

    private static final class Homework {
        long id;
        long sender;
        PublishHomeworkReq request;
        long created = System.currentTimeMillis();
        final Set<Long> receivers = new HashSet<>();
        final Set<Long> readers = new HashSet<>();
        final List<Long> submissions = new ArrayList<>();
    }

    private static final class Submission {
        long id;
        long homeworkId;
        DoHomeworkReq request;
        long created = System.currentTimeMillis();
        RemarkHomeworkBean remark;
    }

    private final NoticeDesk.Directory directory;
    private final java.util.function.LongFunction<String> names;
    private final Map<Long, Homework> homeworks = new HashMap<>();
    private final Map<Long, Submission> submissions = new HashMap<>();
    private long nextId = 1;

    public HomeworkDesk(NoticeDesk.Directory directory, java.util.function.LongFunction<String> names) {
        this.directory = directory;
        this.names = names;
    }

    public static boolean handles(short command) {
        return command == 24869 || command == 24871 || command == 24873 || command == 24881
                || command == 24883 || command == 24885;
    }

    /** The reply frame to one request frame (command, version, serial, length, body) from xxtId. */
    public synchronized byte[] handle(long xxtId, byte[] frame) {
        ByteBuffer header = ByteBuffer.wrap(frame);
        short command = header.getShort();
        header.getDouble();
        int serial = header.getInt();
        switch (command) {
            case 24869:
                return ProtocolUtils.Pack((short) 24870, serial, publish(xxtId, ProtocolUtils.Unpack(frame, PublishHomeworkReq.class)));
            case 24871:
                return ProtocolUtils.Pack((short) 24872, serial, list(xxtId, ProtocolUtils.Unpack(frame, HomeworkListReq.class)));
            case 24873:
                return ProtocolUtils.Pack((short) 24880, serial, detail(xxtId, ProtocolUtils.Unpack(frame, HomeworkDetailReq.class)));
            case 24881:
                return ProtocolUtils.Pack((short) 24882, serial, submit(ProtocolUtils.Unpack(frame, DoHomeworkReq.class)));
            case 24883:
                return ProtocolUtils.Pack((short) 24884, serial, submission(ProtocolUtils.Unpack(frame, DoHomeworkDetailReq.class)));
            case 24885:
                return ProtocolUtils.Pack((short) 24886, serial, remark(ProtocolUtils.Unpack(frame, RemarkHomeworkReq.class)));
            default:
                throw new IllegalArgumentException("not a homework command: " + command);
        }
    }

    private static ErrorCode ok() {
        return new ErrorCode.Builder().code(0).msg("").build();
    }

    private static ErrorCode error(String why) {
        return new ErrorCode.Builder().code(1).msg(why).build();
    }

    private PublishHomeworkRes publish(long xxtId, PublishHomeworkReq req) {
        Set<Long> receivers = NoticeDesk.receiversOf(req.receiverIDs, directory);
        if (receivers.isEmpty()) {
            return new PublishHomeworkRes.Builder().errorCode(error("no receiver")).sendMsgId(0L).build();
        }
        Homework homework = new Homework();
        homework.id = NoticeDesk.nextMessageId();
        homework.sender = xxtId;
        homework.request = req;
        homework.receivers.addAll(receivers);
        homeworks.put(homework.id, homework);
        return new PublishHomeworkRes.Builder().errorCode(ok()).sendMsgId(homework.id).build();
    }

    private HomeworkBean bean(Homework homework, long reader) {
        PublishHomeworkReq req = homework.request;
        return new HomeworkBean.Builder()
                .homeworkID(homework.id)
                .homeworkType(req.homeworkType == null ? 0 : req.homeworkType)
                .senderName(req.senderName == null ? "" : req.senderName)
                .receiverName(req.receiverName == null ? "" : req.receiverName)
                .createtime(homework.created)
                .contentType(req.contentType == null ? 0 : req.contentType)
                .content(req.content == null ? ByteString.EMPTY : req.content)
                .thumbImages(req.thumbImages)
                .voice(req.voice)
                .voiceLength(req.voiceLength)
                .receiversCount((long) homework.receivers.size())
                .isReceipt(req.isReceipt)
                .sendedCount(homework.receivers.size())
                .readedCount(homework.readers.size())
                .isRead(homework.readers.contains(reader) ? 1 : 0)
                .build();
    }

    /** Type 1 lists what the user published, type 2 what the user received; newest first. */
    private HomeworkListRes list(long xxtId, HomeworkListReq req) {
        List<Homework> mine = new ArrayList<>();
        int unread = 0;
        for (Homework homework : homeworks.values()) {
            boolean published = homework.sender == xxtId;
            boolean got = homework.receivers.contains(xxtId);
            if (req.type != null && req.type == 1 ? published : got) {
                mine.add(homework);
                if (got && !homework.readers.contains(xxtId)) {
                    unread++;
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.id, a.id));
        int count = req.count == null ? 10 : req.count;
        long before = req.mode != null && req.mode == 2 && req.msgId != null ? req.msgId : 0;
        List<HomeworkBean> page = new ArrayList<>();
        for (Homework homework : mine) {
            if (page.size() >= count) {
                break;
            }
            if (before > 0 && homework.id >= before) {
                continue;
            }
            page.add(bean(homework, xxtId));
        }
        return new HomeworkListRes.Builder().errorCode(ok()).noReadNum(unread).homeworks(page).build();
    }

    private DoHomeworkBean submissionBean(Submission submission) {
        DoHomeworkReq req = submission.request;
        return new DoHomeworkBean.Builder()
                .doHomeworkID(submission.id)
                .senderName(req.senderName == null ? "" : req.senderName)
                .grade(submission.remark == null ? 0 : submission.remark.grade)
                .createtime(submission.created)
                .content(req.content == null ? ByteString.EMPTY : req.content)
                .thumbImages(req.thumbImages)
                .voice(req.voice)
                .voiceLength(req.voiceLength)
                .contentType(req.contentType == null ? 0 : req.contentType)
                .sender(req.sender == null ? 0L : req.sender)
                .build();
    }

    /** Opening a received homework marks it read for that receiver. */
    private HomeworkDetailRes detail(long xxtId, HomeworkDetailReq req) {
        Homework homework = req.homeworkID == null ? null : homeworks.get(req.homeworkID);
        if (homework == null) {
            return new HomeworkDetailRes.Builder().errorCode(error("no such homework"))
                    .homework(emptyBean()).doHomeworkID(0L).build();
        }
        if (homework.receivers.contains(xxtId)) {
            homework.readers.add(xxtId);
        }
        List<DoHomeworkBean> done = new ArrayList<>();
        long mine = 0;
        for (long id : homework.submissions) {
            Submission submission = submissions.get(id);
            done.add(submissionBean(submission));
            if (submission.request.sender != null && submission.request.sender == xxtId) {
                mine = id;
            }
        }
        return new HomeworkDetailRes.Builder().errorCode(ok()).homework(bean(homework, xxtId))
                .doHomeworks(done).doHomeworkID(mine).build();
    }

    private static HomeworkBean emptyBean() {
        return new HomeworkBean.Builder().homeworkID(0L).homeworkType(0).senderName("").receiverName("")
                .createtime(0L).contentType(0).content(ByteString.EMPTY).receiversCount(0L).build();
    }

    /** A submission names a homework that exists, sent by one of its receivers; a doHomeworkId of an earlier one replaces it. */
    private DoHomeworkRes submit(DoHomeworkReq req) {
        Homework homework = req.homeworkID == null ? null : homeworks.get(req.homeworkID);
        if (homework == null) {
            return new DoHomeworkRes.Builder().errorCode(error("no such homework")).doHomeworkID(0L).build();
        }
        if (!homework.receivers.contains(req.sender)) {
            return new DoHomeworkRes.Builder().errorCode(error("not a receiver: " + req.sender)).doHomeworkID(0L).build();
        }
        Submission submission = req.doHomeworkId != null ? submissions.get(req.doHomeworkId) : null;
        if (submission == null) {
            submission = new Submission();
            submission.id = nextId++;
            submission.homeworkId = homework.id;
            submissions.put(submission.id, submission);
            homework.submissions.add(submission.id);
        }
        submission.request = req;
        submission.created = System.currentTimeMillis();
        return new DoHomeworkRes.Builder().errorCode(ok()).doHomeworkID(submission.id).build();
    }

    private DoHomeworkDetailRes submission(DoHomeworkDetailReq req) {
        Submission submission = req.doHomeworkID == null ? null : submissions.get(req.doHomeworkID);
        if (submission == null) {
            return new DoHomeworkDetailRes.Builder().errorCode(error("no such submission"))
                    .doHomework(new DoHomeworkBean.Builder().doHomeworkID(0L).senderName("").grade(0)
                            .createtime(0L).content(ByteString.EMPTY).contentType(0).sender(0L).build())
                    .build();
        }
        return new DoHomeworkDetailRes.Builder().errorCode(ok()).doHomework(submissionBean(submission))
                .remarkHomework(submission.remark).build();
    }

    /** A teacher's remark and grade (0 to 5 stars) on a submission. */
    private RemarkHomeworkRes remark(RemarkHomeworkReq req) {
        Submission submission = req.doHomeworkID == null ? null : submissions.get(req.doHomeworkID);
        if (submission == null) {
            return new RemarkHomeworkRes.Builder().errorCode(error("no such submission")).remarkHomeworkID(0L).build();
        }
        int grade = req.grade == null ? 0 : req.grade;
        if (grade < 0 || grade > 5) {
            return new RemarkHomeworkRes.Builder().errorCode(error("grade out of range")).remarkHomeworkID(0L).build();
        }
        long id = submission.remark != null ? submission.remark.remarkHomeworkID : nextId++;
        submission.remark = new RemarkHomeworkBean.Builder()
                .remarkHomeworkID(id)
                .sender(req.sender == null ? 0L : req.sender)
                .senderName(req.senderName == null ? "" : req.senderName)
                .grade(grade)
                .createtime(System.currentTimeMillis())
                .content(req.content)
                .thumbImages(req.thumbImages)
                .voice(req.voice)
                .voiceLength(req.voiceLength)
                .avatarurl(req.avatarurl)
                .contentType(req.contentType == null ? 0 : req.contentType)
                .build();
        return new RemarkHomeworkRes.Builder().errorCode(ok()).remarkHomeworkID(id).build();
    }

    /** The arrived/read receipts of a homework, as the receipt screen reads them over HTTP; null for an id that is no homework. */
    public synchronized Map<String, Object> receipts(long id) {
        Homework homework = homeworks.get(id);
        if (homework == null) {
            return null;
        }
        Map<Long, Boolean> read = new HashMap<>();
        for (long receiver : homework.receivers) {
            read.put(receiver, homework.readers.contains(receiver));
        }
        return NoticeDesk.receipts(id, read, names);
    }
}
