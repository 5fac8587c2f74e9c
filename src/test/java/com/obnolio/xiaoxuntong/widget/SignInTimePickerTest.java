package com.obnolio.xiaoxuntong.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bigkoo.pickerview.lib.WheelView;
import com.obnolio.xiaoxuntong.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MSApplication joins the build with the app knot
public class SignInTimePickerTest {

    @Test
    public void confirmTakesTheWheelsAndCancelKeepsTheLastConfirmedTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignInTimePicker picker = SignInTimePicker.TimeSettingBuilder.of(activity).build();

        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(AppResources.IdRes2.hour)).setCurrentItem(8);
        ((WheelView) dialog.findViewById(AppResources.IdRes2.minute)).setCurrentItem(30);
        dialog.findViewById(AppResources.IdRes2.confirm).performClick();

        assertFalse(picker.getSetting().cancelled);
        assertEquals("8时", picker.getSetting().hour);
        assertEquals("30分", picker.getSetting().minute);
        assertFalse(dialog.isShowing());

        picker.show();
        ((WheelView) dialog.findViewById(AppResources.IdRes2.hour)).setCurrentItem(9);
        dialog.findViewById(AppResources.IdRes2.cancel).performClick();

        assertTrue(picker.getSetting().cancelled);
        assertEquals("8时", picker.getSetting().hour);
        picker.show();
        assertEquals(8, ((WheelView) dialog.findViewById(AppResources.IdRes2.hour)).getCurrentItem());
    }
}
