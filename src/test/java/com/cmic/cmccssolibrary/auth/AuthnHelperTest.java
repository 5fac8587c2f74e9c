package com.cmic.cmccssolibrary.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MSApplication is not in the build yet
public class AuthnHelperTest {

    /** Without the operator's core SDK in the assets, a token request answers that loading failed. */
    @Test
    public void tokenRequestWithoutCoreSdkReportsLoadFailure() throws Exception {
        AuthnHelper helper = AuthnHelper.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(helper);
        final List<JSONObject> results = new ArrayList<JSONObject>();
        helper.getTokenImp("300011", results::add);
        assertEquals("动态加载失败", results.get(0).getString("des"));
        assertEquals(-1, helper.getTimeOut());
    }
}
