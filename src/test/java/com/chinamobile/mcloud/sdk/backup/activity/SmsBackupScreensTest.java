package com.chinamobile.mcloud.sdk.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.NotifySMSDataChange;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.huawei.mcs.base.config.McsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.mcs.McsMessages;
import standin.mcs.McsStandIn;

/** The SMS backup screens as the backup hub opens them: back up the phone's messages, restore them from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsBackupScreensTest {
    private static final McsStandIn cloud = new McsStandIn();
    private static String url;
    private Application app;
    private ActivityController<MainSMSActivity> main;

    /** The phone's message store: sms, mms, threads and their addresses, queried as the system providers allow. */
    public static class TelephonyStore extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                    + " date INTEGER, protocol INTEGER, read INTEGER, status INTEGER, type INTEGER, body TEXT,"
                    + " locked INTEGER DEFAULT 0, seen INTEGER)");
            db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
                    + " read INTEGER, sub TEXT, sub_cs INTEGER, ct_t TEXT, m_type INTEGER, locked INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER, message_count INTEGER,"
                    + " recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER, read INTEGER, type INTEGER, error INTEGER,"
                    + " has_attachment INTEGER)");
            db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
            return true;
        }

        private String table(Uri uri) {
            return "mms-sms".equals(uri.getAuthority()) ? "threads" : uri.getAuthority();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single projection holding "... from ..." is run as the select it completes.
            if (projection != null && projection.length == 1 && projection[0].contains(" from ")) {
                return db.rawQuery("SELECT " + projection[0], null);
            }
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private TelephonyStore store;

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = cloud.start();
        }
        cloud.messages.messages.clear();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mcs_server_cfg_hidden", 0).edit()
                .putString("ose_url", url).putString("ose_url_https", url).commit();
        CloudSdkApplication.getInstance().init(app);
        McsThirdLoginRsp login = new McsThirdLoginRsp();
        login.account = "13800000000";
        login.token = "tok";
        CloudSdkAccountManager.saveUserInfo(login);
        // The hub hands the account to the MCS layer before it opens the SMS screen.
        McsConfig.setString("user_account", login.account);
        SharePreferencesUtil.putBoolean("sms_backup_first_tip", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());

        store = Robolectric.buildContentProvider(TelephonyStore.class).create("sms").get();
        ShadowContentResolver.registerProviderInternal("mms", store);
        ShadowContentResolver.registerProviderInternal("mms-sms", store);
        thread(1, "13900000001", 1_700_000_060_000L, 2);
        thread(2, "13900000002", 1_700_000_120_000L, 1);
        sms(1, "13900000001", 1_700_000_000_000L, 1, "hello");
        sms(1, "13900000001", 1_700_000_060_000L, 2, "hi back");
        sms(2, "13900000002", 1_700_000_120_000L, 1, "meeting at 3");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
        NotifySMSDataChange.unregisterContentObserver(app); // the app keeps it for the process; a test's ends with the test
    }

    private void thread(int id, String address, long date, int count) {
        store.db.execSQL("INSERT INTO canonical_addresses (_id, address) VALUES (?, ?)", new Object[] {id, address});
        store.db.execSQL("INSERT INTO threads (_id, date, message_count, recipient_ids, snippet_cs, has_attachment, error)"
                + " VALUES (?, ?, ?, ?, 0, 0, 0)", new Object[] {id, date, count, String.valueOf(id)});
    }

    private void sms(int thread, String address, long date, int type, String body) {
        ContentValues v = new ContentValues();
        v.put("thread_id", thread);
        v.put("address", address);
        v.put("date", date);
        v.put("read", 1);
        v.put("type", type);
        v.put("body", body);
        v.put("protocol", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/"), v);
    }

    private int phoneMessages() {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null)) {
            return c.getCount();
        }
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits for the toast that ends a backup or restore of count messages. The task's thread posts it last, and
     * one still posting once its test has ended would land while the next test's application is being made.
     * It is looked for among all shown toasts: an automatic backup's own toast may come after it.
     */
    private boolean awaitToast(int finished, int count) throws InterruptedException {
        String words = app.getString(finished) + "，" + app.getString(R.string.sms_backup_succ_num) + count + "条";
        return await(() -> ShadowToast.showedToast(words));
    }

    /** A tap after the screens' 0.8 s double-tap guard has passed. */
    private static void tap(android.view.View view) throws InterruptedException {
        Thread.sleep(850);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the right (confirm) button of the dialog the screen shows. */
    private static void confirm(androidx.fragment.app.FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(com.chinamobile.mcloud.sdk.common.R.id.dialog_tv_right).performClick();
            }
        }
    }

    /** Opens the SMS screen with the intent the backup hub builds. */
    private MainSMSActivity openFromHub() {
        main = Robolectric.buildActivity(MainSMSActivity.class, new Intent(app, MainSMSActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private ShowLocThreadActivity openLocalList(MainSMSActivity activity) throws InterruptedException {
        activity.findViewById(R.id.rl_manual_sync).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowLocThreadActivity.class.getName(), next.getComponent().getClassName());
        ShowLocThreadActivity list = Robolectric.buildActivity(ShowLocThreadActivity.class, next).setup().get();
        assertTrue(await(() -> list.lvContainer.getAdapter() != null && list.lvContainer.getAdapter().getCount() >= 2));
        return list;
    }

    @Test
    public void theLocalListBacksUpEveryThreadToTheCloud() throws Exception {
        ShowLocThreadActivity list = openLocalList(openFromHub());
        tap(list.findViewById(R.id.btn_select));
        tap(list.findViewById(R.id.btn_backup));

        assertTrue(await(() -> cloud.messages.messages.size() == 3));
        assertTrue(list.isFinishing());
        assertEquals("hi back", cloud.messages.messages.get(1).title);
        String done = list.getString(R.string.sms_backup_finish) + "，" + list.getString(R.string.sms_backup_succ_num) + "3条";
        assertTrue(await(() -> done.equals(ShadowToast.getTextOfLatestToast())));
    }

    private void held(String id, String contact, String time, int direction, String text) {
        McsMessages.Msg m = new McsMessages.Msg();
        m.account = "13800000000";
        m.id = id;
        m.originId = id;
        m.sender = direction == 1 ? "13800000000" : contact;
        m.receiver = direction == 1 ? contact : "13800000000";
        m.time = time;
        m.title = text;
        m.box = direction == 1 ? "2" : "1";
        m.direction = direction;
        m.read = 1;
        cloud.messages.messages.add(m);
    }

    @Test
    public void theCloudListShowsTheThreadsTheCloudHoldsForTheAccount() throws Exception {
        held("m1", "13900000001", "20231114221320", 2, "hello");
        held("m2", "13900000001", "20231114221420", 1, "hi back");
        held("m3", "13900000002", "20231114221520", 2, "meeting at 3");
        held("m4", "13900000003", "20231114221620", 2, "for another account");
        cloud.messages.messages.get(3).account = "13800000099";
        MainSMSActivity activity = openFromHub();
        activity.findViewById(R.id.rl_cloud_sms).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCloudThreadActivity.class.getName(), next.getComponent().getClassName());
        ShowCloudThreadActivity list = Robolectric.buildActivity(ShowCloudThreadActivity.class, next).setup().get();
        ListView threads = list.findViewById(R.id.lv_container);

        assertTrue(await(() -> threads.getAdapter().getCount() - threads.getFooterViewsCount() == 2));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theCloudListRestoresTheSelectedThreadOnly() throws Exception {
        held("m1", "13900000001", "1700000000000", 2, "hello");
        held("m2", "13900000002", "1700000120000", 2, "meeting at 3");
        app.getContentResolver().delete(Uri.parse("content://sms/"), null, null);
        MainSMSActivity activity = openFromHub();
        activity.findViewById(R.id.rl_cloud_sms).performClick();
        ShowCloudThreadActivity list = Robolectric.buildActivity(ShowCloudThreadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView threads = list.findViewById(R.id.lv_container);
        assertTrue(await(() -> threads.getAdapter().getCount() - threads.getFooterViewsCount() == 2));
        int row = "13900000002".equals(((SMSThreads) threads.getAdapter().getItem(0)).getAddress()) ? 0 : 1;
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(threads.getChildAt(row)); // a touch on the thread's row selects it
        tap(list.findViewById(R.id.btn_restore));

        assertTrue(await(() -> phoneMessages() == 1));
        assertTrue(awaitToast(R.string.sms_restore_finish, 1));
        Thread.sleep(500);
        assertEquals(1, phoneMessages());
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("meeting at 3", c.getString(c.getColumnIndex("body")));
        }
    }

    @Test
    public void theCloudListDeletesTheSelectedThreadsFromTheCloud() throws Exception {
        held("m1", "13900000001", "20231114221320", 2, "hello");
        held("m2", "13900000002", "20231114221520", 2, "meeting at 3");
        MainSMSActivity activity = openFromHub();
        activity.findViewById(R.id.rl_cloud_sms).performClick();
        ShowCloudThreadActivity list = Robolectric.buildActivity(ShowCloudThreadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView threads = list.findViewById(R.id.lv_container);
        assertTrue(await(() -> threads.getAdapter().getCount() - threads.getFooterViewsCount() == 2));
        ((android.view.ViewGroup) list.findViewById(R.id.titleBar)).getChildAt(3).performClick(); // select all
        android.widget.TextView title = ((CloudSdkTitleBar) list.findViewById(R.id.titleBar)).getTvTitle();
        assertEquals("已选中2项", title.getText().toString());
        tap(list.findViewById(R.id.btn_delete));
        confirm(list);

        assertTrue(await(() -> cloud.messages.messages.isEmpty()));
        // the page drops the deleted threads and the selection at once
        assertTrue(await(() -> threads.getAdapter().getCount() - threads.getFooterViewsCount() == 0));
        assertTrue(await(() -> list.getString(R.string.sms_cloud_sms_title).equals(title.getText().toString())));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSelectedThreadAloneIsBackedUp() throws Exception {
        ShowLocThreadActivity list = openLocalList(openFromHub());
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(list.lvContainer.getChildAt(0)); // a touch on the newest thread's row: 13900000002
        tap(list.findViewById(R.id.btn_backup));

        assertTrue(await(() -> !cloud.messages.messages.isEmpty()));
        assertTrue(awaitToast(R.string.sms_backup_finish, 1));
        Thread.sleep(500);
        assertEquals(1, cloud.messages.messages.size());
        assertEquals("meeting at 3", cloud.messages.messages.get(0).title);
    }

    @Test
    public void backingUpWithNothingSelectedIsRefused() throws Exception {
        ShowLocThreadActivity list = openLocalList(openFromHub());
        tap(list.findViewById(R.id.btn_backup));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(list.getString(R.string.please_select_sms), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cloud.messages.messages.size());
    }

    @Test
    public void restoreBringsTheCloudsMessagesBackToThePhone() throws Exception {
        ShowLocThreadActivity list = openLocalList(openFromHub());
        tap(list.findViewById(R.id.btn_select));
        tap(list.findViewById(R.id.btn_backup));
        assertTrue(await(() -> cloud.messages.messages.size() == 3 && GlobalConfig.getInstance().getSmsBackupStatus() == -2147483635));
        app.getContentResolver().delete(Uri.parse("content://sms/"), null, null);

        MainSMSActivity activity = main.get();
        activity.findViewById(R.id.rl_recovery).performClick();
        confirm(activity);

        assertTrue(await(() -> phoneMessages() == 3));
        assertTrue(awaitToast(R.string.sms_restore_finish, 3));
    }

    @Test
    public void restoreWaitsForThePhoneToMakeTheAppItsMessagesApp() throws Exception {
        held("m1", "13900000001", "1700000000000", 2, "hello");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        app.getContentResolver().delete(Uri.parse("content://sms/"), null, null);
        MainSMSActivity activity = openFromHub();
        activity.findViewById(R.id.rl_recovery).performClick();
        confirm(activity);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(app.getPackageName(), ask.getStringExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sms_restore_defaultapp), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        assertEquals(0, phoneMessages());
    }

    @Test
    public void theFirstVisitExplainsBeforeAskingToReadMessagesAndARefusalClosesTheScreen() throws Exception {
        SharePreferencesUtil.putBoolean("sms_backup_first_tip", false);
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        MainSMSActivity activity = openFromHub();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            ((DialogFragment) f).getDialog().findViewById(R.id.btn_ok).performClick();
        }
        assertEquals(Manifest.permission.READ_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_SMS}, new int[] {-1});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAutoSyncOnNewMessagesReachTheCloudAndRestoreWorksAgain() throws Exception {
        MainSMSActivity activity = openFromHub();
        tap(activity.findViewById(R.id.check_auto_sync));
        sms(2, "13900000002", 1_700_000_180_000L, 1, "see you there");
        sms(1, "13900000001", 1_700_000_240_000L, 1, "ok");

        assertTrue(await(() -> cloud.messages.messages.size() == 5));
        android.widget.TextView state = activity.findViewById(R.id.tvCenterState);
        assertTrue(await(() -> "已备份".equals(state.getText().toString()))); // the end, no longer "backing up"
        assertTrue(cloud.messages.messages.stream().anyMatch(m -> "see you there".equals(m.title)));
        app.getContentResolver().delete(Uri.parse("content://sms/"), null, null);
        tap(activity.findViewById(R.id.rl_recovery));
        confirm(activity);
        assertTrue(await(() -> phoneMessages() == 5));
        assertTrue(awaitToast(R.string.sms_restore_finish, 5));
    }

    @Test
    public void restoreIsRefusedWhileABackupRuns() throws Exception {
        MainSMSActivity activity = openFromHub();
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483636);
        activity.findViewById(R.id.rl_recovery).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.sms_backuping_please_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }
}
