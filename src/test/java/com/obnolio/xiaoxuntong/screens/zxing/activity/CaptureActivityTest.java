package com.obnolio.xiaoxuntong.screens.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.school.SchoolServer;

/** QR login: the scanner (Engine id 156) decodes a code, the confirm page (157) logs the web page in; expired codes (158). */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private SchoolServer server;
    private Engine engine;

    @Before
    public void start() {
        server = SchoolServer.shared();
        // the device's beep: any sound file plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Robolectric.buildActivity(Microschool.class).setup();
        engine = Engine.getInstance();
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }


    private CaptureActivity openScanner() {
        engine.showScreenWithHistory(156);
        shadowOf(Looper.getMainLooper()).idle();
        return (CaptureActivity) engine.getCurrentScreen();
    }

    /** The camera's preview frame (NV21, landscape) showing the code inside the scanner's frame, turned by quarters. */
    private static byte[] frameShowing(String text, Camera.Size size, Rect frame, int quarterTurns) throws Exception {
        int side = Math.min(frame.width(), frame.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 255);
        // the scanner turns the frame a quarter: portrait (col,row) is landscape (row, height-1-col)
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                int x = col;
                int y = row;
                for (int turn = 0; turn < quarterTurns % 4; turn++) {
                    int next = y;
                    y = side - 1 - x;
                    x = next;
                }
                if (code.get(x, y)) {
                    data[(frame.top + row) + (size.height - 1 - (frame.left + col)) * size.width] = 0;
                }
            }
        }
        return data;
    }

    /** A QR image in the camera's frame is decoded; the confirm logs the web page in. */
    @Test
    public void aScannedCodeIsConfirmedAndLogsTheWebPageIn() throws Exception {
        String code = server.http.qrLogin.issue(41, 60000);
        CaptureActivity scanner = openScanner();
        // the screen is laid out on the display before the camera's surface comes
        View screen = scanner.getActivity().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        scanner.surfaceCreated(((SurfaceView) scanner.getView().findViewById(AppResources.IdRes.capture_preview)).getHolder());
        Field field = scanner.getCameraManager().getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner.getCameraManager());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera hands a frame to each of the scanner's one-shot asks; a frame the decoder can't read makes
        // the scanner ask again. The code holds the stand-in's port, new each run, and for about one port in a
        // hundred the decoder can't find the code held straight: each frame shows it a quarter turn further, as
        // a phone turned in the hand (for every port of the system's range one of the four turns is read).
        int[] frames = {0};
        await("the confirm page", () -> {
            Camera.PreviewCallback asked = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
            if (asked != null) {
                camera.setOneShotPreviewCallback(null); // used once, as a camera does
                asked.onPreviewFrame(frameShowing(code, size, scanner.getFramingRect(), frames[0]++), camera);
            }
            return engine.getScreenId() == 157;
        });

        PreferenceUtil.getInstance().setSid("S41");
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.login_btn).performClick();
        await("the login", () -> "S41".equals(server.http.qrLogin.sessions.get(41)));
        await("the message", () -> "扫码登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An expired code leads to the expired-code page. */
    @Test
    public void anExpiredCodeOpensTheExpiredPage() throws Exception {
        String code = server.http.qrLogin.issue(42, -1);
        openScanner().handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        await("the expired page", () -> engine.getCurrentScreen() instanceof ScanResultActivity);
        assertEquals(158, engine.getScreenId());
    }

    @Test
    public void anUnknownCodeIsShownAsAnInvalidLink() {
        CaptureActivity scanner = openScanner();
        scanner.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE), null);
        View panel = scanner.getView().findViewById(AppResources.IdRes2.send_flower_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView message = panel.findViewById(AppResources.IdRes.message);
        assertTrue(message.getText().toString().startsWith("hello"));
    }

    /** A link that holds the login words in another order is a plain link: the page asks to open it. */
    @Test
    public void aLinkWithTheLoginWordsOutOfOrderAsksToOpenIt() {
        CaptureActivity scanner = openScanner();
        scanner.handleDecode(new Result("https://example.com/fun/QrLogin?qrid=7", null, null, BarcodeFormat.QR_CODE), null);
        View panel = scanner.getView().findViewById(AppResources.IdRes2.send_flower_panel);
        TextView message = panel.findViewById(AppResources.IdRes.message);
        assertTrue(message.getText().toString().startsWith("可能存在风险"));
    }
}
