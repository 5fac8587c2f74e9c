package com.obnolio.library.wrapper.retrofit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnolio.library.wrapper.retrofit.core.MSHttpException;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.login.LoginVerifyCodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;

import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** The HTTP client against the school stand-in: parsed form posts, resumed downloads, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpControllerTest {

    private SchoolServer server;

    /** what a callback got: [result, text, error, progress reports] */
    private final Object[] got = new Object[4];

    @Before
    public void setUp() {
        server = SchoolServer.shared();
        HttpController.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        got[3] = 0;
    }

    private HttpProgressCallback<String> callback() {
        return new HttpProgressCallback<String>() {
            @Override
            public void onSuccess(MSBaseResponse<String> result, String text) {
                got[0] = result;
                got[1] = text;
            }

            @Override
            public void onException(Throwable error) {
                got[2] = error;
            }

            @Override
            public void progress(long bytesRead, long contentLength, boolean done) {
                got[3] = (Integer) got[3] + 1;
            }
        };
    }

    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000; // 20 s, as a loaded machine needs
        while (got[1] == null && got[2] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private LoginVerifyCodeInfo login(String phone, String password) throws InterruptedException {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userName", phone);
        params.put("password", password);
        params.put("role", "1"); // the teacher build's, as LoginManager sends it
        HttpController.INSTANCE.doPost(ServerConfig.BASE_URL + "login.do", params, LoginVerifyCodeInfo.class, (HttpCallback) callback());
        await();
        return (LoginVerifyCodeInfo) got[0];
    }

    @Test
    public void formPostIsParsedIntoTheGivenClass() throws Exception {
        SchoolStore.User user = server.store.addUser("13900000001", "pw1", "Teacher Li", (byte) 1);
        server.store.addIdentity(user, "First School", "EC1");
        LoginVerifyCodeInfo info = login("13900000001", "pw1");
        assertEquals("0", info.error_code);
        assertEquals("First School", info.listXXTUsers.get(0).schoolname);
        assertTrue(((String) got[1]).contains(info.ticket));

        Arrays.fill(got, 0, 3, null);
        assertEquals("1", login("13900000001", "wrong").error_code);
    }

    @Test
    public void downloadByRangeResumesTheTemporaryFile() throws Exception {
        byte[] content = new byte[20000];
        new java.util.Random(4).nextBytes(content);
        server.http.files.put("files/a.apk", content);
        String url = ServerConfig.HTTP_BASE + "files/a.apk";
        File temp = new File(HttpController.INSTANCE.getDownloadTempPath(url));
        Files.write(temp.toPath(), Arrays.copyOf(content, 5000));

        HttpController.INSTANCE.downloadFileByRange(url, callback());
        assertTrue(HttpController.INSTANCE.checkIsDoing(url));
        await();
        String path = ((MSResponse<String>) got[0]).data;
        assertEquals(HttpController.INSTANCE.getDownloadDestPath(url), path);
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        assertFalse(temp.exists());
        assertTrue((Integer) got[3] > 0);
        assertFalse(HttpController.INSTANCE.checkIsDoing(url));
    }

    @Test
    public void aRefusedDownloadFailsWithCode1002() throws Exception {
        HttpController.INSTANCE.downloadFile(ServerConfig.HTTP_BASE + "files/missing.apk", callback());
        await();
        assertEquals(MSHttpException.CODE_FAILED, ((MSHttpException) got[2]).getCode());
    }
}
