package com.obnolio.xiaoxuntong.screens.valnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.SeekBar;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pending: compiles once the app knot (Engine, BaseScreenFragment, TopBar) closes. The lamp screen
 * (Engine id 133) attaches the driver, opens the lamp picker and hands the slider to the driver;
 * the driver's own tests (GattConnectionManagerTest) play the lamp.
 */
@RunWith(RobolectricTestRunner.class)
public class ValneRelScreenTest {

    @Test
    public void theLampScreenOpensThePickerAndSetsBrightness() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Microschool activity = Robolectric.buildActivity(Microschool.class).setup().get();
        Engine.getInstance().showScreen(133, false);
        ShadowLooper.idleMainLooper();
        ValneRelScreen screen = (ValneRelScreen) Engine.getInstance().getCurrentScreen();

        screen.getView().findViewById(AppResources.IdRes2.llyt_scan).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valnerel.valneRelDriver.DeviceListDialog", picker.getComponent().getClassName());

        SeekBar seek = screen.getView().findViewById(AppResources.IdRes2.lightseek);
        seek.setProgress(120);
        assertEquals(255, seek.getMax());
        assertTrue(!screen.driver.isConnected());
    }
}
