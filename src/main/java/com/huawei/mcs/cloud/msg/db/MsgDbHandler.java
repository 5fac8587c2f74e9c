package com.huawei.mcs.cloud.msg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.msg.model.Attachment;
import com.huawei.mcs.cloud.msg.model.MsgContent;
import com.huawei.mcs.cloud.msg.model.UniMsg;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.node.MsgNode.BoxType;
import com.huawei.mcs.cloud.msg.node.MsgNode.MsgType;
import com.huawei.mcs.cloud.msg.operation.DefaultSmsResetter;
import com.huawei.mcs.cloud.msg.store.db.pdu.MmsException;
import com.huawei.mcs.cloud.msg.store.db.pdu.MmsProvider;
import com.huawei.mcs.cloud.msg.store.db.pdu.Pdu;
import com.huawei.mcs.cloud.msg.store.db.pdu.PduComposer;
import com.huawei.mcs.cloud.msg.store.db.pdu.PduParser;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MsgDbHandler {
    private static final String TAG = "DBHandler";
    /**
     * Created lazily by getInstance. The public constructor still allows separate handlers, each
     * with its own formatter.
     */
    private static MsgDbHandler instance = null;
    /**
     * Conversation table queried by thread _id to read the space-separated recipient_ids of a
     * thread.
     */
    private static final Uri conversationsUri = Uri.parse("content://mms-sms/conversations?simple=true");
    /**
     * Maps the ids found in recipient_ids to address strings.
     */
    private static final Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");
    private Context context;
    /**
     * Converts between epoch values and 14-digit yyyyMMddHHmmss strings in GMT+8. It formats
     * MsgNode.time and parses UniMsg or MsgNode times back for inserts and updates, and every
     * method of the handler shares this one instance.
     */
    private SimpleDateFormat dateFormat;

    public MsgDbHandler(Context context) {
        this.context = context;
        this.dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * Only 1 counts as set, and 0, 2 or any other value yields 0, so saveMms2Db always passes the
     * read state as 0 or 1.
     */
    private int toFlag(int isFlag) {
        return isFlag == 1 ? 1 : 0;
    }

    /**
     * Maps a box type to the SMS provider's type column: inbox is 1, outbox 2 and draft 3, and any
     * other value is logged and written as 0. This is the inverse of setMsgBoxType.
     */
    private int getMsgDbType(MsgNode.BoxType type) {
        int int_type = 0;
        switch (type) {
            case inbox:
                int_type = 1;
                break;
            case outbox:
                int_type = 2;
                break;
            case draft:
                int_type = 3;
                break;
            default:
                LogUtil2.error(TAG, "DBHandler getMsgDBType is error.");
        }
        return int_type;
    }

    /**
     * Fills node from the current row of an SMS cursor and returns 0. It returns -1 when no
     * address can be found, which makes loadSms and getMsgNodes drop the row.
     */
    private int wrapSms(MsgNode node, Cursor cursor) {
        String sender = cursor.getString(cursor.getColumnIndex("address"));
        // A row without its own address falls back to the thread's recipients, joined by ';'.
        if (TextUtils.isEmpty(sender)) {
            sender = getThreadAddresses((long) cursor.getInt(cursor.getColumnIndex("thread_id")));
        }
        if (TextUtils.isEmpty(sender)) {
            LogUtil2.error(TAG, "DBHandler wrapSms error by address is null");
            return -1;
        }
        try {
            // ASCII-only text is not counted as likely UTF-8, so it also takes this path, and it
            // survives the ISO-8859-1 round trip unchanged. The repair turns each char into one
            // byte and decodes those bytes as UTF-8. Characters beyond ISO-8859-1 make the encoder
            // throw, and the catch keeps the address as read.
            if (!isLikelyUtf8(sender.getBytes()) || startsWithPrefix(sender.getBytes())) {
                sender = StandardCharsets.UTF_8.newDecoder().decode(StandardCharsets.ISO_8859_1.newEncoder().encode(CharBuffer.wrap(sender))).toString();
            }
        } catch (CharacterCodingException e) {
            LogUtil2.error(TAG, "DBHandler wrapSms read sms address failed." + e);
        }
        node.msgId = Long.toString(cursor.getLong(cursor.getColumnIndex("_id")));
        Calendar timeD = Calendar.getInstance();
        // The SMS date column holds milliseconds, unlike MMS rows, where wrapMms multiplies
        // seconds by 1000.
        timeD.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
        node.time = this.dateFormat.format(timeD.getTime());
        boolean isRead = true;
        if (cursor.getInt(cursor.getColumnIndex("read")) != 1) {
            isRead = false;
        }
        node.isRead = isRead;
        // The box type must be set before setSingleAddress, which reads it to decide which side
        // the address belongs to.
        setMsgBoxType(node, cursor.getInt(cursor.getColumnIndex("type")));
        setSingleAddress(node, sender);
        node.content = cursor.getString(cursor.getColumnIndex("body"));
        node.msgType = MsgNode.MsgType.sms;
        // The locked column is carried in size, and saveSms2Db writes it back to locked.
        node.size = cursor.getInt(cursor.getColumnIndex("locked"));
        return 0;
    }

    private int boolToFlag(boolean isFlag) {
        return isFlag ? 1 : 0;
    }

    /**
     * Both the method-level lock and the class-level lock guard the lazy creation, so the shared
     * instance is assigned once, using the context from McsContextHolder.
     */
    public static synchronized MsgDbHandler getInstance() {
        MsgDbHandler msgDbHandler;
        synchronized (MsgDbHandler.class) {
            if (instance == null) {
                instance = new MsgDbHandler(McsContextHolder.getContext());
            }
            msgDbHandler = instance;
        }
        return msgDbHandler;
    }

    // Resolves the recipient ids of a thread to their addresses, joined by ';'.
    private String getThreadAddresses(long threadId) {
        // Returns an empty string when the thread has no recipient ids or the value ends with
        // "null".
        StringBuilder receiver = new StringBuilder();
        String recipientIds = getRecipientIds(threadId);
        if (TextUtils.isEmpty(recipientIds) || recipientIds.endsWith("null")) {
            return receiver.toString();
        }
        // Turns recipient ids such as "3 7" into the selection "_id in (3,7)".
        String[] idArr = recipientIds.split(" ");
        StringBuilder selectionSb = new StringBuilder();
        for (int i = 0; i < idArr.length; i++) {
            selectionSb.append(i == 0 ? "" : ",").append(idArr[i]);
        }
        Cursor addresses = this.context.getContentResolver().query(canonicalAddressesUri, null, "_id in (" + selectionSb + ")", null, null);
        if (addresses != null) {
            while (addresses.moveToNext()) {
                int address_index = addresses.getColumnIndex("address");
                // The separator is skipped only while the builder is still empty, so two rows give
                // "a;b".
                receiver.append(receiver.toString().equalsIgnoreCase("") ? "" : ";").append(addresses.getString(address_index));
            }
            addresses.close();
        }
        return receiver.toString();
    }

    // Keeps whole characters while their encoded length stays within byteLength.
    private String truncateToBytes(String textMsg, int byteLength) {
        // Each char is measured alone with the platform charset, and the loop stops at the first
        // char that would exceed the limit. For "ab中" with a limit of 4, the running counts are 1,
        // 2 and 5, so "ab" is returned.
        StringBuffer UnicodeStr = new StringBuffer();
        char[] c = textMsg.toCharArray();
        int sum = 0;
        for (int i = 0; i < c.length; i++) {
            sum += String.valueOf(c[i]).getBytes().length;
            if (byteLength < sum) {
                break;
            }
            UnicodeStr.append(c[i]);
        }
        return UnicodeStr.toString();
    }

    // Text containing characters outside the valid XML range is stored encoded (encoding flag 4).
    private void setTtlContent(UniMsg msg, String data) {
        // A null text leaves title and titleType unchanged.
        if (data == null) {
            LogUtil2.debug(TAG, "addUniMsgTTL data is null");
            return;
        }
        String ttl = data;
        boolean isUCode = false;
        char[] splitChars = data.toCharArray();
        int length = splitChars.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            char ch = splitChars[i];
            // The accepted chars are 0x20 to 0xD7FF, tab, newline, carriage return and 0xE000 to
            // 0xFFFD. Any surrogate char, and so any character outside the Basic Multilingual
            // Plane, or any other control char ends the scan and marks the text for encoding.
            if ((ch >= ' ' && ch <= 55295) || (ch == '\t' || ch == '\n' || ch == '\r') || (ch >= 57344 && ch <= 65533)) {
                i++;
            } else {
                isUCode = true;
                break;
            }
        }
        byte[] bytes = ttl.getBytes(StandardCharsets.UTF_8);
        if (isUCode) {
            // The encoded branch caps the raw text at 3000 bytes, which Base64 grows by four
            // thirds to about 4000 characters. The plain branch caps at 4000 bytes.
            if (bytes != null && bytes.length > 3000) {
                ttl = truncateToBytes(ttl, 3000);
            }
            msg.titleType = 4;
            LogUtil2.debug(TAG, "addUniMsgTTL ,ttl has error char: " + ttl);
            // Flag 2 is Base64.NO_WRAP, so the result has no line breaks. decodeText reverses it
            // with the same flag, and getUniMsgContent and saveMms2Db call decodeText when
            // titleType is 4.
            ttl = android.util.Base64.encodeToString(ttl.getBytes(StandardCharsets.UTF_8), 2);
        } else {
            msg.titleType = 0;
            if (bytes != null && bytes.length > 4000) {
                ttl = truncateToBytes(ttl, 4000);
            }
        }
        msg.title = ttl;
    }

    /**
     * Codes 1, 2 and 3 map to inbox, outbox and draft. Any other code leaves the node as draft,
     * because of the assignment made before the switch.
     */
    private void setMsgBoxType(MsgNode node, int boxCode) {
        node.boxType = MsgNode.BoxType.draft;
        BoxType boxType;
        switch (boxCode) {
            case 1:
                boxType = BoxType.inbox;
                break;
            case 2:
                boxType = BoxType.outbox;
                break;
            case 3:
                boxType = BoxType.draft;
                break;
            default:
                return;
        }
        node.boxType = boxType;
    }

    /**
     * Reads the MMS addr rows of one message and sets node.sender and node.receiver, usually with
     * the user_account setting on one side. Each UploadRange holds one row: uploadId is the
     * address, offset is the type column and length is the charset. node.boxType must already be
     * set.
     */
    private void setMsgNodeAddress(MsgNode node, long mms_id, long thread_id) {
        List<UploadRange> addr_list = new ArrayList();
        Cursor cursor = this.context.getContentResolver().query(Uri.parse("content://mms/" + mms_id + "/addr"), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UploadRange addr = new UploadRange();
                // Addresses are trimmed and repaired the same way as SMS addresses in wrapSms.
                if (!cursor.isNull(cursor.getColumnIndex("address"))) {
                    addr.uploadId = cursor.getString(cursor.getColumnIndex("address")).trim();
                    try {
                        if (!isLikelyUtf8(addr.uploadId.getBytes()) || startsWithPrefix(addr.uploadId.getBytes())) {
                            addr.uploadId = StandardCharsets.UTF_8.newDecoder().decode(StandardCharsets.ISO_8859_1.newEncoder().encode(CharBuffer.wrap(addr.uploadId))).toString();
                        }
                    } catch (CharacterCodingException e) {
                        LogUtil2.error(TAG, "DBHandler wrapMms read sms address failed." + e);
                    }
                }
                if (!cursor.isNull(cursor.getColumnIndex("type"))) {
                    addr.offset = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("charset"))) {
                    addr.length = cursor.getInt(cursor.getColumnIndex("charset"));
                }
                addr_list.add(addr);
                cursor.moveToNext();
            }
            cursor.close();
        }
        int i;
        // With more than two addr rows, the receiver is the thread's ';'-joined addresses and the
        // sender is the user account. The method then returns before the unknown fallback below,
        // so an empty thread lookup leaves the receiver as an empty string.
        if (addr_list.size() > 2) {
            String address = getThreadAddresses(thread_id);
            if (StringUtils.isEmpty(address)) {
                LogUtil2.error(TAG, "DBHandler setMsgNodeAddress error by receiver is null");
                address = "";
            }
            node.receiver = address;
            node.sender = McsConfig.getString("user_account");
            return;
        } else {
            String joinedAddress = "";
            UploadRange[] addressRanges = addr_list.toArray(new UploadRange[addr_list.size()]);
            for (i = 0; i < addressRanges.length; i++) {
                String textAddr = addressRanges[i].uploadId;
                // The placeholder token counts as an empty address in the joined text.
                if ("insert-address-token".equals(textAddr)) {
                    textAddr = "";
                }
                if (i == 0) {
                    joinedAddress = textAddr;
                } else if (i < addressRanges.length - 1) {
                    joinedAddress = joinedAddress + textAddr + "\n";
                } else {
                    joinedAddress = joinedAddress + textAddr;
                }
                // A type 137 row decides alone and ends the loop. On inbox rows its address is the
                // sender, and on outbox and draft rows it is the receiver, with the user account
                // on the other side. If the row holds the placeholder token, the next row's
                // address is used instead, or null when it is the last row.
                if (addressRanges[i].offset.intValue() == 137) {
                    String tempAdr = null;
                    if (i + 1 < addressRanges.length) {
                        tempAdr = stripSpaces(addressRanges[i + 1].uploadId);
                    }
                    if (node.boxType != BoxType.outbox && node.boxType != BoxType.draft) {
                        node.sender = !addressRanges[i].uploadId.equals("insert-address-token") ? stripSpaces(addressRanges[i].uploadId) : tempAdr;
                        node.receiver = McsConfig.getString("user_account");
                    } else {
                        node.receiver = !addressRanges[i].uploadId.equals("insert-address-token") ? stripSpaces(addressRanges[i].uploadId) : tempAdr;
                        node.sender = McsConfig.getString("user_account");
                    }
                    break;
                } else if (addressRanges[i].offset.intValue() == 151) {
                    if (joinedAddress.startsWith("") || joinedAddress.startsWith("")) {
                        node.sender = stripSpaces(joinedAddress);
                        node.receiver = McsConfig.getString("user_account");
                    } else {
                        node.receiver = stripSpaces(joinedAddress);
                        node.sender = McsConfig.getString("user_account");
                    }
                } else if (addressRanges[i].offset.intValue() == 129 || addressRanges[i].offset.intValue() == 130) {
                    if (joinedAddress.startsWith("") || joinedAddress.startsWith("")) {
                        node.sender = stripSpaces(joinedAddress);
                        node.receiver = McsConfig.getString("user_account");
                    } else {
                        node.receiver = stripSpaces(joinedAddress);
                        node.sender = McsConfig.getString("user_account");
                    }
                }
            }
        }
        // Fallback when either side is still empty. Inbox messages get the user account as
        // receiver and "unknown" for a missing sender. Other boxes get "unknown" for a missing
        // receiver and the user account as sender.
        i = (StringUtils.isEmpty(node.receiver) || StringUtils.isEmpty(node.sender)) ? 1 : 0;
        if (i != 0) {
            LogUtil2.error(TAG, "DBHandler setMsgNodeAddress error by receiver or sender is null");
            if (node.boxType == BoxType.inbox) {
                node.receiver = McsConfig.getString("user_account");
                if (StringUtils.isEmpty(node.sender)) {
                    node.sender = "unknown";
                    return;
                }
                return;
            }
            if (StringUtils.isEmpty(node.receiver)) {
                node.receiver = "unknown";
            }
            node.sender = McsConfig.getString("user_account");
        }
    }

    /**
     * For inbox nodes the address is the sender and the user account is the receiver, and for
     * outbox and draft nodes it is the reverse. node.boxType must be set first.
     */
    private void setSingleAddress(MsgNode node, String adddress) {
        if (node.boxType == BoxType.inbox) {
            node.sender = adddress;
            adddress = McsConfig.getString("user_account");
        } else {
            node.sender = McsConfig.getString("user_account");
        }
        node.receiver = adddress;
    }

    /**
     * Appends the SMS rows of one thread, limited by the draft setting and, when username is not
     * empty, to rows whose locked column equals it. Rows that wrapSms rejects are skipped, and the
     * cursor is closed in finally even if wrapping throws.
     */
    private void loadSms(List<MsgNode> nodeList, String threadId, String username) {
        Cursor cursor;
        if (StringUtils.isEmpty(username)) {
            cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), null, getSmsSelection() + " and thread_id=?", new String[]{threadId}, null);
        } else {
            cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), null, getSmsSelection() + " and thread_id=? and locked=?", new String[]{threadId, username}, null);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        MsgNode node = new MsgNode();
                        if (wrapSms(node, cursor) == 0) {
                            nodeList.add(node);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    // Heuristic: true when nearly all non-ASCII bytes form three-byte UTF-8 sequences.
    private boolean isLikelyUtf8(byte[] input) {
        // ASCII bytes are counted in count. A byte from 0xE0 to 0xEF followed by two bytes from
        // 0x80 to 0xBF adds 3 to nonAscii and is skipped together with them, and every other byte
        // is passed over. The result compares nonAscii with the number of all non-ASCII bytes.
        int i = 0;
        int count = 0;
        int nonAscii = 0;
        int count2 = input.length;
        while (i < count2) {
            if ((input[i] & 127) == input[i]) {
                count++;
                i++;
            } else if (-32 > input[i] || input[i] > -17) {
                i++;
            } else {
                if (i + 2 < count2 && -128 <= input[i + 1] && input[i + 1] <= -65 && -128 <= input[i + 2] && input[i + 2] <= -65) {
                    nonAscii += 3;
                    i += 2;
                }
                i++;
            }
        }
        // Empty or all-ASCII input returns false here, which also avoids dividing by zero below.
        if (count == count2) {
            return false;
        }
        // Two Chinese characters give six bytes, all in three-byte sequences, so highCount is 100
        // and the result is true. Forty sequences plus one stray byte give 12000/121 = 99, which
        // is true. Ten sequences plus one stray byte give 96, but nonAscii is only 30, so the
        // result is false.
        int highCount = (nonAscii * 100) / (count2 - count);
        return highCount > 98 || (highCount > 95 && nonAscii > 30);
    }

    /**
     * Fills node from the current row of an MMS cursor and always returns 0. The box type is set
     * before setMsgNodeAddress because that method reads it.
     */
    private int wrapMms(MsgNode node, Cursor cursor) {
        int nIdx_MsgId = cursor.getColumnIndex("_id");
        int nIdx_ThreadId = cursor.getColumnIndex("thread_id");
        Long msgId = Long.valueOf(cursor.getLong(nIdx_MsgId));
        node.msgId = Long.toString(msgId.longValue());
        Long threadId = Long.valueOf(cursor.getLong(nIdx_ThreadId));
        Calendar timeD = Calendar.getInstance();
        // MMS dates are stored in seconds, so they are scaled to milliseconds before formatting.
        timeD.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")) * 1000L);
        node.time = this.dateFormat.format(timeD.getTime());
        setMsgBoxType(node, cursor.getInt(cursor.getColumnIndex("msg_box")));
        node.msgType = MsgNode.MsgType.mms;
        setMsgNodeAddress(node, msgId.longValue(), threadId.longValue());
        boolean isRead = true;
        if (cursor.getInt(cursor.getColumnIndex("read")) != 1) {
            isRead = false;
        }
        node.isRead = isRead;
        // The subject column becomes the content and gets the same encoding repair. An empty
        // subject leaves node.content unset, and a failed repair keeps the subject as read.
        String content = cursor.getString(cursor.getColumnIndex("sub"));
        try {
            if (!StringUtils.isEmpty(content)) {
                if (!isLikelyUtf8(content.getBytes()) || startsWithPrefix(content.getBytes())) {
                    content = StandardCharsets.UTF_8.newDecoder().decode(StandardCharsets.ISO_8859_1.newEncoder().encode(CharBuffer.wrap(content))).toString();
                }
                node.content = content;
            }
        } catch (CharacterCodingException e) {
            LogUtil2.error(TAG, "DBHandler wrapMms read mms title failed.");
            node.content = content;
        }
        // size carries the locked column, as in wrapSms.
        node.size = cursor.getInt(cursor.getColumnIndex("locked"));
        return 0;
    }

    /**
     * Maps a UniMsg.category string to the box code used by setMsgBoxType and getUriForBox, going
     * by its last character. "1" gives 2, "2" gives 1, "3" gives 3, and empty or anything else
     * gives 4. It inverts getMsgBoxCode, so inbox becomes "2" and then 1 again.
     */
    private int getMsgSuffixCode(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return 4;
        }
        if (suffix.endsWith("1") || "1".equals(suffix)) {
            return 2;
        }
        if (suffix.endsWith("2") || "2".equals(suffix)) {
            return 1;
        }
        if (suffix.endsWith("3") || "3".equals(suffix)) {
            return 3;
        }
        return 4;
    }

    private int boolToInt(boolean isFlag) {
        return isFlag ? 1 : 0;
    }

    /**
     * Box code 1 selects the inbox, 2 sent and 3 drafts. Code 4 and any other value select the
     * outbox URI.
     */
    private Uri getUriForBox(int boxType) {
        switch (boxType) {
            case 1:
                return MessageContract.MmsContract.InboxContract.inboxUri;
            case 2:
                return MessageContract.MmsContract.SentContract.sentUri;
            case 3:
                return MessageContract.MmsContract.DraftsContract.draftsUri;
            default:
                return MessageContract.MmsContract.OutboxContract.outboxUri;
        }
    }

    /**
     * When the ignore-draft setting is missing it defaults to "true", and only types 1 and 2 are
     * selected. Boolean.valueOf treats any value other than "true", ignoring case, as false, which
     * adds type 3.
     */
    private String getSmsSelection() {
        String whichDraft;
        if (Boolean.valueOf(McsConfig.getString("HiCloud_Msg_IgnorDraft") == null ? "true" : McsConfig.getString("HiCloud_Msg_IgnorDraft")).booleanValue()) {
            whichDraft = "(type = 1 or type = 2)";
        } else {
            whichDraft = "(type = 1 or type = 2 or type = 3)";
        }
        return whichDraft;
    }

    /**
     * Returns the recipient_ids of the given thread, or an empty string when no row matches. A
     * null column yields null, which getThreadAddresses treats as empty.
     */
    private String getRecipientIds(long thread_id) {
        String recipients = "";
        Cursor cursor = this.context.getContentResolver().query(conversationsUri, null, "_id = " + thread_id, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                recipients = cursor.getString(cursor.getColumnIndex("recipient_ids"));
            }
            cursor.close();
        }
        return recipients;
    }

    /**
     * Inbox gives "2", outbox "1", draft "3" and any other value "4", and getMsgSuffixCode maps
     * these back.
     */
    private String getMsgBoxCode(BoxType boxType) {
        switch (boxType) {
            case inbox:
                return "2";
            case outbox:
                return "1";
            case draft:
                return "3";
            default:
                return "4";
        }
    }

    /**
     * Same flow as loadSms, but for MMS rows filtered by getMmsSelection, each one wrapped by
     * wrapMms.
     */
    private void loadMms(List<MsgNode> nodeList, String threadId, String username) {
        Cursor cursor;
        if (StringUtils.isEmpty(username)) {
            cursor = this.context.getContentResolver().query(Uri.parse("content://mms/"), null, getMmsSelection() + " and thread_id=?", new String[]{threadId}, null);
        } else {
            cursor = this.context.getContentResolver().query(Uri.parse("content://mms/"), null, getMmsSelection() + " and thread_id=? and locked=?", new String[]{threadId, username}, null);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        MsgNode node = new MsgNode();
                        if (wrapMms(node, cursor) == 0) {
                            nodeList.add(node);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when the input is longer than three bytes and starts with the fixed
     * three-byte prefix below. Callers then force the ISO-8859-1 to UTF-8 repair even when the
     * text looks like UTF-8.
     */
    private boolean startsWithPrefix(byte[] addr) {
        if (addr == null || addr.length <= 3) {
            return false;
        }
        byte[] prefix = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        if (addr[0] == prefix[0] && addr[1] == prefix[1] && addr[2] == prefix[2]) {
            return true;
        }
        return false;
    }

    /**
     * As in getSmsSelection, the ignore-draft setting decides whether msg_box 3 is included. The
     * accepted m_type values are the same in both cases.
     */
    private String getMmsSelection() {
        String whichDraft;
        if (Boolean.valueOf(McsConfig.getString("HiCloud_Msg_IgnorDraft") == null ? "true" : McsConfig.getString("HiCloud_Msg_IgnorDraft")).booleanValue()) {
            whichDraft = "((msg_box = 1 or msg_box = 2) and (m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138))";
        } else {
            whichDraft = "((msg_box = 1 or msg_box = 2 or msg_box = 3) and (m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138))";
        }
        return whichDraft;
    }

    /**
     * Removes only the space character, so tabs and other whitespace stay, and null is returned as
     * null. removeAllSpaces does the same.
     */
    private String stripSpaces(String content) {
        if (content != null) {
            return content.replaceAll(" ", "");
        }
        return content;
    }

    /**
     * Prefers non-empty text. Otherwise it returns the title, Base64-decoded when titleType is 4
     * as set by setTtlContent.
     */
    private String getUniMsgContent(UniMsg msg) {
        if (msg.text != null && !msg.text.equals("")) {
            return msg.text;
        }
        if (msg.titleType == 4) {
            return decodeText(msg.title);
        }
        return msg.title;
    }

    private String removeAllSpaces(String original) {
        if (original != null) {
            return original.replaceAll(" ", "");
        }
        return original;
    }

    /**
     * Integer division rounded up for positive operands: 10 and 3 give 4, and 9 and 3 give 3. A b
     * of 0 throws ArithmeticException.
     */
    public int divideCeil(int a, int b) {
        if (a % b == 0) {
            return a / b;
        }
        return (a / b) + 1;
    }

    /**
     * boxType 0 counts SMS plus MMS, 1 counts SMS only, 2 counts MMS only, and any other value
     * returns 0. A non-empty srcSrvId limits the count to rows whose locked column equals it.
     */
    public int getMsgCount(int boxType, String srcSrvId) {
        int count = 0;
        if (boxType == 0) {
            Cursor cursor;
            if (StringUtils.isEmpty(srcSrvId)) {
                cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"count(*) as count"}, getSmsSelection(), null, null);
            } else {
                cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"count(*) as count"}, getSmsSelection() + " and locked=?", new String[]{srcSrvId}, null);
            }
            // When the SMS count query gives no row, count stays 0 and the MMS count is still
            // added.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                cursor.close();
            }
            if (StringUtils.isEmpty(srcSrvId)) {
                cursor = this.context.getContentResolver().query(Uri.parse("content://mms/"), new String[]{"count(*) as count"}, getMmsSelection(), null, null);
            } else {
                cursor = this.context.getContentResolver().query(Uri.parse("content://mms/"), new String[]{"count(*) as count"}, getMmsSelection() + " and locked=?", new String[]{srcSrvId}, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                count += cursor.getInt(0);
                cursor.close();
            }
            return count;
        } else if (boxType == 1) {
            Cursor cursor;
            if (StringUtils.isEmpty(srcSrvId)) {
                cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"count(*) as count"}, getSmsSelection(), null, null);
            } else {
                cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"count(*) as count"}, getSmsSelection() + " and locked=?", new String[]{srcSrvId}, null);
            }
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            count = cursor.getInt(0);
            cursor.close();
            return count;
        } else if (boxType != 2) {
            return 0;
        } else {
            Cursor cursor;
            if (StringUtils.isEmpty(srcSrvId)) {
                cursor = this.context.getContentResolver().query(Uri.parse("content://mms/"), new String[]{"count(*) as count"}, getMmsSelection(), null, null);
            } else {
                cursor = this.context.getContentResolver().query(Uri.parse("content://mms/"), new String[]{"count(*) as count"}, getMmsSelection() + " and locked=?", new String[]{srcSrvId}, null);
            }
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            count = cursor.getInt(0);
            cursor.close();
            return count;
        }
    }

    /**
     * Restores one MMS, writing it only when messageType is 2 and contents is not null. The xml
     * bytes are parsed as a PDU and persisted into the box chosen from the category, with the
     * title Base64-decoded when titleType is 4. Returns 1 on success and 0 otherwise, and restores
     * the default SMS app on both outcomes.
     */
    public int saveMms2Db(UniMsg uniMsg, byte[] xml) {
        if (uniMsg.messageType != 2 || uniMsg.contents == null) {
            LogUtil2.error(TAG, "");
            return 0;
        }
        // DefaultSmsResetter is asked to switch to this app's package when supported, before any
        // write.
        DefaultSmsResetter defaultSmsResetter = new DefaultSmsResetter(this.context);
        if (defaultSmsResetter.isSupported()) {
            defaultSmsResetter.resetSmsPackage(this.context.getApplicationContext().getPackageName());
        }
        PduParser parser = new PduParser(xml);
        Pdu pdu = parser.parse();
        Uri uri = getUriForBox(getMsgSuffixCode(uniMsg.category));
        String decodeEmoji = uniMsg.title;
        if (uniMsg.titleType == 4) {
            decodeEmoji = decodeText(uniMsg.title);
        }
        try {
            MmsProvider mmsProvider = MmsProvider.getInstance(this.context);
            mmsProvider.persist(pdu, uri, decodeEmoji, toFlag(uniMsg.readFlag), uniMsg.locked);
            LogUtil2.debug(TAG, "DBHandler saveMms2DB insert mms to db success.");
            defaultSmsResetter.restoreOriginalSmsApp();
            return 1;
        } catch (MmsException e) {
            LogUtil2.error(TAG, "DBHandler saveMms2DB insert mms to db error. uniMsg: " + uniMsg.toString());
            e.printStackTrace();
            defaultSmsResetter.restoreOriginalSmsApp();
            return 0;
        }
    }

    public int saveSms2Db(List<MsgNode> nodeList) {
        LogUtil2.info(TAG, "RestoreMsg, DBHandler saveSms2DB start");
        List<ContentValues> soms = new ArrayList();
        DefaultSmsResetter defaultSmsResetter = new DefaultSmsResetter(this.context);
        if (defaultSmsResetter.isSupported()) {
            defaultSmsResetter.resetSmsPackage(this.context.getApplicationContext().getPackageName());
        }
        LogUtil2.info(TAG, "RestoreMsg, saveSms2DB convert MsgNode to ContentValues");
        for (MsgNode node : nodeList) {
            ContentValues values = new ContentValues();
            if (node.msgType == MsgType.sms) {
                Long threadId;
                try {
                    // The counterpart address is the receiver for sent nodes and the sender
                    // otherwise, and a thread id is looked up or created for it. If that fails,
                    // the row is still inserted, without thread_id.
                    if (node.isSend) {
                        values.put("address", node.receiver);
                        threadId = MessageContract.ThreadContract.getOrCreateThreadId(this.context, node.receiver);
                    } else {
                        values.put("address", node.sender);
                        threadId = MessageContract.ThreadContract.getOrCreateThreadId(this.context, node.sender);
                    }
                    values.put("thread_id", threadId);
                } catch (Exception e) {
                    LogUtil2.error(TAG, "DBHandler saveSms2DB set THREAD_ID error! " + e.toString());
                }
                values.put("type", Integer.valueOf(getMsgDbType(node.boxType)));
                values.put("body", node.content);
                values.put("read", Integer.valueOf(boolToFlag(node.isRead)));
                values.put("locked", Integer.valueOf(node.size));
                try {
                    // node.time is parsed with the shared GMT+8 formatter into milliseconds, the
                    // unit SMS rows use. A parse failure leaves date out of the row.
                    values.put("date", Long.valueOf(this.dateFormat.parse(node.time).getTime()));
                } catch (ParseException e2) {
                    LogUtil2.error(TAG, "DBHandler saveSms2DB date parse failed!");
                }
                soms.add(values);
            } else {
                LogUtil2.error(TAG, "DBHandler saveSms2DB MsgType is not MsgType.sms.");
            }
        }
        LogUtil2.info(TAG, "RestoreMsg, saveSms2DB convert MsgNode to ContentValues end");
        int result = 0;
        if (soms.size() > 0) {
            Uri uri = Uri.parse("content://sms/");
            boolean isNoNeedBulkInsert = false;
            try {
                // Per-row inserts are used on API 23 and later when the lower-cased Build.MODEL
                // equals an entry of the '|'-separated model list. Otherwise one bulkInsert
                // handles all rows, and an exception during the check also keeps bulkInsert.
                isNoNeedBulkInsert = Arrays.asList("".toLowerCase(Locale.US).split("\\|")).contains(Build.MODEL.toLowerCase(Locale.US));
            } catch (Exception e3) {
                LogUtil2.info(TAG, "saveSms2DB judge target device exception:", e3);
            }
            if (Build.VERSION.SDK_INT >= 23 && isNoNeedBulkInsert) {
                LogUtil2.info(TAG, "saveSms2DB doesn't use bulkInsert");
                for (ContentValues value : soms) {
                    // Only inserts that return a URI are counted.
                    if (this.context.getContentResolver().insert(uri, value) != null) {
                        result++;
                    }
                }
            } else {
                result = this.context.getContentResolver().bulkInsert(uri, soms.toArray(new ContentValues[soms.size()]));
            }
            LogUtil2.debug(TAG, "" + soms.size() + " , success: " + result);
            defaultSmsResetter.restoreOriginalSmsApp();
            return result;
        }
        // With no SMS nodes, the default app is still restored and 0 is returned.
        defaultSmsResetter.restoreOriginalSmsApp();
        LogUtil2.info(TAG, "RestoreMsg, DBHandler saveSms2DB end");
        return 0;
    }

    /**
     * Builds the digest source from time, trimmed content, direction and messageType. For SMS
     * only, it adds the receiver when direction is 1 or the sender when it is 2, then returns
     * CommonUtil.md5 of the text. Null content is appended as the text "null". Because
     * getUniMsgContent decodes encoded titles, a plain title and an encoded title of the same text
     * give the same digest.
     */
    public String getUniMsgMd5(UniMsg message) {
        StringBuffer md5Source = new StringBuffer();
        md5Source.append(message.time);
        String content = getUniMsgContent(message);
        md5Source.append(content != null ? content.trim() : content);
        md5Source.append(message.direction);
        md5Source.append(message.messageType);
        if (message.messageType == 0) {
            if (1 == message.direction) {
                md5Source.append(message.receiver);
            } else if (2 == message.direction) {
                md5Source.append(message.sender);
            }
        }
        LogUtil2.debug(TAG, "DBHandler getUniMsgMD5 string:" + md5Source.toString());
        return CommonUtil.md5(md5Source.toString());
    }

    /**
     * Base64 flag 2 is NO_WRAP, matching setTtlContent, and the decoded bytes become a String in
     * the platform charset.
     */
    public String decodeText(String text) {
        return new String(android.util.Base64.decode(text, 2));
    }

    /**
     * Copies a UniMsg into a node. messageType 0 means SMS and anything else MMS, readFlag 0 means
     * unread and any other value read, and direction 1 means sent. The category picks the box
     * through getMsgSuffixCode, and locked goes into size.
     */
    public void uniMsgToMsgNode(UniMsg uniMsg, MsgNode msgNode) {
        msgNode.msgType = uniMsg.messageType == 0 ? MsgType.sms : MsgType.mms;
        msgNode.content = getUniMsgContent(uniMsg);
        msgNode.msgId = uniMsg.msgId;
        boolean isRead = true;
        if (uniMsg.readFlag == 0) {
            isRead = false;
        }
        msgNode.isRead = isRead;
        msgNode.isSend = uniMsg.direction == 1;
        setMsgBoxType(msgNode, getMsgSuffixCode(uniMsg.category));
        msgNode.receiver = uniMsg.receiver;
        msgNode.sender = uniMsg.sender;
        msgNode.time = uniMsg.time;
        msgNode.size = uniMsg.locked;
    }

    /**
     * Builds an upload UniMsg from a node, setting fixed defaults first and then the node's data.
     * msgId goes to originId, the box goes to category through getMsgBoxCode, and the text goes
     * through setTtlContent into title and titleType. Direction is 2 for inbox nodes and 1
     * otherwise.
     */
    public void msgNodeToUniMsg(MsgNode node, UniMsg uniMsg, boolean nMmsContent) {
        uniMsg.extInfo = "";
        uniMsg.folderId = "";
        uniMsg.groupId = "";
        uniMsg.remark = "";
        uniMsg.version = 1;
        uniMsg.direction = 1;
        uniMsg.deleteFlag = 0;
        uniMsg.importance = 0;
        uniMsg.locked = 0;
        uniMsg.serviceType = 20;
        uniMsg.flags = "11111";
        uniMsg.originId = "";
        uniMsg.attachSize = 0;
        uniMsg.replyFlag = 0;
        uniMsg.tag = "";
        uniMsg.forwardFlag = 0;
        uniMsg.location = "";
        uniMsg.contents = new MsgContent[0];
        uniMsg.text = "";
        uniMsg.user = McsConfig.getString("user_account");
        uniMsg.sender = removeAllSpaces(node.sender);
        uniMsg.receiver = removeAllSpaces(node.receiver);
        uniMsg.time = node.time;
        uniMsg.originId = node.msgId;
        uniMsg.readFlag = boolToInt(node.isRead);
        uniMsg.category = getMsgBoxCode(node.boxType);
        setTtlContent(uniMsg, node.content);
        if (node.boxType == BoxType.inbox) {
            uniMsg.direction = 2;
        } else {
            uniMsg.direction = 1;
        }
        // Every MMS node is marked as having an attachment. Only when nMmsContent is true is the
        // message loaded and attached, as one content of type 4 named "mms_" plus the current
        // milliseconds.
        if (node.msgType == MsgType.sms) {
            uniMsg.messageType = 0;
        } else {
            uniMsg.hasAttachment = 1;
            uniMsg.messageType = 2;
            if (nMmsContent) {
                LogUtil2.debug(TAG, "DBHandler msgNode2UniMsg load mms attahc begin ,if success, will show length. _id:" + node.msgId);
                Attachment[] attachments = {new Attachment()};
                attachments[0].type = 4;
                Attachment attachment = attachments[0];
                StringBuilder sb = new StringBuilder();
                sb.append("mms_");
                sb.append(System.currentTimeMillis());
                attachment.name = sb.toString();
                // msgId must parse as a long. getAttachment returns Base64 bytes or null, and with
                // null the content size stays 0.
                byte[] attachmen = getAttachment(Long.valueOf(Long.parseLong(node.msgId)));
                attachments[0].data = attachmen;
                MsgContent[] content = new MsgContent[attachments.length];
                for (int i = 0; i < content.length; i++) {
                    content[i] = new MsgContent();
                    content[i].name = attachments[i].name;
                    content[i].type = attachments[i].type;
                    if (attachments[i].data != null) {
                        content[i].size = attachments[i].data.length;
                    }
                    // The same Base64 bytes are kept on the node in contentBytes, and attachSize
                    // equals the content size.
                    node.contentBytes = attachments[0].data;
                    uniMsg.attachSize = content[i].size;
                    LogUtil2.debug(TAG, "DBHandler msgNode2UniMsg load mms attahc success! length = " + uniMsg.attachSize);
                }
                uniMsg.contents = content;
            }
        }
        // Overrides the default locked value of 0 set above.
        uniMsg.locked = node.size;
    }

    /**
     * Loads the MMS with this id as a PDU, composes it back to bytes and returns them
     * Base64-encoded with NO_WRAP. Returns null when loading fails, when it yields no PDU, or when
     * composing yields null.
     */
    public byte[] getAttachment(Long id) {
        Pdu pdu;
        byte[] attach = null;
        try {
            pdu = MmsProvider.getInstance(this.context).load(Uri.parse("content://mms/" + id));
        } catch (MmsException e2) {
            LogUtil2.info(TAG, "DBHandler getAttachment load attach failed, id = " + id, e2);
            pdu = null;
        }
        if (pdu == null) {
            LogUtil2.warn(TAG, "DBHandler getAttachment pdu is null, id = " + id);
            return null;
        }
        byte[] result = new PduComposer(this.context, pdu).make();
        if (result != null) {
            attach = android.util.Base64.encode(result, 2);
        }
        return attach;
    }

    /**
     * boxType 1 pages SMS rows, 2 pages MMS rows, and any other value returns an empty array. The
     * sort order string carries "limit from,cnt", so from is the offset and cnt the page size,
     * over rows ordered by thread_id. Rows that wrapSms rejects are dropped, so an SMS page can
     * hold fewer than cnt nodes.
     */
    public MsgNode[] getMsgNodes(int boxType, int from, int cnt, String srcSrvId) {
        Cursor cursor;
        Cursor cursor2;
        List<MsgNode> nodeList = new ArrayList();
        if (boxType != 1) {
            if (boxType == 2) {
                if (StringUtils.isEmpty(srcSrvId)) {
                    cursor2 = this.context.getContentResolver().query(Uri.parse("content://mms/"), null, getMmsSelection(), null, "thread_id ASC limit " + from + "," + cnt);
                } else {
                    cursor2 = this.context.getContentResolver().query(Uri.parse("content://mms/"), null, getMmsSelection() + " and locked=?", new String[]{srcSrvId}, "thread_id ASC limit " + from + "," + cnt);
                }
                if (cursor2 != null && cursor2.moveToFirst()) {
                    do {
                        MsgNode node = new MsgNode();
                        if (wrapMms(node, cursor2) == 0) {
                            nodeList.add(node);
                        }
                    } while (cursor2.moveToNext());
                    cursor2.close();
                }
            }
        } else {
            if (StringUtils.isEmpty(srcSrvId)) {
                cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), null, getSmsSelection(), null, "thread_id ASC limit " + from + "," + cnt);
            } else {
                cursor = this.context.getContentResolver().query(Uri.parse("content://sms/"), null, getSmsSelection() + " and locked=?", new String[]{srcSrvId}, "thread_id ASC limit " + from + "," + cnt);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MsgNode node = new MsgNode();
                    if (wrapSms(node, cursor) == 0) {
                        nodeList.add(node);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return nodeList.toArray(new MsgNode[nodeList.size()]);
    }

    /**
     * For each thread, SMS rows are loaded first, and MMS rows only when isMmsLoadAttach is true.
     * folderId is used as the locked filter, and a null array gives an empty result.
     */
    public MsgNode[] getMsgNodesByThreads(String[] threadIds, boolean isMmsLoadAttach, String folderId) {
        List<MsgNode> nodeList = new ArrayList();
        if (threadIds == null) {
            return new MsgNode[0];
        }
        for (String threadId : threadIds) {
            loadSms(nodeList, threadId, folderId);
            if (isMmsLoadAttach) {
                loadMms(nodeList, threadId, folderId);
            }
        }
        return nodeList.toArray(new MsgNode[nodeList.size()]);
    }

    /**
     * Writes msg.locked to MMS rows whose date equals msg.time in seconds, the unit MMS dates use,
     * so every row with that same date is updated. A time that does not parse is logged and
     * nothing changes.
     */
    public void updateMms(UniMsg msg) {
        LogUtil2.debug(TAG, "updateMms");
        Uri uri = Uri.parse("content://mms/");
        try {
            ContentValues values = new ContentValues(1);
            values.put("locked", Integer.valueOf(msg.locked));
            int updatedRows = this.context.getContentResolver().update(uri, values, "date = ?", new String[]{String.valueOf(this.dateFormat.parse(msg.time).getTime() / 1000)});
            LogUtil2.debug(TAG, "updateMms END, updatedRows=" + updatedRows);
        } catch (ParseException e) {
            LogUtil2.error(TAG, "DBHandler updateMms date parse failed!e:" + e);
        }
    }

    /**
     * SMS dates are in milliseconds, so the time in seconds is matched as a prefix: for N seconds,
     * the pattern "N%" matches stored values such as N followed by three digits. Rows must also
     * have a body equal to the content from getUniMsgContent.
     */
    public void updateSms(UniMsg msg) {
        Uri uri = Uri.parse("content://sms/");
        ContentValues values = new ContentValues(1);
        values.put("locked", Integer.valueOf(msg.locked));
        try {
            int updatedRows = this.context.getContentResolver().update(uri, values, "date like ? and body = ?", new String[]{(this.dateFormat.parse(msg.time).getTime() / 1000) + "%", getUniMsgContent(msg)});
            LogUtil2.debug(TAG, "updateSms END, updatedRows=" + updatedRows);
        } catch (ParseException e) {
            LogUtil2.error(TAG, "DBHandler updateSms date parse failed!");
        }
    }
}
