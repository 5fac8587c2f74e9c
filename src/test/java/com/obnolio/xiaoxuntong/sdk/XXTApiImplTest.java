package com.obnolio.xiaoxuntong.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Third-party login, the caller's side: its request opens this app's Microschool with the login
 * action, and the response this app sends back reaches the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK needs nothing of MSApplication, which is not in the build yet
public class XXTApiImplTest {

    @Test
    public void theRequestOpensTheAppAndTheResponseReachesTheCallback() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        XXTApiImpl api = new XXTApiImpl(caller, "yn", "Teacher");
        XXTApiProtocol.XXTReq req = new XXTApiProtocol.XXTReq();
        req.appID = "app1";
        req.requestString = "login";
        api.sendRequest(req);

        Intent sent = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.obnolio.xiaoxuntong.action.ThirdPartSdkLogin", sent.getAction());
        assertEquals("com.obnolio.xiaoxuntongTeacher", sent.getComponent().getPackageName());
        assertEquals("com.obnolio.xiaoxuntong.Microschool", sent.getComponent().getClassName());
        XXTApiProtocol.XXTReq received = new XXTApiProtocol.XXTReq(sent.getExtras());
        assertEquals(caller.getPackageName(), received.componentName);
        assertEquals("app1", received.appID);
        assertEquals("login", received.requestString);

        XXTApiProtocol.XXTResp resp = new XXTApiProtocol.XXTResp();
        resp.errorCode = BaseResp.RESPONSE_CODE_SUCCESS;
        resp.responseString = "token";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        final BaseResp[] got = new BaseResp[1];
        api.handleIntent(new Intent().putExtras(bundle), r -> got[0] = r);
        assertEquals("0", got[0].errorCode);
        assertEquals("token", ((XXTApiProtocol.XXTResp) got[0]).responseString);
    }

    @Test
    public void anIntentWithoutATypeIsNoResponse() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final BaseResp[] got = new BaseResp[1];
        new XXTApiImpl(caller, "gd", "parent").handleIntent(new Intent().putExtra("_error_code", "0"), r -> got[0] = r);
        assertNull(got[0]);
    }
}
