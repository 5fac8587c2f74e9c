package com.zendatro.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.watch.WatchServer;

/** The token cache: a token is asked for once, kept, and dropped when a refresh fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenIssuerTest {

    @Test
    public void keepsTheIssuedTokenAndDropsItWhenARefreshFails() throws Exception {
        WatchServer server = new WatchServer().start();
        OAuthUtil.tokenUrl = server.oauthUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("oauth", Context.MODE_PRIVATE);
        TokenIssuer issuer = new TokenIssuer(activity, "key", "secret", "13800000001", "pw", prefs);

        String[] first = issuer.getToken(false, "password", "css", "", "");
        assertEquals("200", first[0]);
        server.stop();
        assertEquals(first[1], issuer.getToken(false, "password", "css", "", "")[1]);

        String[] failed = issuer.getToken(true, "password", "css", "", "");
        assertNotEquals("200", failed[0]);
        assertNull(prefs.getString("token", null));
    }
}
