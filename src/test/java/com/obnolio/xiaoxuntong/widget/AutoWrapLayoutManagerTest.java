package com.obnolio.xiaoxuntong.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MSApplication joins the build with the app knot
public class AutoWrapLayoutManagerTest {

    @Test
    public void anItemPastTheRowWidthStartsANewRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        AutoWrapLayoutManager layoutManager = new AutoWrapLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(40, 10));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });

        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        recyclerView.measure(exactly100, exactly100);
        recyclerView.layout(0, 0, 100, 100);

        assertEquals(2, layoutManager.getRowCount());
        assertEquals(40, recyclerView.getChildAt(1).getLeft());
        assertEquals(0, recyclerView.getChildAt(2).getLeft());
        assertEquals(10, recyclerView.getChildAt(2).getTop());
    }
}
