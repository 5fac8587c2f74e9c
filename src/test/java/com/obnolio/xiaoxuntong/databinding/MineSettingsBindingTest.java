package com.obnolio.xiaoxuntong.databinding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.xiaoxuntong.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MSApplication joins the build with the app knot
public class MineSettingsBindingTest {

    @Test
    public void parentMineRowsHandTheirClicksToTheHandler() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(AppResources.LayoutRes.new_ui_mine_settings_screen_parent, null);
        MenuLayoutBinding binding = new AltMineFragmentBindingImpl(null, root);
        List<View> clicked = new ArrayList<>();
        binding.setHandler(clicked::add);
        binding.executePendingBindings();

        binding.zhaotongManageLayout.performClick();
        binding.epidemicLayout.performClick();
        binding.managementIcon.performClick();

        assertEquals(Arrays.asList(binding.zhaotongManageLayout, binding.epidemicLayout, binding.managementIcon), clicked);
    }
}
