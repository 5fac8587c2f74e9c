package com.obnolio.xiaoxuntong.screens.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pending: compiles once the app knot (Engine, BaseScreenFragment) closes. The scanner (Engine id
 * 156) refuses a decoded text that is no link.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity openScanner() {
        Robolectric.buildActivity(Microschool.class).setup();
        Engine.getInstance().showScreen(156, false);
        ShadowLooper.idleMainLooper();
        return (CaptureActivity) Engine.getInstance().getCurrentScreen();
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
}
