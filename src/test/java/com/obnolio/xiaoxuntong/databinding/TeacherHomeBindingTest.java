package com.obnolio.xiaoxuntong.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.obnolio.xiaoxuntong.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pending: the two included menus bind through LayoutBinderMapper, which joins the build with the app knot. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeBindingTest {

    @Test
    public void teacherHomeTilesHandTheirClicksToTheHandler() {
        ManageParentBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                AppResources.LayoutRes.new_ui_applications_teacher_screen, null, false);
        List<View> clicked = new ArrayList<>();
        binding.setHandler(clicked::add);
        binding.executePendingBindings();

        binding.relativeLayout0.performClick();
        binding.notifyLayout.performClick();

        assertEquals(Arrays.asList(binding.relativeLayout0, binding.notifyLayout), clicked);
    }
}
