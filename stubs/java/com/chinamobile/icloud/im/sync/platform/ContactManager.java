package com.chinamobile.icloud.im.sync.platform;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.chinamobile.contacts.sdk.utils.BatchOperation;
import com.chinamobile.contacts.sdk.utils.ContactOperations;
import com.chinamobile.contacts.sdk.utils.MergerContactsManager;
import com.chinamobile.icloud.im.sync.data.ContactAccessor;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.model.EmailKind;
import com.chinamobile.icloud.im.sync.model.JSONObjectFactory;
import com.chinamobile.icloud.im.sync.model.PhoneKind;
import com.chinamobile.icloud.im.sync.model.RawContact;
import com.chinamobile.icloud.im.sync.model.SyncAction;
import com.chinamobile.icloud.im.sync.util.http.entity.ContentProducer;
import com.huawei.mcs.base.config.McsConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the contacts-sync SDK's ContactManager (not served). A sync sends the phone's
 * contacts as vCards (SyncContentProducer's body) to the cloud's contacts service, or fetches the
 * cloud's contacts and writes them into the phone, merging each into a local contact of the same
 * name as MergerContactsManager merges duplicates. The service is at "contacts" under the cloud
 * address that the backup module's settings give McsConfig (addr_rif).
 */
public class ContactManager {
    private static final String VERSION = "1.0.5";
    private static ContactManager instance;

    private final Context context;
    private volatile boolean running;
    private volatile boolean cancel;
    private volatile boolean retry;
    private SyncListener listener;

    /** The steps of one sync, reported as they happen. */
    public interface SyncListener {
        int getAction();

        void setAction(int action);

        Auth getAuth();

        String getAuthToken();

        String getFrom();

        String getUser();

        void httpResponseText(String result, String code);

        boolean isContactCanReadAndWrite();

        boolean isReContactCanReadAndWrite();

        void isRuning(Auth auth);

        void onAck(Auth auth, String ack);

        void onAuthSession(Auth auth, boolean isTimeOut);

        void onDeleteContacts(List<RawContact> list);

        void onThrowException(Auth auth, int action, Exception error);

        void onExecuting(Auth auth, int action);

        void onPreAck(Auth auth);

        void onPreExecuteAuthSession(Auth auth);

        void onProgress(Auth auth, int action, int value, int allValue);

        void onSync(Auth auth, int action, boolean isSucess);

        void onSyncFailData(List<RawContact> list);
    }

    private ContactManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ContactManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static ContactManager getInstance() {
        return instance;
    }

    public static String getVersion(Context context) {
        return VERSION;
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    /** The stand-in keeps no local-to-cloud id map between syncs, so there is nothing to clear. */
    public static void clearAutoSyncRelationMap(Context context, String userId) {
    }

    public String getFrom() {
        return listener == null ? "" : listener.getFrom();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void cancel() {
        cancel = true;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void writeToLogJson(String text, int code) {
        android.util.Log.i("ContactManager", text + " " + code);
    }

    /** Backs up (action 4 or one-key 23) or restores (5 or one-key 24) the phone's contacts. */
    public void syncContacts(SyncListener listener) {
        this.listener = listener;
        running = true;
        cancel = false;
        Auth auth = listener.getAuth();
        int action = listener.getAction();
        boolean backup = action == 4 || action == 23;
        try {
            listener.onPreExecuteAuthSession(auth);
            listener.onAuthSession(auth, false);
            listener.onExecuting(auth, action);
            List<RawContact> local = loadLocalContacts();
            File file = File.createTempFile("contacts", ".vcf", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                for (RawContact contact : backup ? local : new ArrayList<RawContact>()) {
                    contact.setState(SyncAction.ADD);
                    out.write(contact.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            String reply = post(new SyncContentProducer(backup ? 4 : 5, auth, file), "");
            file.delete();
            Map<String, String> log = header(reply);
            if (!"0".equals(log.get("errorCode"))) {
                auth.setError_code(Integer.parseInt(log.get("errorCode")));
                auth.setError_message(log.get("errorMsg"));
                listener.onSync(auth, action, false);
                return;
            }
            int[] counts = backup ? new int[2] : restore(auth, action, local, reply.substring(reply.indexOf("\n\n") + 2));
            if (cancel) {
                return;
            }
            String text = reply.substring(0, reply.indexOf("\n\n"));
            listener.httpResponseText("add:" + counts[0] + "\nreplace:" + counts[1] + "\ndelete:0\n" + text, "1");
            listener.onSync(auth, action, true);
        } catch (IOException | RuntimeException e) {
            auth.setError_code(-1);
            auth.setError_message(String.valueOf(e.getMessage()));
            listener.onSync(auth, action, false);
        } finally {
            running = false;
        }
    }

    /**
     * Writes the cloud's contacts into the phone. One with the name of a local contact is merged
     * into it (the local one is replaced by the merge); one that adds nothing to it is skipped.
     * Returns the counts added and replaced.
     */
    private int[] restore(Auth auth, int action, List<RawContact> local, String vcards) throws IOException {
        Map<String, RawContact> byName = new HashMap<>();
        for (RawContact contact : local) {
            byName.put(contact.getStructuredName().getDisplayName(), contact);
        }
        List<RawContact> cloud = parseVCards(vcards);
        int added = 0;
        int replaced = 0;
        for (int i = 0; i < cloud.size() && !cancel; i++) {
            RawContact contact = cloud.get(i);
            RawContact same = byName.get(contact.getStructuredName().getDisplayName());
            BatchOperation batch = new BatchOperation(context, context.getContentResolver());
            try {
                if (same == null) {
                    ContactOperations.addContact(contact, batch);
                    added++;
                } else if (!numbers(same).containsAll(numbers(contact))) {
                    RawContact merged = MergerContactsManager.getInstance().mergerRawContact(Arrays.asList(same, contact));
                    ContactOperations.deleteContacts(Arrays.asList(same.getContactId()), context);
                    ContactOperations.addContact(merged, batch);
                    replaced++;
                }
                batch.execute();
            } catch (Exception e) {
                throw new IOException(e);
            }
            listener.onProgress(auth, action, i + 1, cloud.size());
        }
        return new int[] {added, replaced};
    }

    private static HashSet<String> numbers(RawContact contact) {
        HashSet<String> set = new HashSet<>();
        for (PhoneKind phone : contact.getPhones()) {
            set.add(phone.getNumber());
        }
        return set;
    }

    /** The phone's own contacts, each read as MergerContactsManager reads one. */
    private List<RawContact> loadLocalContacts() {
        MergerContactsManager.init(context);
        ContentResolver resolver = context.getContentResolver();
        List<RawContact> list = new ArrayList<>();
        String[] args = ContactAccessor.getSimSelectionArgs();
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                MergerContactsManager.getSelectionSIM(false, args), args, null)) {
            while (c != null && c.moveToNext()) {
                RawContact contact = new RawContact();
                contact.setContactId(c.getLong(0));
                MergerContactsManager.getInstance().loadContact(resolver, contact);
                list.add(contact);
            }
        }
        return list;
    }

    /** Reads the vCards that RawContact.toString writes: the name, phones and e-mails. */
    static List<RawContact> parseVCards(String text) {
        List<RawContact> list = new ArrayList<>();
        RawContact contact = null;
        for (String line : text.split("\n")) {
            if (line.endsWith("BEGIN:VCARD")) {
                contact = new RawContact();
                list.add(contact);
            } else if (contact == null || line.indexOf(':') < 0) {
                continue;
            }
            String key = line.substring(0, line.indexOf(':'));
            String value = line.substring(line.indexOf(':') + 1);
            if (key.startsWith("N;")) {
                contact.getStructuredName().setDisplayName(value.split(";", -1)[0]);
            } else if (key.startsWith("TEL")) {
                for (String number : value.split("\\\\/")) {
                    PhoneKind phone = new PhoneKind();
                    phone.setNumber(number);
                    phone.setType(key.equals("TEL;CELL") ? 2 : key.contains("HOME") ? 1 : key.contains("WORK") ? 3 : 7);
                    contact.getPhones().add(phone);
                }
            } else if (key.startsWith("EMAIL")) {
                for (String address : value.split("\\\\/")) {
                    EmailKind email = new EmailKind();
                    email.setAddress(address);
                    email.setType(key.contains("HOME") ? 1 : key.contains("WORK") ? 2 : 3);
                    contact.getEmails().add(email);
                }
            }
        }
        return list;
    }

    /** The "key:value" lines before the first blank line of a reply. */
    private static Map<String, String> header(String reply) {
        Map<String, String> map = new HashMap<>();
        for (String line : reply.substring(0, Math.max(0, reply.indexOf("\n\n"))).split("\n")) {
            int i = line.indexOf(':');
            if (i > 0) {
                map.put(line.substring(0, i), line.substring(i + 1));
            }
        }
        return map;
    }

    /** The number of contacts the cloud holds for the session, or a negative error code. */
    public int getContactListcount(Auth auth) {
        try {
            return new JSONObject(getContactList(auth, 0, 0)).getJSONObject("result").getInt("total");
        } catch (Exception e) {
            return -1;
        }
    }

    /** One page of the cloud's contacts, as JSON: result.total and result.contact_list. */
    public String getContactList(Auth auth, int offset, int size) {
        try {
            String reply = post(new SyncContentProducer(11, auth), "?offset=" + offset + "&size=" + size);
            return reply.startsWith("{") ? reply : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The stand-in keeps no mapping, so every contact of the phone counts as changed. */
    public List<RawContact> getChangedContactsListByMapping(ContentResolver resolver, Auth auth) {
        return loadLocalContacts();
    }

    /** Exchanges the cloud token for a contacts session; the reply's result holds session, user_id and expires_in. */
    public JSONObject authTokenLogin(Auth auth, String token, String type) throws Exception {
        JSONObject request = JSONObjectFactory.getInstance().createAuthTokenLogin(auth, token, type, "mcloud", null, null);
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
        return new JSONObject(post(out -> out.write(body), ""));
    }

    private String post(ContentProducer producer, String query) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(McsConfig.getString("addr_rif") + "contacts" + query).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", McsConfig.getString("user_author_key")); // as the MCS calls carry it
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try (OutputStream out = conn.getOutputStream()) {
                producer.writeTo(out);
            }
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
