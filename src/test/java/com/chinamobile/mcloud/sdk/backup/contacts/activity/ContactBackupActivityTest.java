package com.chinamobile.mcloud.sdk.backup.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.PhoneContacts;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.base.config.McsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.mcs.McsStandIn;

/**
 * The contacts backup page as the backup hub opens it (an Intent for the class). Pending: the
 * page imports util.SMSUtil, which compiles only with the SMS part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactBackupActivityTest {

    private ContactBackupActivity open(McsStandIn cloud, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        if (app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY) == null) {
            Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        }
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        app.getSharedPreferences("mcs_server_cfg_hidden", 0).edit().putString("ose_url", cloud.url()).commit();
        CloudSdkApplication.getInstance().init(app);
        McsThirdLoginRsp account = new McsThirdLoginRsp();
        account.account = phone;
        account.token = "tok" + System.nanoTime();
        CloudSdkAccountManager.saveUserInfo(account);
        McsConfig.setString("user_account", account.account); // as the backup hub does on opening
        McsConfig.setString("user_token", account.token);
        ActivityController<ContactBackupActivity> page =
                Robolectric.buildActivity(ContactBackupActivity.class, new Intent(app, ContactBackupActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return page.get();
    }

    private static void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Waits (20 s at most) until the page shows the phone's count of contacts not backed up, which it counts on its own thread. */
    private static void awaitLocalCount(ContactBackupActivity page, String count) throws InterruptedException {
        TextView shown = page.findViewById(R.id.tv_local_unsync_contact_count);
        for (int i = 0; i < 400 && !count.contentEquals(shown.getText()); i++) {
            idleFor(50);
        }
        assertEquals(count, shown.getText().toString());
    }

    @Test
    public void backsUpThePhonesContactsToTheCloud() throws Exception {
        McsStandIn cloud = new McsStandIn();
        cloud.start();
        String phone = String.format("138%08d", System.nanoTime() % 100000000L);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        raw.putNull(RawContacts.ACCOUNT_TYPE);
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, raw)));
        name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        name.put("data1", "Li Lei");
        app.getContentResolver().insert(Data.CONTENT_URI, name);
        ContactBackupActivity page = open(cloud, phone);
        awaitLocalCount(page, "1");
        page.findViewById(R.id.tv_backup_contact).performClick();
        for (int i = 0; i < 400 && cloud.contacts.books.get(phone).isEmpty(); i++) { // 20 s
            idleFor(50);
        }
        assertEquals("Li Lei", cloud.contacts.books.get(phone).get(0).name);
    }

    @Test
    public void refusesABackupWithNoContactsOnThePhone() throws Exception {
        McsStandIn cloud = new McsStandIn();
        cloud.start();
        ContactBackupActivity page = open(cloud, String.format("138%08d", System.nanoTime() % 100000000L));
        awaitLocalCount(page, "0");
        page.findViewById(R.id.tv_backup_contact).performClick();
        assertEquals(page.getString(R.string.contacts_local_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionsOfferCancelAndSettingsEachOnItsButton() throws Exception {
        McsStandIn cloud = new McsStandIn();
        cloud.start();
        ContactBackupActivity page = open(cloud, String.format("138%08d", System.nanoTime() % 100000000L));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the explanation
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        page.onRequestPermissionsResult(12, asked, new int[] {-1, -1, -1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.bn_left)).getText().toString());
        assertEquals("去设置", ((TextView) dialog.findViewById(R.id.bn_right)).getText().toString());
        dialog.findViewById(R.id.bn_right).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }
}
