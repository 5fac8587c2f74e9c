package com.obnolio.xiaoxuntong.inspection.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.ack.inspection.AckSchoolInspectList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The school inspection list shows a row's date only where it differs from the row above.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolInspectAdapterTest {

    private static AckSchoolInspectList.SchoolInspect inspect(long addTime) {
        AckSchoolInspectList.SchoolInspect item = new AckSchoolInspectList.SchoolInspect();
        item.addTime = addTime;
        item.inspectName = "n";
        item.description = "d";
        return item;
    }

    @Test
    public void aDateIsShownOncePerDay() {
        Microschool activity = Robolectric.buildActivity(Microschool.class).setup().get();
        long day = 24L * 3600 * 1000;
        List<AckSchoolInspectList.SchoolInspect> items = new ArrayList<>();
        items.add(inspect(10 * day + 1000));
        items.add(inspect(10 * day + 2000));
        items.add(inspect(11 * day + 1000));
        SchoolInspectAdapter adapter = new SchoolInspectAdapter(activity);
        adapter.setItems(items);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, 1000, 3000);
        activity.setContentView(root);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(AppResources.IdRes2.tv_inspection_date).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(AppResources.IdRes2.tv_inspection_date).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(AppResources.IdRes2.tv_inspection_date).getVisibility());
    }
}
