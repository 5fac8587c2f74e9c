package com.chinamobile.mcloud.sdk.backup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.chinamobile.contacts.sdk.utils.MergerContactsManager;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.activity.CloudContactDetailActivity;
import com.chinamobile.mcloud.sdk.backup.contacts.activity.CloudContactsActivity;
import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.base.config.McsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import standin.mcs.McsContacts;
import standin.mcs.McsStandIn;

/** Contacts backup and restore as the contacts backup page starts them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsBackupTest {
    private static McsStandIn cloud;
    private Application app;
    private IContactsLogic logic;
    private String phone;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (cloud == null) {
            cloud = new McsStandIn();
            cloud.start();
        }
        for (Class<?> c : new Class<?>[] {LogicBuilder.class, ContactManager.class, MergerContactsManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        app.getSharedPreferences("mcs_server_cfg_hidden", 0).edit()
                .putString("ose_url", cloud.url()).putString("ose_url_https", cloud.url()).commit();
        CloudSdkApplication.getInstance().init(app);
        McsThirdLoginRsp account = new McsThirdLoginRsp();
        account.account = phone = String.format("138%08d", System.nanoTime() % 100000000L);
        account.token = "tok" + System.nanoTime();
        CloudSdkAccountManager.saveUserInfo(account);
        McsConfig.setString("user_account", account.account); // as the backup hub does on opening
        McsConfig.setString("user_token", account.token);
        logic = (IContactsLogic) LogicBuilder.getInstance(app).getLogicByInterfaceClass(IContactsLogic.class);
        logic.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1342177291) {
                    results.add(msg.arg1);
                }
            }
        });
    }

    private void addContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(Data.DATA1, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Data.DATA1, number).withValue(Data.DATA2, 2).build());
        app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** The phone's contacts: each name with its numbers. */
    private TreeMap<String, List<String>> phoneBook() {
        TreeMap<String, List<String>> book = new TreeMap<>();
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1},
                null, null, Data.RAW_CONTACT_ID + "," + Data.MIMETYPE + "," + Data.DATA1)) {
            String name = null;
            while (c.moveToNext()) {
                if (c.getString(1).equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    name = c.getString(2) + (book.containsKey(c.getString(2)) ? "#2" : "");
                    book.put(name, new ArrayList<>());
                } else {
                    book.get(name).add(c.getString(2));
                }
            }
        }
        return book;
    }

    /** Runs an operation as the page's buttons do and waits for its result (1 backup, 2 restore, 5 failed). */
    private int run(int operation) throws InterruptedException {
        results.clear();
        logic.addToTaskMgr(operation, ContactUtil.getLocalContactNum(app));
        for (int i = 0; i < 600 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    private McsContacts.Card card(String name) {
        for (McsContacts.Card c : cloud.contacts.books.get(phone)) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void backsUpThePhonesContactsAndAfterANewLoginRestoresThemMergingTheOnesOfTheSameName() throws Exception {
        addContact("Li Lei", "13800000001");
        addContact("Han Meimei", "13800000002");
        new LoginContactsTask(app).thirdLogin();

        assertEquals(1, run(1122334));
        assertEquals(1, run(1122334));
        assertEquals(2, cloud.contacts.books.get(phone).size());
        assertEquals("[13800000001]", card("Li Lei").fields.get("TEL;CELL").toString());
        assertEquals(2, logic.getCloudContactNum());

        app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
        app.getContentResolver().delete(Data.CONTENT_URI, null, null);
        addContact("Li Lei", "13900000009");
        McsThirdLoginRsp again = new McsThirdLoginRsp(); // a new login of the account: a new cloud token
        again.account = phone;
        again.token = "tok" + System.nanoTime();
        CloudSdkAccountManager.saveUserInfo(again);
        McsConfig.setString("user_token", again.token);
        new LoginContactsTask(app).thirdLogin();
        assertEquals(2, run(1122335));
        assertEquals("{Han Meimei=[13800000002], Li Lei=[13800000001, 13900000009]}", phoneBook().toString());
    }

    @Test
    public void aBackupWithAnExpiredSessionFailsAndIsRetriedNextTime() throws Exception {
        addContact("Li Lei", "13800000001");
        new LoginContactsTask(app).thirdLogin();
        ContactUtil.saveMcloudAccountToken(app, "expired", "7200");

        assertEquals(5, run(1122334));
        assertEquals(0, cloud.contacts.books.get(phone).size());
        assertEquals("true-1122334-1", ContactUtil.getLastOprErrorMsg(app));
    }

    @Test
    public void listsTheCloudsContactsByLetterAndOpensOne() throws Exception {
        addContact("Li Lei", "13800000001");
        addContact("Han Meimei", "13800000002");
        new LoginContactsTask(app).thirdLogin();
        assertEquals(1, run(1122334));
        ConfigUtil.LocalConfigUtil.putInt(app, ConfigUtil.getPhoneNumber(app) + "contacts_last_cloud_num", logic.getCloudContactNum());

        CloudContactsActivity page = Robolectric.buildActivity(CloudContactsActivity.class).setup().get();
        ExpandableListView list = page.findViewById(R.id.lv_cloud_contact);
        for (int i = 0; i < 400 && list.getExpandableListAdapter() == null; i++) { // 20 s, as a loaded machine needs
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        SysAccountMgr.ContactEntity han = (SysAccountMgr.ContactEntity) adapter.getChild(1, 0);
        assertEquals("Han Meimei", han.getDisplayName());
        assertEquals("Li Lei", ((SysAccountMgr.ContactEntity) adapter.getChild(2, 0)).getDisplayName());

        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        CloudContactDetailActivity card = Robolectric.buildActivity(CloudContactDetailActivity.class, detail).setup().get();
        assertEquals("Han Meimei", ((TextView) card.findViewById(R.id.tv_contact_name)).getText().toString());
    }

    @Test
    public void aCloudContactWithAMailAndAnOtherMailKeepsBoth() throws Exception {
        addContact("Li Lei", "13800000001");
        for (String[] mail : new String[][] {{"li@home.example", "1"}, {"li@other.example", "3"}}) {
            ContentValues row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, 1);
            row.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            row.put(Data.DATA1, mail[0]);
            row.put(Data.DATA2, mail[1]);
            app.getContentResolver().insert(Data.CONTENT_URI, row);
        }
        new LoginContactsTask(app).thirdLogin();
        assertEquals(1, run(1122334));
        ConfigUtil.LocalConfigUtil.putInt(app, ConfigUtil.getPhoneNumber(app) + "contacts_last_cloud_num", logic.getCloudContactNum());

        CloudContactsActivity page = Robolectric.buildActivity(CloudContactsActivity.class).setup().get();
        ExpandableListView list = page.findViewById(R.id.lv_cloud_contact);
        for (int i = 0; i < 400 && list.getExpandableListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        SysAccountMgr.ContactEntity li = (SysAccountMgr.ContactEntity) list.getExpandableListAdapter().getChild(1, 0);
        assertEquals("[li@home.example, li@other.example]", li.getotherMail().toString());
    }

    @Test
    public void theCloudsContactsPageBeforeAnyBackupShowsItEmptyWithNoSpinnerOverIt() throws Exception {
        CloudContactsActivity page = Robolectric.buildActivity(CloudContactsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.status_layout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
