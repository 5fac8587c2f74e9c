package com.chinamobile.mcloud.sdk.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity.ImageBackupActivity;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.base.config.McsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The backup hub opens by its route with its title and a word on each row, hands the signed-in account to the MCS layer and opens the photo backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewCloudBackupActivityTest {
    @Test
    public void theHubOpensByItsRouteWithItsRowsNamedAndLeadsToThePhotoBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        McsThirdLoginRsp login = new McsThirdLoginRsp();
        login.account = "13800000001";
        login.token = "tok1";
        CloudSdkAccountManager.saveUserInfo(login);

        CloudSdkJumpManager.getInstance().jumpBackupActivity(app);
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(NewCloudBackupActivity.class.getName(), route.getComponent().getClassName());
        NewCloudBackupActivity hub = Robolectric.buildActivity(NewCloudBackupActivity.class, route).setup().get();
        assertEquals(login.account, McsConfig.getString("user_account"));
        assertEquals("手机备份", ((TextView) hub.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("相册备份", ((TextView) hub.findViewById(R.id.backupimage)).getText().toString());
        assertEquals("通讯录备份", ((TextView) hub.findViewById(R.id.backupcontacts)).getText().toString());
        assertEquals("短信备份", ((TextView) hub.findViewById(R.id.backupsms)).getText().toString());
        assertEquals("微信备份", ((TextView) hub.findViewById(R.id.backup_wechat_rl)).getText().toString());

        Thread.sleep(900); // the SDK drops taps that come within 0.8 s of the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hub.findViewById(R.id.backupimage).performClick();
        assertEquals(ImageBackupActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
