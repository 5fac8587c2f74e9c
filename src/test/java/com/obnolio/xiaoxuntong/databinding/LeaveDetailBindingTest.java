package com.obnolio.xiaoxuntong.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.LayoutBinderMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The leave detail layout through DataBindingUtil, the app's mapper and the included button row. */
@RunWith(RobolectricTestRunner.class)
public class LeaveDetailBindingTest {

    @Test
    public void operateButtonsReachTheLeaveHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractLeaveDetailBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                AppResources.LayoutRes.activity_leave_detail, null, false);
        List<Integer> clicked = new ArrayList<>();
        binding.setLeaveInfo(view -> clicked.add(view.getId()));
        binding.setEditable(false);
        binding.executePendingBindings();

        assertTrue(binding.operateLeaveBtn instanceof OperateLeaveBtn4TypeBinding);
        assertNotNull(binding.topBar.getTitle());
        assertEquals(View.GONE, binding.operateLeaveBtn.agreeButton.getVisibility());
        binding.getRoot().findViewById(AppResources.IdRes2.btn_leave_revoke).performClick();
        binding.getRoot().findViewById(AppResources.IdRes2.btn_leave_disagree).performClick();
        assertEquals(List.of(AppResources.IdRes2.btn_leave_revoke, AppResources.IdRes2.btn_leave_disagree), clicked);

        binding.setEditable(true);
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.operateLeaveBtn.agreeButton.getVisibility());
    }

    @Test
    public void aViewWithoutTheLayoutTagIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout plain = new LinearLayout(activity);
        plain.setTag("layout/reschedule_detail_0");
        try {
            new LayoutBinderMapper().getDataBinder(null, plain, AppResources.LayoutRes.activity_leave_detail);
            fail("a root tagged for another layout must be refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("activity_leave_detail"));
        }
    }
}
