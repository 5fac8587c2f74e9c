/*
 * Reads text and multimedia messages from the Android telephony content providers into SMSModel
 * and SMSThreads objects for listing, counting and backup comparison. Rows become models through
 * parseToSMS and parseToMMS. Missing addresses are filled from the thread's recipient ids via
 * getRecipientIds, getAddresses and canonical_addresses; fixPhoneNum normalises address while
 * originaddress keeps the raw value. Maps keyed by SMSModel.toString() are compared with the
 * account's uploaded records to find messages not yet backed up. Static state is shared by every
 * caller: smsCache and mmsCache (filled by getThreads or packageSMSAndMMS, cleared by release),
 * the allContacts name map, and the isMmsdrafts flag that redirects address lookups while
 * parseToMMS runs; several queries pass a whole SELECT as the projection, and brand checks pick
 * URIs and projections per device.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SMSUtil {
    /**
     * Row count for the paged queries: the limit clauses in getAllSMSAndMMS, getThreadByPage and
     * getThreads use this value, not their size argument.
     */
    public static final int PAGE_SIZE = 20;
    private static final String TAG = "SMSUtil";
    private static final String SUB = "sub";
    private static final String SENT = "2";
    private static final String PROTOCOL = "protocol";
    private static final String PERSON = "person";
    private static final String MSG_ID = "msg_id";
    private static final String MSG_CONTACT_UNKNOWN = "unknown";
    private static final String MSG_BOX = "msg_box";
    private static final String MID = "mid";
    private static final String LOCKED = "locked";
    /**
     * INBOX and SENT are spliced into selection strings as SQL literals, and getMMSFilterDraft
     * also passes them as selection arguments.
     */
    private static final String INBOX = "1";
    private static final String DATE = "date";
    private static final String BODY = "body";
    private static final String ADDRESS = "address";
    private static final String TEXT = "text";
    private static final String THREAD_ID = "thread_id";
    private static final String TYPE = "type";
    private static final String SMS_ID = "_id";
    private static final String READ = "read";

    /**
     * Address-to-name map shared across threads. It is volatile so the map published by the loader
     * thread in getContactAllForCloud is seen by callers. It stays null until a load finishes, and
     * getAllSMSThread may fill it synchronously on its own thread.
     */
    public static volatile Map<String, String> allContacts = null;
    /**
     * True while a background contact load runs. It is checked and set inside the synchronized
     * getContactAllForCloud and cleared by the loader thread.
     */
    private static volatile boolean contactsLoading;
    /**
     * Raised only around the lastAddress call in parseToMMS. While it is true, getAddresses and
     * getRecipientIds switch to MMS URIs whatever their isMms argument. Being static, the flag is
     * seen by every thread that uses this class.
     */
    private static boolean isMmsdrafts = false;

    /**
     * Thread id to that thread's inbox and sent SMS, newest first, as grouped by getSMSAll with
     * raw millisecond dates. getThreads and packageSMSAndMMS fill it; release drops it.
     */
    public static Map<Integer, List<SMSModel>> smsCache = null;
    /**
     * Thread id to that thread's inbox and sent MMS, newest first, as grouped by getAllMMS with
     * dates scaled by 1000 so they compare directly with the SMS dates.
     */
    public static Map<Integer, List<SMSModel>> mmsCache = null;

    private SMSUtil() {
    }

    /**
     * Merges both maps into one keyed by SMSModel.toString(). An MMS entry whose key equals an SMS
     * key replaces it. Any exception from either read is printed and null is returned, so callers
     * must test for null as well as for an empty map.
     */
    public static Map<String, SMSModel> getAllSmsAsMap(Context context) {
        Map<String, SMSModel> messages = null;
        try {
            Map<String, SMSModel> smsMap = getSmsAsMap(context);
            Map<String, SMSModel> mmsMap = getMmsAsMap(context);

            messages = new HashMap<String, SMSModel>();
            messages.putAll(smsMap);
            messages.putAll(mmsMap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return messages;
    }

    /**
     * Joins every non-empty recipient id of all threads into one comma list, used as the SQL
     * in-clause of getAddressesList. Example: threads with ids "3" and "5 7" give "3,5,7". A null
     * list, or threads without ids, give an empty string. Ids repeated across threads are kept
     * twice.
     */
    protected static String buildQueryRecipies(List<SMSThreads> threads) {
        StringBuffer sb = new StringBuffer();
        if (threads != null) {
            for (int i = 0; i < threads.size(); i++) {
                SMSThreads t = threads.get(i);
                if (!TextUtils.isEmpty(t.getRecipientIds())) {
                    String ids[] = t.getRecipientIds().split(" ");
                    // A recipient string without a space splits into one element, handled here;
                    // longer lists go through the loop below.
                    if (ids.length < 2) {
                        if (!TextUtils.isEmpty(ids[0])) {
                            // The comma is added only once the buffer holds something, so the
                            // result never starts with a separator.
                            sb.append((TextUtils.isEmpty(sb.toString()) ? "" : ",") + ids[0]);
                        }
                    } else {
                        for (String rId : ids) {
                            if (!TextUtils.isEmpty(rId)) {
                                sb.append((TextUtils.isEmpty(sb.toString()) ? "" : ",") + rId);
                            }
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads inbox and sent SMS into a map keyed by SMSModel.toString(), the key that hasDiffSMS
     * and getUnUploadSMS match against uploaded records. address is rewritten by fixPhoneNum while
     * originaddress keeps the raw text, which getUnUploadSMS copies back before upload.
     */
    public static Map<String, SMSModel> getSmsAsMap(Context context) {
        Uri uriSMS = Uri.parse("content://sms/");
        Cursor cursor = context.getContentResolver().query(uriSMS,
                new String[]{SMS_ID, ADDRESS, PERSON, BODY, TYPE, PROTOCOL, THREAD_ID, DATE, READ, LOCKED},
                TYPE + " = " + INBOX + " or " + TYPE + " = " + SENT, null, null);
        Map<String, SMSModel> messages = new HashMap<String, SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SMSModel sms = parseToSMS(cursor);
                sms.setAddress(fixPhoneNum(sms.getAddress()));
                // Rows without an address take the thread's recipients from lastAddress: the raw
                // string goes to originaddress and the normalised one to address, so lastAddress
                // runs twice for such a row.
                if (TextUtils.isEmpty(sms.getAddress())) {
                    sms.setOriginaddress(lastAddress(context, sms.getThreadId()));
                    sms.setAddress(fixPhoneNum(lastAddress(context, sms.getThreadId())));
                }
                // An address that is a single space is dropped, along with types 4 and above; the
                // selection already limits type to 1 or 2.
                if (sms.getType() < 4 && !" ".equals(sms.getAddress())) {
                    messages.put(sms.toString(), sms);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return messages;
    }

    /**
     * Same key scheme as getSmsAsMap for MMS rows. parseToMMS resolves the address from the addr
     * table or the thread; that value is copied to originaddress before fixPhoneNum rewrites
     * address. The m_type list in the selection recurs unchanged in the other inbox/sent MMS
     * queries of this class.
     */
    public static Map<String, SMSModel> getMmsAsMap(Context context) {
        Uri MMS_CONTENT = Uri.parse("content://mms/");
        Cursor cursor = context.getContentResolver().query(MMS_CONTENT, new String[]{" * "},
                "(" + MSG_BOX + " =" + INBOX + " or " + MSG_BOX + " =" + SENT + ")"
                        + " and " + "(m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)", null,
                null);
        Map<String, SMSModel> messages = new HashMap<String, SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SMSModel msModel = parseToMMS(context, cursor, false);
                if (msModel.getType() < 4) {
                    msModel.setOriginaddress(msModel.getAddress());
                    msModel.setAddress(fixPhoneNum(msModel.getAddress()));
                    messages.put(msModel.toString(), msModel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return messages;
    }

    /**
     * With smsmms true, returns all SMS followed by all MMS, not sorted across the two. Otherwise
     * returns only the first PAGE_SIZE rows of the merged newest-first union from getAllSMSAndMMS.
     */
    public static List<SMSModel> getAllSMS(Context context, boolean smsmms) {
        List<SMSModel> smsModeles = new ArrayList<SMSModel>();
        if (smsmms) {
            List<SMSModel> sms = getSMS(context);
            List<SMSModel> mms = getMMS(context);

            smsModeles.addAll(sms);
            smsModeles.addAll(mms);
        } else {
            smsModeles = getAllSMSAndMMS(context, 0, 20);
        }
        return smsModeles;
    }

    /**
     * Combines one thread's SMS and MMS and sorts the merge, since each list is ordered only on
     * its own. Dates are the yyyyMMddHHmmss longs built by the parse methods, so numeric order is
     * time order.
     */
    public static List<SMSModel> getSMByThreadID(Context context, int threadId) {
        List<SMSModel> sms = getSMS(context, String.valueOf(threadId));
        List<SMSModel> mms = getMMS(context, String.valueOf(threadId));
        List<SMSModel> smsModels = new ArrayList<SMSModel>();
        smsModels.addAll(sms);
        smsModels.addAll(mms);
        // Newest first
        Collections.sort(smsModels, new Comparator<SMSModel>() {
            @Override
            public int compare(SMSModel m1, SMSModel m2) {
                // Null entries compare as equal to anything; the lists built above never hold
                // nulls.
                if (m1 != null && m2 != null) {
                    if (m1.getDate() > m2.getDate()) {
                        return -1;
                    } else if (m1.getDate() == m2.getDate()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        });
        return smsModels;
    }

    /**
     * Returns the thread's SMS rows of type 1 or 2 as models, leaving the counting to the caller.
     * Unlike getSmsAsMap, addresses are not passed through fixPhoneNum and no sort order is
     * requested.
     */
    public static List<SMSModel> getSmsCountByThreadId(Context context, String threadId) {
        Uri SMS_CONTENT = Uri.parse("content://sms/");
        Cursor cursor = context.getContentResolver().query(SMS_CONTENT, new String[]{SMS_ID, ADDRESS, PERSON, BODY, TYPE, PROTOCOL, THREAD_ID, DATE, READ, LOCKED},
                THREAD_ID + " = ?" + " and " + "(" + TYPE + " = " + INBOX + " or " + TYPE + " = " + SENT + ")",
                new String[]{String.valueOf(threadId)}, null);
        List<SMSModel> sMSModels = new ArrayList<SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SMSModel sms = parseToSMS(cursor);
                if (TextUtils.isEmpty(sms.getAddress())) {
                    sms.setAddress(lastAddress(context, sms.getThreadId()));
                }
                int type = sms.getType();
                if (type < 3) {
                    sMSModels.add(sms);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMSModels;
    }


    /**
     * Builds an SMSModel from a row of the mms table (isUnifyQuery false) or from the sms/pdu
     * union of getAllSMSAndMMS (true). The flag picks column names: msg_box and sub for the plain
     * table, the type and body aliases for the union. Protocol is always 1, the same marker the
     * union emits for MMS rows.
     */
    private static SMSModel parseToMMS(Context context, Cursor cursor, boolean isUnifyQuery) {
        SMSModel sms = new SMSModel();
        String id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(SMS_ID)));
        sms.setId(id);
        // Plain MMS rows hold the date in seconds, so it is multiplied by 1000 before formatting;
        // the union already selects date * 1000, so unified rows are formatted as read. The
        // yyyyMMddHHmmss text is parsed back into a long so later numeric comparisons follow time
        // order.
        sms.setDate(Long.valueOf(DateUtil.format(isUnifyQuery ? cursor.getLong(cursor.getColumnIndexOrThrow(DATE)) : cursor.getLong(cursor.getColumnIndexOrThrow(DATE)) * 1000, "yyyyMMddHHmmss")));
        sms.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow(THREAD_ID)));
        sms.setType(cursor.getInt(cursor.getColumnIndexOrThrow(isUnifyQuery ? TYPE : MSG_BOX)));
        sms.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(READ)));
        sms.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow(LOCKED)));
        // The subject may arrive as text decoded one byte per character; transUtf8 re-decodes it
        // unless it already looks like UTF-8.
        String body = transUtf8(cursor.getString(cursor.getColumnIndexOrThrow(isUnifyQuery ? BODY : SUB)));
        // The address comes from the message's addr sub-table, not from the row, because in the
        // union other columns sit under the address alias.
        sms.setAddress(getMMSAddress(context, id));
        sms.setBody(body);
        sms.setProtocol(1);
        // An empty address, or one containing "insert" as getMMSAddress can return, is replaced by
        // the thread's recipients. The flag is raised just for this call so getRecipientIds and
        // getAddresses query the MMS URIs, then lowered again.
        if (TextUtils.isEmpty(sms.getAddress()) || sms.getAddress().indexOf("insert") != -1) {
            isMmsdrafts = true;
            sms.setAddress(lastAddress(context, sms.getThreadId()));
            isMmsdrafts = false;
        }
        // If the thread yields nothing either, the literal unknown is stored, so the address is
        // never empty when this method returns.
        if (TextUtils.isEmpty(sms.getAddress()))
            sms.setAddress(MSG_CONTACT_UNKNOWN);
        return sms;
    }

    /**
     * Maps one sms-table row, or an sms row of the union, to a model with protocol 0. The cursor
     * must carry _id, person, body, type, address, thread_id, date, read and locked, or
     * getColumnIndexOrThrow throws. The address is stored twice so originaddress keeps the raw
     * value after callers normalise address.
     */
    private static SMSModel parseToSMS(Cursor cursor) {
        SMSModel sms = new SMSModel();
        sms.setId(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(SMS_ID))));
        sms.setPerson(cursor.getInt(cursor.getColumnIndexOrThrow(PERSON)));
        sms.setBody(cursor.getString(cursor.getColumnIndexOrThrow(BODY)));
        sms.setType(cursor.getInt(cursor.getColumnIndexOrThrow(TYPE)));
        sms.setOriginaddress(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS)));
        sms.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS)));
        sms.setProtocol(0);
        sms.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow(THREAD_ID)));
        // Converted to the same yyyyMMddHHmmss long as in parseToMMS, without scaling, because SMS
        // dates are read in milliseconds.
        sms.setDate(Long.valueOf(DateUtil.format(cursor.getLong(cursor.getColumnIndexOrThrow(DATE)), "yyyyMMddHHmmss")));
        sms.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(READ)));
        sms.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow(LOCKED)));
        return sms;
    }

    /**
     * Builds a summary for a thread found only in mmsCache. The first cached model is the newest,
     * since getAllMMS orders date desc, so it supplies address, snippet and date, and the message
     * count is the list size. The person name falls back to the address when allContacts is null
     * or has no entry for it.
     */
    private static SMSThreads parseToThread(Map.Entry<Integer, List<SMSModel>> entry) {
        SMSThreads thread = new SMSThreads();
        thread.setThreadId(entry.getKey().intValue());
        thread.setAddress(((SMSModel) ((List) entry.getValue()).get(0)).getAddress());
        if ((allContacts != null) && (!TextUtils.isEmpty(thread.getAddress()))) {
            thread.setPersonName(allContacts.get(thread.getAddress()) != null ? allContacts.get(thread.getAddress()) : thread.getAddress());
        } else if (!TextUtils.isEmpty(thread.getAddress())) {
            thread.setPersonName(thread.getAddress());
        }
        thread.setSnippet(((SMSModel) ((List) entry.getValue()).get(0)).getBody());
        thread.setDate(((SMSModel) ((List) entry.getValue()).get(0)).getDate());
        thread.setMessageCount(((List) entry.getValue()).size());
        // The attachment flag is always set to 1 for these MMS-only threads.
        thread.setHasAttachment(1);
        return thread;
    }

    /**
     * Looks up the canonical address of one recipient id. The projection carries the rest of the
     * SELECT and the trailing -- turns whatever the provider appends into an SQL comment, so the
     * URI only decides which provider runs the text. Returns the first column of the first row, or
     * an empty string when there is no row or no cursor.
     */
    public static String getAddresses(Context context, String id, boolean isMms) {
        Uri SMS_CONTENT = Uri.parse("content://sms");
        if (isMms) {
            SMS_CONTENT = Uri.parse("content://mms");
        }
        // isMmsdrafts, raised by parseToMMS, forces the MMS URI even when isMms is false.
        if (isMmsdrafts) {
            SMS_CONTENT = Uri.parse("content://mms");
        }
        Cursor cursor = context.getContentResolver().query(SMS_CONTENT, new String[]{
                        "canonical_addresses.address from canonical_addresses where canonical_addresses._id ='" + id + "'" + " --"},
                null, null, null);
        String address = "";
        if (cursor != null) {
            address = cursor.moveToFirst() ? cursor.getString(0) : "";
            cursor.close();
            return address;
        }

        return "";
    }

    /**
     * Returns the shared contact map when present; otherwise loads a fresh map through
     * ContactUtils without storing it, so every call before the cache is filled pays for a full
     * load.
     */
    public static Map<String, String> getContactAll(Context context) {
        Map<String, String> nameMap = new HashMap<String, String>();
        return allContacts == null ? ContactUtils.getContactAll(context) : allContacts;
    }

    /**
     * Starts a low-priority background load (priority 10) and returns the current value at once.
     * The first call therefore returns null, and calls made before the load finishes start no
     * other thread.
     */
    public static synchronized Map<String, String> getContactAllForCloud(final Context context) {
        // The null test and the flag update run under the class lock, so concurrent first calls
        // start a single loader.
        if (allContacts == null && !contactsLoading) {
            contactsLoading = true;
            new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(10);
                    allContacts = ContactUtils.getContactAll(context);
                    // The map is written before the flag clears. If the load yields null, the next
                    // call finds both null and false and starts another load.
                    contactsLoading = false;
                    super.run();
                }
            }.start();
            return allContacts;
        }
        return allContacts;
    }

    /**
     * Returns the inbox or sent SMS with this _id, or a fresh SMSModel when none matches;
     * getFailedSMS tells the two apart by the model's id and then tries the MMS table. Empty
     * addresses are filled from the thread, without fixPhoneNum.
     */
    public static SMSModel getSMSByID(Context context, String id) {
        Uri SMS_CONTENT = Uri.parse("content://sms/");
        Cursor cursor = context.getContentResolver().query(SMS_CONTENT,
                new String[]{" * "}, SMS_ID + " = ?" + " and " +
                        "(" + TYPE + " = " + INBOX + " or "
                        + TYPE + " = " + SENT + ")", new String[]{String.valueOf(id)}, null);
        SMSModel smsModel = new SMSModel();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                smsModel = parseToSMS(cursor);
                if (TextUtils.isEmpty(smsModel.getAddress())) {
                    smsModel.setAddress(lastAddress(context, smsModel.getThreadId()));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return smsModel;
    }

    /**
     * Counts SMS of every type below 4 through getTotalCount case 1, a wider filter than the
     * inbox-or-sent count of case 0.
     */
    public static int getSMSCount(Context context) {
        return getTotalCount(context, 1);
    }

    /**
     * All inbox and sent SMS in provider order. Empty addresses are replaced by the thread's
     * recipients, but originaddress keeps the raw, possibly empty value and no normalisation is
     * applied.
     */
    public static List<SMSModel> getSMS(Context context) {
        Uri SMS_CONTENT = Uri.parse("content://sms/");
        Cursor cursor = context.getContentResolver().query(SMS_CONTENT,
                new String[]{SMS_ID, ADDRESS, PERSON, BODY, TYPE, PROTOCOL, THREAD_ID, DATE, READ, LOCKED},
                TYPE + " = " + INBOX + " or " + TYPE + " = " + SENT, null, null);
        List<SMSModel> sMSModels = new ArrayList<SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            SMSModel sms;
            do {
                sms = parseToSMS(cursor);
                if (TextUtils.isEmpty(sms.getAddress())) {
                    sms.setAddress(lastAddress(context, sms.getThreadId()));
                }
                int type = sms.getType();
                if (type < 4) {
                    sMSModels.add(sms);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMSModels;
    }

    /**
     * One thread's SMS, newest first; ordering by _id after date keeps messages with equal
     * timestamps in a fixed order.
     */
    public static List<SMSModel> getSMS(Context context, String threadsId) {
        Uri SMS_CONTENT = Uri.parse("content://sms/");
        Cursor cursor = context.getContentResolver().query(SMS_CONTENT, new String[]{
                        " * "}, THREAD_ID + " = ?" + " and " +
                        "(" + TYPE + " = " + INBOX + " or "
                        + TYPE + " = " + SENT + ")", new String[]{String.valueOf(threadsId)},
                " date desc, _id desc");
        List<SMSModel> sMSModels = new ArrayList<SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            SMSModel sms;
            do {
                sms = parseToSMS(cursor);
                if (TextUtils.isEmpty(sms.getAddress())) {
                    sms.setAddress(lastAddress(context, sms.getThreadId()));
                }
                // Filter draft sms and pending sms
                int type = sms.getType();
                if (type < 3) {
                    sMSModels.add(sms);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMSModels;
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, List<SMSModel>> getSMSAll(Context context) {
        Uri SMS_CONTENT = Uri.parse("content://sms/");
        Cursor cursor = null;
        Map<Integer, List<SMSModel>> sMSModels = new HashMap<Integer, List<SMSModel>>();
        try {
            String[] args = {"body", "thread_id", "date"};
            // Devices matched by is360 also get _id in the projection; only body, thread_id and
            // date are read below either way.
            if (is360())
                args = new String[]{"_id", "body", "thread_id", "date"};
            cursor = context.getContentResolver().query(SMS_CONTENT, args,
                    TYPE + " = " + INBOX + " or "
                            + TYPE + " = " + SENT + "  ", null,
                    " date desc, _id desc");

            if (cursor != null && cursor.moveToFirst()) {
                SMSModel sms;
                do {
                    sms = new SMSModel();
                    sms.setBody(cursor.getString(cursor.getColumnIndexOrThrow("body")));
                    sms.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow("thread_id")));
                    sms.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
                    // The list is created on the first row of a thread and appended afterwards;
                    // appends follow the query order, so each list stays newest first.
                    List<SMSModel> ls = sMSModels.get(sms.getThreadId());
                    if (ls == null) {
                        ls = new ArrayList<SMSModel>();
                        sMSModels.put(sms.getThreadId(), ls);
                    }
                    ls.add(sms);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sMSModels;
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, List<SMSModel>> getAllMMS(Context context) {
        Uri SMS_CONTENT = Uri.parse("content://mms/");
        Cursor cursor = null;
        Map<Integer, List<SMSModel>> sMSModels = new HashMap<Integer, List<SMSModel>>();
        try {
            cursor = context.getContentResolver().query(SMS_CONTENT, new String[]{
                            "date", "thread_id", SUB}
                    , "(" + MSG_BOX + " =" + INBOX + " or " + MSG_BOX + " =" + SENT + ")"
                            + " and " + "(m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)  "
                    , null, " date desc, _id desc ");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SMSModel sms = new SMSModel();
                    sms.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(DATE)) * 1000);
                    sms.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow(THREAD_ID)));
                    String body = transUtf8(cursor.getString(cursor.getColumnIndexOrThrow(SUB)));
                    sms.setBody(body);
                    List<SMSModel> ls = sMSModels.get(sms.getThreadId());
                    if (ls == null) {
                        ls = new ArrayList<SMSModel>();
                        sMSModels.put(sms.getThreadId(), ls);
                    }
                    ls.add(sms);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sMSModels;
    }

    /**
     * Drops both caches so the next getThreads or packageSMSAndMMS call rebuilds them from the
     * providers.
     */
    public static void release() {
        if (smsCache != null) {
            smsCache = null;
        }
        if (mmsCache != null) {
            mmsCache = null;
        }
    }

    /**
     * type 0 counts inbox and sent SMS plus inbox and sent MMS of the listed m_type values, 1
     * counts SMS of type below 4, 2 counts only the MMS part, and any other type returns 0. A
     * failing query is printed and the count so far kept, so in case 0 an MMS failure still
     * returns the SMS count.
     */
    public static int getTotalCount(Context context, int type) {
        int count = 0;
        switch (type) {
            case 0:
                try {
                    Uri SMS_CONTENT = Uri.parse("content://sms/");
                    String[] args = {"count(*) as count"};
                    // Under is360 the count(*) projection is replaced by _id, and the number of
                    // returned rows serves as the count instead of the first column.
                    if (is360())
                        args = new String[]{"_id"};
                    Cursor csr1 = context.getContentResolver().query(SMS_CONTENT, args,
                            TYPE + " = " + INBOX + " or " + TYPE + " = " + SENT, null, null);
                    if (csr1 != null && csr1.moveToFirst()) {
                        // Normally this reads the count(*) value; under is360 it reads an _id,
                        // which the next line overwrites.
                        count = csr1.getInt(0);
                        if (is360())
                            count = csr1.getCount();
                    }
                    if (csr1 != null) {
                        csr1.close();
                    }
                    Uri SMS_CONTENT2 = Uri.parse("content://mms/");
                    Cursor csr2 = context.getContentResolver().query(SMS_CONTENT2, new String[]{"count(*) as count"},
                            "(" + MSG_BOX + " =" + INBOX + " or " + MSG_BOX + " =" + SENT + ")" + " and (m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)"
                            , null, null);
                    if (csr2 != null && csr2.moveToFirst()) {
                        count = count + csr2.getInt(0);
                    }
                    if (csr2 != null) {
                        csr2.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                try {
                    Uri SMS_CONTENT = Uri.parse("content://sms/");
                    Cursor csr1 = context.getContentResolver().query(SMS_CONTENT, new String[]{"count(*) as count"},
                            TYPE + " < 4", null, null);
                    if (csr1 != null && csr1.moveToFirst()) {
                        count = csr1.getInt(0);
                    }
                    if (csr1 != null) {
                        csr1.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    Uri SMS_CONTENT2 = Uri.parse("content://mms/");
                    Cursor csr2 = context.getContentResolver().query(SMS_CONTENT2, new String[]{"count(*) as count"},
                            "(" + MSG_BOX + " =" + INBOX + " or " + MSG_BOX + " =" + SENT + ")" + " and (m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)"
                            , null, null);
                    if (csr2 != null && csr2.moveToFirst()) {
                        count = csr2.getInt(0);
                    }
                    if (csr2 != null) {
                        csr2.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Reads one page of SMS and MMS merged by date through a single union passed as projection,
     * with a trailing -- that comments out what the provider appends. page is a row offset and
     * size is unused: page 40 returns rows 41 to 60 of the newest-first list. The protocol column,
     * 0 for sms rows and 1 for pdu rows, picks the parser.
     */
    public static List<SMSModel> getAllSMSAndMMS(Context context, int page, int size) {
        String sort = " order by date desc limit " + page + ", " + PAGE_SIZE;
        // In a union the column names come from the first select, so the pdu part's sub_cs and
        // m_size land under the address and person aliases; parseToMMS takes the address from the
        // addr table and never reads those two. Both parts filter on deleted = 0.
        String[] args = {" * from (  select _id '_id', address 'address',  person 'person', body 'body', type 'type',    0 'protocol', thread_id 'thread_id',  date 'date', read 'read', locked 'locked' from sms where (type = 1 or type = 2) and deleted = 0  " +
                "union  select _id '_id', sub_cs 'sub_cs',    m_size 'm_size', sub 'body', msg_box 'type',  1 'protocol', thread_id 'thread_id',  date * 1000 'date', read 'read', locked 'locked'  from pdu where (msg_box =1 or msg_box =2) and (m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)  and deleted = 0 ) " +
                sort + "--"};
        // Same union without the deleted filter, used only when the first query throws; an
        // exception from this retry is not caught here.
        String[] neargs = {" * from (  select _id '_id', address 'address',  person 'person', body 'body', type 'type',    0 'protocol', thread_id 'thread_id',  date 'date', read 'read', locked 'locked' from sms where type = 1 or type = 2  " +
                "union  select _id '_id', sub_cs 'sub_cs',    m_size 'm_size', sub 'body', msg_box 'type',  1 'protocol', thread_id 'thread_id',  date * 1000 'date', read 'read', locked 'locked'  from pdu where (msg_box =1 or msg_box =2) and (m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)  ) " +
                sort + "--"};
        Uri SMS_CONTENT = Uri.parse("content://sms");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SMS_CONTENT, args,
                    null, null, null);
        } catch (Exception exception) {
            cursor = context.getContentResolver().query(SMS_CONTENT, neargs,
                    null, null, null);
            exception.printStackTrace();
        }
        List<SMSModel> sMSModels = new ArrayList<SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            // The union emits only protocol 0 or 1, so each row goes through exactly one of the
            // two parsers below.
            SMSModel sms = new SMSModel();
            do {
                int protocol = cursor.getInt(cursor.getColumnIndexOrThrow(PROTOCOL));
                if (protocol == 0) {// SMS
                    sms = parseToSMS(cursor);
                } else if (protocol == 1) { // MMS
                    sms = parseToMMS(context, cursor, true);
                }
                // Only SMS rows can reach this with an empty address, since parseToMMS always
                // returns a non-empty one.
                if (TextUtils.isEmpty(sms.getAddress())) {
                    sms.setAddress(lastAddress(context, sms.getThreadId()));
                }
                int type = sms.getType();
                if (type < 4) {
                    sMSModels.add(sms);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMSModels;
    }

    /**
     * Strips prefixes by position, not by content: a "+" anywhere with length over 3 removes the
     * first three characters, then 12520 anywhere with length over 5 removes the first five.
     * Examples: "+11234" becomes "234" and "12520777" becomes "777". Both steps can apply in turn;
     * null passes through unchanged.
     */
    public static String fixPhoneNum(String phoneNum) {
        if (phoneNum != null) {
            if (phoneNum.indexOf("+") != -1 && phoneNum.length() > 3) {
                phoneNum = phoneNum.substring(3);
            }
            if (phoneNum.indexOf("12520") != -1 && phoneNum.length() > 5) {
                phoneNum = phoneNum.substring(5);
            }
        }
        return phoneNum;
    }

    /**
     * Returns the first column of the first threads row with this _id, split on spaces. With no
     * row the result is an array holding one empty string; null comes back only when the provider
     * returns no cursor, which is what lastAddress tests before retrying.
     */
    public static String[] getRecipientIds(Context context, int id, boolean isMms) {

        Uri SMS_CONTENT = Uri.parse("content://sms");
        if (isMms) {
            SMS_CONTENT = Uri.parse("content://mms-sms/conversations");
        }
        // isMmsdrafts overrides both other choices and sends the query to the MMS drafts URI.
        if (isMmsdrafts) {
            SMS_CONTENT = Uri.parse("content://mms/drafts");
        }
        Cursor cursor = context.getContentResolver().query(SMS_CONTENT, new String[]{
                        " * from threads where threads._id ='" + id + "'" + " --"},
                null, null, null);
        if (cursor != null) {
            String sender = cursor.moveToFirst() ? cursor.getString(0) : "";
            cursor.close();
            return sender.split(" ");
        }
        return null;
    }

    /**
     * Resolves a thread's recipients to one ';'-joined address. The sms URI is tried first, and
     * the query is repeated with isCoolPad() as the isMms flag only when no cursor came back. Each
     * recipient id is looked up in canonical_addresses and its dashes removed. Example: ids "3 5"
     * with addresses "555-01" and "777" give "55501;777". No recipients give an empty string.
     */
    public static String lastAddress(Context context, int id) {
        StringBuilder sb = new StringBuilder();
        String address = "";
        String[] recipIds = getRecipientIds(context, id, false);
        if (recipIds == null) {
            recipIds = getRecipientIds(context, id, isCoolPad());
        }
        if (recipIds != null) {
            for (String rId : recipIds) {
                String str = getAddresses(context, rId, false);
                // getAddresses returns an empty string rather than null for a missing row or
                // cursor, so this retry runs only when the stored column value itself is null.
                if (str == null) str = getAddresses(context, rId, isCoolPad());
                str = str.replaceAll("-", "");
                sb.append(str).append(";");
                address = sb.toString();
                // The string is rebuilt and its trailing separator cut on every pass, so only the
                // value after the last pass matters.
                address = address.substring(0, address.lastIndexOf(";"));
            }
        }
        return address;
    }

    /**
     * Reads one page of the threads table through a raw projection; page is a row offset,
     * PAGE_SIZE the row count, size unused. Count, snippet and date come straight from the threads
     * columns, unlike getThreads, which recomputes them from the caches. Recipient ids are stored
     * raw for later address resolution.
     */
    public static List<SMSThreads> getThreadByPage(Context context, boolean isMms, int page, int size) {
        List<SMSThreads> sMSThreads = new ArrayList<SMSThreads>();
        Uri SMS_CONTENT = Uri.parse("content://sms");
        if (isMms) {
            SMS_CONTENT = Uri.parse("content://mms-sms/conversations");
        }
        Cursor cursor = null;
        try {
            String[] args = {"threads._id, threads.message_count, threads.recipient_ids, threads.snippet, " +
                    "threads.snippet_cs, threads.has_attachment,threads.date,threads.error " +
                    "from threads where threads.message_count > 0 order by threads.date desc limit " + page + ", " + PAGE_SIZE + "--"};
            cursor = context.getContentResolver().query(SMS_CONTENT, args,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SMSThreads thread = new SMSThreads();
                    int tid = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    int hasAttachment = cursor.getInt(cursor.getColumnIndexOrThrow("has_attachment"));
                    thread.setThreadId(tid);
                    String snippet = cursor.getString(cursor.getColumnIndexOrThrow("snippet"));
                    thread.setRecipientIds(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids")));
                    // Snippets of threads flagged with an attachment go through transUtf8, the
                    // same decoding applied to MMS subjects elsewhere.
                    snippet = hasAttachment == 1 ? transUtf8(snippet) : snippet;
                    thread.setSnippet(snippet);
                    thread.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
                    int messageCount = cursor.getInt(cursor.getColumnIndexOrThrow("message_count"));
                    thread.setMessageCount(messageCount);
                    thread.setSnippetCS(cursor.getInt(cursor.getColumnIndexOrThrow("snippet_cs")));
                    thread.setHasAttachment(hasAttachment);
                    if (messageCount > 0) {
                        sMSThreads.add(thread);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sMSThreads;
    }

    /**
     * Gets a page of threads, retrying with isCoolPad() as the isMms flag when the first attempt
     * returns none. All recipient ids are then resolved in one getAddressesList query and named
     * from allContacts. If allContacts is null it is loaded synchronously here on the calling
     * thread.
     */
    public static List<SMSThreads> getAllSMSThread(Context context, int page, int size) {
        List<SMSThreads> threads = null;
        threads = getThreads(context, false, page, size);
        if (threads == null || threads.size() == 0) {
            threads = getThreads(context, isCoolPad(), page, size);
        }
        if (threads != null) {
            Map<String, String> addressesList = getAddressesList(context, buildQueryRecipies(threads), isCoolPad());
            if (allContacts == null)
                allContacts = getContactAll(context);
            if (threads != null) {
                for (int j = 0; j < threads.size(); j++) {
                    SMSThreads t = threads.get(j);
                    String strName = null;
                    if (!TextUtils.isEmpty(t.getRecipientIds())) {
                        String ids[] = t.getRecipientIds().split(" ");
                        // One recipient: the address is used as stored, dashes kept, and the
                        // contact name if one exists, else the address. An id absent from
                        // addressesList leaves both address and name null.
                        if (ids.length < 2 && ids[0] != null) {
                            String str = addressesList.get(ids[0]);
                            t.setAddress(str);
                            strName = str;
                            if (allContacts.get(str) != null)
                                strName = allContacts.get(str);
                        } else {
                            // Several recipients: dashes removed, an unknown name replaced by its
                            // address, both joined by ';'. Example: ids "5 7" mapped to "555-01"
                            // and "777", with only "777" named "N7", give address "55501;777" and
                            // person name "55501;N7".
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sbName = new StringBuilder();
                            for (String rId : ids) {
                                String str = addressesList.get(rId);
                                if (str == null) str = "";
                                str = str.replaceAll("-", "");
                                String name = allContacts.get(str);
                                if (allContacts.get(str) == null) {
                                    name = str;
                                } else {
                                    name = allContacts.get(str);
                                }
                                sb.append(str).append(";");
                                sbName.append(name).append(";");
                            }
                            strName = sbName.toString();
                            strName = strName.substring(0, strName.lastIndexOf(";"));
                            String addr = sb.toString();
                            t.setAddress(addr.substring(0, addr.lastIndexOf(";")));
                        }
                        t.setPersonName(strName);
                    }
                }
            }
        }
        return threads;
    }

    /**
     * Fills address and person name only when the address is empty and recipient ids exist,
     * querying each id on its own through getAddresses and ContactUtils.getContactName rather than
     * in one batch as getAllSMSThread does. Exceptions are printed and can leave the thread partly
     * filled.
     */
    protected static void setValueByDb(Context context, SMSThreads thread) {
        try {
            if (TextUtils.isEmpty(thread.getAddress()) && thread.getRecipientIds() != null) {
                String ids[] = thread.getRecipientIds().split(" ");
                String strName;
                // A single recipient keeps its address as stored, dashes included; the loop below
                // strips dashes for several recipients.
                if (ids.length < 2 && ids[0] != null) {
                    String str = getAddresses(context, ids[0], false);
                    if (str == null) str = getAddresses(context, ids[0], isCoolPad());
                    thread.setAddress(str);
                    strName = ContactUtils.getContactName(context, str);
                } else {
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbName = new StringBuilder();
                    for (String rId : ids) {
                        String str = getAddresses(context, rId, false);
                        if (str == null) str = getAddresses(context, rId, isCoolPad());
                        str = str.replaceAll("-", "");
                        String name = ContactUtils.getContactName(context, str);
                        sb.append(str).append(";");
                        sbName.append(name).append(";");
                    }
                    String addr = sb.toString();
                    thread.setAddress(addr.substring(0, addr.lastIndexOf(";")));
                    strName = sbName.toString().substring(0, sbName.lastIndexOf(";"));
                }
                thread.setPersonName(strName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists one page of threads, newest first. Thread rows give id, recipient ids and flags, while
     * message count, date and snippet are recomputed from smsCache and mmsCache, loaded here when
     * either is null. With isMms true, threads found only in mmsCache are appended before the
     * final sort. page is a row offset with PAGE_SIZE rows; size is unused.
     */
    public static List<SMSThreads> getThreads(Context context, boolean isMms, int page, int size) {
        List<SMSThreads> sMSThreads = new ArrayList<SMSThreads>();
        String order = " limit " + page + ", " + PAGE_SIZE;
        Uri SMS_CONTENT = Uri.parse("content://sms");
        Cursor cursor = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                SMS_CONTENT = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(); // 使用url
            }
            // Raw projection carrying the SELECT. For isLenovo or is360 the message_count filter
            // is dropped, and empty threads are removed later by the cache-based count.
            String[] args = {" * from threads where threads.message_count > 0 order by threads.date desc" + order + "--"};
            if (isLenovo() || is360())
                args = new String[]{"* from threads order by date desc" + order + "--"};
            // isXiaoMi devices get a normal projection, selection and argument instead; the limit
            // rides at the end of the sort order string.
            if (isXiaoMi()) {
                String[] arg = {"_id", "message_count", "recipient_ids", "snippet_cs",
                        "has_attachment", "date", "error"};
                String select = "message_count > ?";
                String sortOrder = "date desc" + order + "--";
                String[] selectArgs = {"0"};
                cursor = context.getContentResolver().query(SMS_CONTENT, arg,
                        select, selectArgs, sortOrder);
            } else {
                cursor = context.getContentResolver().query(SMS_CONTENT, args,
                        null, null, null);
            }
            // The caches are rebuilt only when one of them is missing, so a thread list keeps
            // reflecting the existing caches until release or packageSMSAndMMS refreshes them.
            if (smsCache == null || mmsCache == null) {
                smsCache = getSMSAll(context);
                mmsCache = getAllMMS(context);
            }
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    do {
                        SMSThreads thread = new SMSThreads();
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        thread.setThreadId(id);
                        thread.setRecipientIds(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids")));
                        // The count is the number of cached inbox and sent messages, so a thread
                        // whose messages are all outside those boxes counts zero and is dropped
                        // below.
                        List<SMSModel> ls = smsCache.get(id);
                        List<SMSModel> lsMms = mmsCache.get(id);
                        int sms = ls == null ? 0 : ls.size();
                        int mms = lsMms == null ? 0 : lsMms.size();
                        int messageCount = sms + mms;
                        SMSModel smsModel = ls != null ? ls.get(0) : null;
                        SMSModel mmsModel = lsMms != null ? lsMms.get(0) : null;
                        // Both cache lists start with their newest message, and the later head
                        // supplies date and snippet. Example: SMS head at 1000 ms and MMS head at
                        // 2000 ms give the MMS date and subject; equal dates give the SMS one.
                        if (smsModel != null && mmsModel != null) {
                            if (mmsModel.getDate() > smsModel.getDate()) {
                                thread.setDate(mmsModel.getDate());
                                thread.setSnippet(mmsModel.getBody());
                            } else {
                                thread.setDate(smsModel.getDate());
                                thread.setSnippet(smsModel.getBody());
                            }
                        } else if (smsModel != null && mmsModel == null) {
                            thread.setDate(smsModel.getDate());
                            thread.setSnippet(smsModel.getBody());
                        } else if (smsModel == null && mmsModel != null) {
                            thread.setDate(mmsModel.getDate());
                            thread.setSnippet(mmsModel.getBody());
                        }
                        thread.setMessageCount(messageCount);
                        thread.setSnippetCS(cursor.getInt(cursor.getColumnIndexOrThrow("snippet_cs")));
                        thread.setHasAttachment(cursor.getInt(cursor.getColumnIndexOrThrow("has_attachment")));
                        // Number is the row count of the whole threads cursor, the same value on
                        // every thread of the page.
                        thread.setNumber(cursor.getCount());
                        if (messageCount > 0) {
                            sMSThreads.add(thread);
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // MMS-only threads are taken from the whole mmsCache, not just this page, so the
            // result can exceed PAGE_SIZE entries.
            if (isMms) {
                if (mmsCache != null && mmsCache.size() > 0) {
                    List<Integer> threadsIds = new ArrayList<Integer>();
                    Iterator iter = sMSThreads.iterator();
                    while (iter.hasNext()) {
                        SMSThreads thread = (SMSThreads) iter.next();
                        if (!threadsIds.contains(thread.getThreadId())) {
                            threadsIds.add(thread.getThreadId());
                        }
                    }
                    Iterator ite = mmsCache.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry me = (Map.Entry) ite.next();
                        if (!threadsIds.contains(me.getKey())) {
                            SMSThreads thread = parseToThread((Map.Entry<Integer, List<SMSModel>>) me);
                            if (thread.getMessageCount() > 0) {
                                sMSThreads.add(thread);
                            }
                        }
                    }
                }
            }
            // Newest first by the dates set above; Collections.sort is stable, so equal dates keep
            // their insertion order.
            Collections.sort(sMSThreads, new Comparator<SMSThreads>() {
                public int compare(SMSThreads t1, SMSThreads t2) {
                    if (t1 != null && t2 != null) {
                        if (t1.getDate() > t2.getDate()) {
                            return -1;
                        } else if (t1.getDate() == t2.getDate()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    return 0;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sMSThreads;
    }

    /**
     * Returns the inbox or sent MMS with this _id as parsed by parseToMMS, or a fresh SMSModel
     * when none matches.
     */
    public static SMSModel getMMSById(Context context, String id) {
        Uri MMS_CONTENT = Uri.parse("content://mms/");
        Cursor cursor = context.getContentResolver().query(MMS_CONTENT, new String[]{" * "},
                SMS_ID + " = ?" + " and " + "(" + MSG_BOX + " =" + INBOX + " or " + MSG_BOX + " =" + SENT + ")"
                        + " and " + "(m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)",
                new String[]{String.valueOf(id)}, null);
        SMSModel msModel = new SMSModel();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                msModel = parseToMMS(context, cursor, false);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return msModel;
    }

    /**
     * Returns the text column of the first part row of the message, or an empty string when the
     * message has no part rows.
     */
    public static String getMMSBody(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/part"), null,
                MID + "=?", new String[]{id}, null);
        String body = "";
        if (cursor != null && cursor.moveToFirst()) {
            body = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
        }
        if (cursor != null)
            cursor.close();
        return body;
    }

    /**
     * Reads the first addr row of a message, decoded through transUtf8, or an empty string when
     * there are no rows. Only the placeholder value triggers a look at the second row, and only a
     * non-empty second value replaces it.
     */
    public static String getMMSAddress(Context context, String id) {
        String selectionAdd = MSG_ID + "=?";
        Uri uriAdd = Uri.parse("content://mms/" + id + "/addr");
        Cursor cursor = context.getContentResolver().query(uriAdd, null,
                selectionAdd, new String[]{id}, null);
        String name = "";
        if (cursor != null && cursor.moveToFirst()) {
            name = transUtf8(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS)));
            //判断如果地址不合法并且有第二列就取第二列的地址
            if ("insert-address-token".equals(name)) {
                if (cursor.moveToNext()) {
                    String add = cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS));
                    if (!TextUtils.isEmpty(add)) {
                        name = transUtf8(add);
                    }
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return name;
    }

    /**
     * One thread's inbox and sent MMS, newest first, with ties ordered by _id.
     */
    public static List<SMSModel> getMMS(Context context, String threadId) {
        Uri MMS_CONTENT = Uri.parse("content://mms/");
        Cursor cursor = context.getContentResolver().query(MMS_CONTENT, new String[]{" * "},
                THREAD_ID + " = ?" + " and " + "(" + MSG_BOX + " =" + INBOX + " or " + MSG_BOX + " =" + SENT + ")"
                        + " and " + "(m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)",
                new String[]{String.valueOf(threadId)},
                " date desc, _id desc");
        List<SMSModel> sMSModels = new ArrayList<SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SMSModel msModel = parseToMMS(context, cursor, false);
                if (msModel.getType() < 4) {
                    sMSModels.add(msModel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMSModels;
    }

    /**
     * All inbox and sent MMS of the listed m_type values, in provider order.
     */
    public static List<SMSModel> getMMS(Context context) {
        Uri MMS_CONTENT = Uri.parse("content://mms/");
        Cursor cursor = context.getContentResolver().query(MMS_CONTENT, new String[]{" * "},
                "(" + MSG_BOX + " =" + INBOX + " or " + MSG_BOX + " =" + SENT + ")"
                        + " and " + "(m_type = 128 or m_type = 129 or m_type = 132 or m_type = 137 or m_type = 138)", null,
                null);
        List<SMSModel> sMSModels = new ArrayList<SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SMSModel msModel = parseToMMS(context, cursor, false);
                if (msModel.getType() < 4) {
                    sMSModels.add(msModel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMSModels;
    }

    /**
     * Reads every MMS with msg_box inbox or sent, newest _id first, without the m_type filter the
     * other MMS queries apply.
     */
    public static List<SMSModel> getMMSFilterDraft(Context context) {
        Uri MMS_CONTENT = Uri.parse("content://mms");
        Cursor cursor = context.getContentResolver().query(MMS_CONTENT, null,
                MSG_BOX + " =? or " + MSG_BOX + " =?", new String[]{INBOX, SENT},
                SMS_ID + " desc");
        List<SMSModel> sMSModels = new ArrayList<SMSModel>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SMSModel msModel = parseToMMS(context, cursor, false);
                if (!TextUtils.isEmpty(msModel.getAddress())) {
                    sMSModels.add(msModel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMSModels;
    }

    /**
     * Collects the thread_id of each MMS outside inbox and sent, one entry per message, so a
     * thread appears once for every such message.
     */
    public static List<Integer> getMMSFailIds(Context context) {
        Uri MMS_CONTENT = Uri.parse("content://mms/");
        Cursor cursor = context.getContentResolver().query(MMS_CONTENT, new String[]{" * "},
                "(" + MSG_BOX + " != " + INBOX + " and " + MSG_BOX + " != " + SENT + ")"
                , null, null);
        List<Integer> sMsgId = new ArrayList<Integer>();
        if (cursor != null && cursor.moveToFirst()) {
            int id;
            do {
                try {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(THREAD_ID));
                    sMsgId.add(id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMsgId;
    }

    /**
     * Collects the thread_id of each SMS whose type is neither inbox nor sent, one entry per
     * message; only the thread_id column is read from the projection.
     */
    public static List<Integer> getSMSFailIds(Context context) {
        Uri SMS_CONTENT = Uri.parse("content://sms/");
        Cursor cursor = context.getContentResolver().query(SMS_CONTENT,
                new String[]{SMS_ID, ADDRESS, PERSON, BODY, TYPE, PROTOCOL, THREAD_ID, DATE, LOCKED},
                TYPE + " != " + INBOX + " and " + TYPE + " != " + SENT, null, null);
        List<Integer> sMsgId = new ArrayList<Integer>();
        if (cursor != null && cursor.moveToFirst()) {
            int id;
            do {
                try {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(THREAD_ID));
                    sMsgId.add(id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sMsgId;
    }

    /**
     * For each id the SMS table is tried first; when the returned model has a null id, the MMS
     * lookup result is added instead, even if that lookup also found nothing. The result holds one
     * entry per input id, in input order.
     */
    public static List<SMSModel> getFailedSMS(Context context, List<String> failedIds) {
        List<SMSModel> smsModels = new ArrayList<SMSModel>();
        if (failedIds != null) {
            SMSModel sms = null;
            for (String id : failedIds) {
                sms = new SMSModel();
                sms = getSMSByID(context, id);
                if (sms.getId() != null) {
                    smsModels.add(sms);
                } else {
                    smsModels.add(getMMSById(context, id));
                }
            }
        }
        return smsModels;
    }

    /**
     * Expects lists.get(0) to hold SMS and lists.get(1) MMS, and returns their ids as two lists in
     * the same order. A null inner list gives an empty id list; fewer than two inner lists give an
     * empty outer list.
     */
    public static List<List<String>> getSMSIds(List<List<SMSModel>> lists) {
        List<List<String>> ids = new ArrayList<List<String>>();
        if (lists != null && lists.size() >= 2) {
            List<SMSModel> smsList = lists.get(0);
            List<SMSModel> mmsList = lists.get(1);
            int smsSize = smsList == null ? 0 : smsList.size();
            List<String> smsIds = new ArrayList<String>(smsSize);
            for (int i = 0; i < smsSize; i++) {
                smsIds.add(smsList.get(i).getId());
            }
            int mmsSize = mmsList == null ? 0 : mmsList.size();
            List<String> mmsIds = new ArrayList<String>(mmsSize);
            for (int i = 0; i < mmsSize; i++) {
                mmsIds.add(mmsList.get(i).getId());
            }
            ids.add(smsIds);
            ids.add(mmsIds);
        }
        return ids;
    }

    /**
     * Maps canonical address ids to address text for the comma list built by buildQueryRecipies.
     * The listed brand checks switch to the canonical-addresses URI, and isLenovo drops the
     * in-clause and loads the whole table. Column 0 is the id and column 1 the address, in
     * projection order; failures are printed and an empty or partial map returned.
     */
    public static Map<String, String> getAddressesList(Context context, String id, boolean isMms) {
        Map<String, String> list = new HashMap<String, String>();
        Uri SMS_CONTENT = Uri.parse("content://sms");
        if (isXiaoMi() || is360() || isXiaoLaJiao() || isLePhone() || isCoolPad()) {
            SMS_CONTENT = Uri.parse("content://mms-sms/canonical-addresses");
        }
        Cursor cursor = null;
        try {
            String[] arg = {"canonical_addresses._id,canonical_addresses.address from canonical_addresses where canonical_addresses._id in (" + id + ")" + " --"};
            if (isLenovo())
                arg = new String[]{"canonical_addresses._id,canonical_addresses.address from canonical_addresses" + " --"};
            cursor = context.getContentResolver().query(SMS_CONTENT, arg,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String sNumber = cursor.getString(0);
                    String sContent = cursor.getString(1);
                    list.put(sNumber, sContent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * True when the device holds at least one message whose key is absent from the current
     * account's uploaded records; a null or empty local read gives false.
     */
    public static boolean hasDiff(Context context) {
        Map<String, SMSModel> sms = SMSUtil.getAllSmsAsMap(context);
        if (sms != null && !sms.isEmpty()) {
            Map<String, SMSModel> uploadedSms = DBUploadedSMSUtil.getUploadedSMSLists(context, CloudSdkAccountManager.getUserInfo().getAccount());
            return hasDiffSMS(context, sms, uploadedSms);
        }
        return false;
    }

    /**
     * Matching uses only the key strings, not the model contents, and uploadedSms must not be
     * null. The first local key missing from the uploaded map ends the scan with true.
     */
    public static boolean hasDiffSMS(Context context, Map<String, SMSModel> sms, Map<String, SMSModel> uploadedSms) {
        if (sms.isEmpty()) {
            Logger.d("AutoBackup hasDiffSMS", "local have no sms");
            return false;
        }

        if (!sms.isEmpty() && uploadedSms.isEmpty()) {
            return true;
        }
        if (!sms.isEmpty() && !uploadedSms.isEmpty()) {
            for (Map.Entry<String, SMSModel> entry : sms.entrySet()) {
                if (!uploadedSms.containsKey(entry.getKey())) { //上次上传成功的
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the local messages not yet uploaded for the current account, or null when the local
     * read failed or found nothing.
     */
    public static List<SMSModel> haveDiff(Context context) {
        Map<String, SMSModel> sms = SMSUtil.getAllSmsAsMap(context);
        if (sms != null && !sms.isEmpty()) {
            Map<String, SMSModel> uploadedSms = DBUploadedSMSUtil.getUploadedSMSLists(context, CloudSdkAccountManager.getUserInfo().getAccount());
            return getUnUploadSMS(context, sms, uploadedSms);
        }
        return null;
    }

    /**
     * Counts messages still to back up for the signed-in account, using the application's global
     * context. Before comparing, it stores the local total in preferences under
     * sms_the_lastest_operate_count followed by the account.
     */
    public static int getUnBackupCount() {
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        Map<String, SMSModel> localSMSMap = SMSUtil.getAllSmsAsMap(context);
        if (localSMSMap == null || localSMSMap.isEmpty()) {
            Logger.i(TAG, "没有短彩信需要自动备份");
            return 0;
        }
        String userAccount = CloudSdkAccountManager.getUserInfo().getAccount();
        SharePreferencesUtil.putInt("sms_the_lastest_operate_count" + userAccount, localSMSMap.size());
        Map<String, SMSModel> uploadedSMSLists = DBUploadedSMSUtil.getUploadedSMSLists(context, userAccount);
        if (uploadedSMSLists != null && uploadedSMSLists.size() > 0) {
            Logger.i(TAG, "已经上传的 uploadedSmsMap.size ：" + uploadedSMSLists.size());
        } else {
            Logger.i(TAG, "已经上传的  uploadedSmsMap is  null");
        }
        return getUnUploadSMSCount(context, localSMSMap, uploadedSMSLists);
    }

    /**
     * When nothing was uploaded, every local model is returned as is, with its normalised address.
     * Otherwise each missing model gets its raw originaddress back before being listed, changing
     * the shared model object.
     */
    public static List<SMSModel> getUnUploadSMS(Context context, Map<String, SMSModel> sms, Map<String, SMSModel> uploadedSms) {
        List<SMSModel> unUploaededSMS = new ArrayList<SMSModel>();
        if (sms.isEmpty()) {
            Logger.d("AutoBackup", "local have no sms");
            return unUploaededSMS;
        }
        Logger.d("AutoBackup", "local have sms:" + sms.size());

        if (!sms.isEmpty() && uploadedSms.isEmpty()) {
            Logger.d("AutoBackup", " has uploaded is null ");
            unUploaededSMS.addAll(sms.values());
        } else if (!sms.isEmpty() && !uploadedSms.isEmpty()) {
            Logger.d("AutoBackup", "have uploaded sms num" + uploadedSms.size());
            for (Map.Entry<String, SMSModel> entry : sms.entrySet()) {
                if (!uploadedSms.containsKey(entry.getKey())) { //上次上传成功的
                    SMSModel smsModel = entry.getValue();
                    smsModel.setAddress(smsModel.getOriginaddress());
                    unUploaededSMS.add(smsModel);
                }
                // The setting is read after every entry, so switching it off ends the scan after
                // the current entry and returns a partial list.
                if (!BackupUtil.getSMSAutoSyncSeting()) {   //开关关闭直接退出循环
                    break;
                }
            }
        }
        return unUploaededSMS;
    }

    /**
     * Same comparison as getUnUploadSMS without the setting check, returning only the size. It
     * still copies originaddress into address on the missing models as a side effect.
     */
    public static int getUnUploadSMSCount(Context context, Map<String, SMSModel> sms, Map<String, SMSModel> uploadedSms) {
        List<SMSModel> unUploaededSMS = new ArrayList<SMSModel>();
        if (sms.isEmpty()) {
            Logger.d("AutoBackup", "local have no sms");
            return 0;
        }
        Logger.d("AutoBackup", "local have sms:" + sms.size());

        if (!sms.isEmpty() && uploadedSms.isEmpty()) {
            Logger.d("AutoBackup", " has uploaded is null ");
            unUploaededSMS.addAll(sms.values());
        } else if (!sms.isEmpty() && !uploadedSms.isEmpty()) {
            Logger.d("AutoBackup", "have uploaded sms num" + uploadedSms.size());
            for (Map.Entry<String, SMSModel> entry : sms.entrySet()) {
                if (!uploadedSms.containsKey(entry.getKey())) { //上次上传成功的
                    SMSModel smsModel = entry.getValue();
                    smsModel.setAddress(smsModel.getOriginaddress());
                    unUploaededSMS.add(smsModel);
                }
            }
        }
        return unUploaededSMS.size();
    }

    /**
     * Requires a brand match from isXiaoMi plus this exact model, compared ignoring case.
     */
    public static boolean isRedmiNote4X() {
        if (isXiaoMi() && "Redmi Note 4X".equalsIgnoreCase(android.os.Build.MODEL))
            return true;
        return false;
    }

    public static boolean isXiaoMiMIX2() {
        if (isXiaoMi() && "MIX 2".equals(Build.MODEL.toUpperCase())) {
            return true;
        }
        return false;
    }

    /**
     * Requires both brand and model to match, each compared upper-cased.
     */
    public static boolean isXiaoLaJiao() {
        if ("SPRD".equals(Build.BRAND.toUpperCase()) &&
                "20180101M".equals(Build.MODEL.toUpperCase())) {
            return true;
        }
        return false;
    }

    /**
     * True when the first three bytes equal the head array. Arrays of three or fewer bytes always
     * give false because of the length > 3 test.
     */
    public static boolean isUTF81(byte[] b) {
        if (b != null && b.length > 3) {
            byte[] head = {-17, -69, -65};
            return b[0] == head[0] && b[1] == head[1] && b[2] == head[2];
        }
        return false;
    }

    /**
     * Heuristic test on raw bytes. All-ASCII input, including an empty array, gives false.
     * Otherwise it measures what share of non-ASCII bytes sit in recognised three-byte groups and
     * accepts a share above 98, or above 95 when over 30 bytes matched.
     */
    public static boolean isUTF8(byte[] input) {
        int i;
        int asclen = 0;
        int utf8len = 0;
        int length = input.length;
        for (i = 0; i < length; i++) {
            // (b & 0x7F) == b holds exactly for byte values 0 to 127, which are counted as ASCII.
            if ((input[i] & 0x7F) == input[i]) {
                asclen++;
                continue;
            }
            // A byte from -32 to -17 followed by two bytes from -128 to -65 counts as three
            // matched bytes and the scan skips past them; any other non-ASCII byte counts toward
            // neither total.
            if (-32 <= input[i] && input[i] <= -17) {
                if (i + 2 < length) {
                    if (-128 <= input[i + 1] && input[i + 1] <= -65 && -128 <= input[i + 2] && input[i + 2] <= -65) {
                        utf8len += 3;
                        i += 2;
                    }
                }
            }
        }
        if (asclen == length) { // 如果全部都是ASCII,说明这不是UTF-8
            return false;
        }
        // The division is done in int before widening. Example: 40 non-ASCII bytes with 39 matched
        // give 3900 / 40 = 97, not above 98 but above 95 with 39 > 30, so true; 33 with 30 matched
        // give 90, so false. The divisor is never zero because the all-ASCII case returned above.
        double score = 100 * utf8len / (length - asclen);
        return score > 98 ? true : score > 95 && utf8len > 30;
    }

    /**
     * Returns the string unchanged when its default-charset bytes look like UTF-8 and do not start
     * with the isUTF81 head. Otherwise it reinterprets the ISO-8859-1 bytes as UTF-8, which
     * restores text that was decoded one byte per character; plain ASCII comes through that branch
     * unchanged. Null and empty strings pass through.
     */
    public static String transUtf8(String src) {
        try {
            if (!TextUtils.isEmpty(src)) {
                boolean isUTF8 = SMSUtil.isUTF8(src.getBytes());
                boolean isUTF81 = SMSUtil.isUTF81(src.getBytes());
                if (isUTF8 && !isUTF81) {
                    return src;
                } else {
                    src = new String(src.getBytes("iso8859-1"), StandardCharsets.UTF_8);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return src;
    }

    /**
     * isChuizi devices are excluded first, so they report false here even though
     * isDefaultSmsPackage reports true for them.
     */
    public static boolean isNotDefaultSmsPackage() {
        return !ModelAdaptationUtil.isChuizi() && !isDefaultSmsPackage();
    }

    /**
     * Reports true below Lollipop, on isChuizi devices and when the package name is empty;
     * otherwise compares this app's package with the platform's default SMS package.
     */
    public static boolean isDefaultSmsPackage() {
        String packageName = CloudSdkApplication.getInstance().getGlobalContext().getPackageName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ModelAdaptationUtil.isChuizi() || TextUtils.isEmpty(packageName)) {
            return true;
        }

        return packageName.equals(Telephony.Sms.getDefaultSmsPackage(CloudSdkApplication.getInstance().getGlobalContext()));
    }

    /**
     * Matches on the upper-cased brand or on a case-sensitive model prefix.
     */
    public static boolean isXiaoMi() {
        return Build.BRAND.toUpperCase() == "XIAOMI" || "XIAOMI".equals(Build.BRAND.toUpperCase()) || Build.MODEL.startsWith("Xiaomi");
    }

    /**
     * Matches on the upper-cased brand or on a fixed model prefix.
     */
    public static boolean is360() {
        return Build.BRAND.toUpperCase() == "QIKU" || "QIKU".equals(Build.BRAND.toUpperCase()) ||
                Build.MODEL.startsWith("8676-A01");
    }

    public static boolean isLenovo() {
        return Build.BRAND.toUpperCase() == "LENOVO" || "LENOVO".equals(Build.BRAND.toUpperCase()) || Build.MODEL.startsWith("LENOVO");
    }

    /**
     * Matches on the upper-cased brand or on a case-sensitive model prefix.
     */
    public static boolean isCoolPad() {
        return Build.BRAND.toUpperCase() == "COOLPAD" || "COOLPAD".equals(Build.BRAND.toUpperCase()) ||
                Build.MODEL.startsWith("Coolpad");
    }

    public static boolean isVivo() {
        return Build.BRAND.toUpperCase().equals("VIVO") ||
                Build.MODEL.startsWith("VIVO");
    }

    /**
     * Requires both the brand and the full model name to match, each compared upper-cased.
     */
    public static boolean isLePhone() {
        return "LEPHONE".equals(Build.BRAND.toUpperCase()) && "LEPHONE P1".equals(Build.MODEL.toUpperCase());
    }

    /**
     * && binds tighter than ||, so this is true for the first brand alone, or for the second brand
     * with one of the three listed models.
     */
    public static boolean isSony() {
        return Build.BRAND.toUpperCase() == "SONY" || "SONY".equals(Build.BRAND.toUpperCase()) ||
                "SAMSUNG".equals(Build.BRAND.toUpperCase()) && ("I9300".equals(Build.MODEL.toUpperCase()) || "I9308".equals(Build.MODEL.toUpperCase()) || "I535".equals(Build.MODEL.toUpperCase()));
    }


    /**
     * Opens the system dialog that asks the user to change the default SMS app, reporting back
     * through requestCode. It does nothing below Lollipop, for a null or finishing activity, or
     * when no package name is available.
     */
    public static void jumpSelectDefaultSmsPackage(Activity activity, int requestCode, boolean isSave) {
        String pkgName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (activity != null && !activity.isFinishing()) {
                // Saving mode: the current default is recorded when it is another app, and the
                // request names this app as the new default.
                if (isSave) {
                    pkgName = activity.getPackageName();
                    String defPkgName = Telephony.Sms.getDefaultSmsPackage(activity);
                    if (!TextUtils.isEmpty(defPkgName) && !defPkgName.equals(pkgName)) {
                        //记录默认短信应用
                        SharePreferencesUtil.putString("default_sms_app", defPkgName);
                    }
                } else {
                    // Restore mode: the request names the app recorded earlier; when nothing was
                    // recorded the method returns without opening anything.
                    pkgName = SharePreferencesUtil.getString("default_sms_app", "");
                }

                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, pkgName);
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * On a new thread, and only when READ_SMS is granted, rebuilds both caches if the SMS cache is
     * missing or the inbox-and-sent total from getTotalCount(context, 0) differs from the value
     * stored under last_sms_local_num. Once the cache exists, a zero total never triggers a
     * rebuild.
     */
    public static void packageSMSAndMMS(final Context context) {
        new Thread(new Runnable() {
            // 在新的线程进行读取短彩信动作。
            @Override
            public void run() {
                if (!PermissionUtil.checkPermissions(context, new String[]{"android.permission.READ_SMS"}))
                    return;
                int count = getTotalCount(context, 0);
                int old = SharePreferencesUtil.getInt("last_sms_local_num", 0);
                if (smsCache == null || (count > 0 && count != old)) {
                    SharePreferencesUtil.putInt("last_sms_local_num", count);
                    smsCache = getSMSAll(context);
                    mmsCache = getAllMMS(context);
                }

            }
        }).start();
    }


    /**
     * Inserts each MMS into list before the first element with an older date, so list should
     * already be newest first. Example: dates [5, 3, 1] and an MMS at 4 give [5, 4, 3, 1]. An MMS
     * whose date is not greater than any element's, or any MMS when list is empty, is not
     * inserted. A null list_mms leaves list unchanged.
     */
    public static void addMMS(List<SMSModel> list, List<SMSModel> list_mms) {
        if (null == list_mms) {
            return;
        }
        for (SMSModel model : list_mms) {
            int position = 0;
            // The size is read afresh for each MMS, so later MMS are compared against earlier
            // insertions too.
            int total = list.size();
            for (int i = 0; i < total; i++) {
                SMSModel smsModel = list.get(i);
                if (model.getDate() > smsModel.getDate()) {
                    position = i;
                    list.add(position, model);
                    break;
                }
            }
        }
    }
}
