package com.obnolio.xiaoxuntong.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.obnolio.xiaoxuntong.AppResources;

import com.obnolio.xiaoxuntong.util.view.scroll.ListScrollHelper;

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
public class MSLoadMoreListViewTest {

    private final List<String> calls = new ArrayList<>();

    private final MSLoadMoreListView.LoadMoreListener listener = new MSLoadMoreListView.LoadMoreListener() {
        @Override public void onLoadMore() { calls.add("load"); }
        @Override public void onScrollDirectionChanged(int direction) { calls.add("direction " + direction); }
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
        @Override public void onScroll(AbsListView view, int first, int visible, int total) { }
        @Override public void onDownScrolled() { calls.add("down"); }
        @Override public void onUpScrolled() { calls.add("up"); }
    };

    @Test
    public void scrollingUpLoadsMoreOnceUntilTheLoadEnds() {
        MSLoadMoreListView list = new MSLoadMoreListView(RuntimeEnvironment.getApplication());
        list.setLoadMoreListViewListener(listener);
        list.addLoadMoreFooter();

        list.onScrollDirectionChanged(ListScrollHelper.SCROLL_UP);
        list.onScrollDirectionChanged(ListScrollHelper.SCROLL_UP);
        list.onScrollDirectionChanged(ListScrollHelper.SCROLL_DOWN);

        assertEquals(Arrays.asList("load", "up", "direction 1", "up", "direction 1", "down", "direction 2"), calls);
    }

    @Test
    public void noMoreStopsScrollLoading() {
        MSLoadMoreListView list = new MSLoadMoreListView(RuntimeEnvironment.getApplication());
        list.setLoadMoreListViewListener(listener);
        list.showNoMore();

        list.onScrollDirectionChanged(ListScrollHelper.SCROLL_UP);

        assertEquals(Arrays.asList("up", "direction 1"), calls);
    }

    @Test
    public void tappingTheFooterAfterAFailedLoadLoadsAgain() {
        MSLoadMoreListView list = new MSLoadMoreListView(RuntimeEnvironment.getApplication());
        list.setLoadMoreListViewListener(listener);
        list.addLoadMoreFooter();
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[]{"a"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        list.showTapToLoadMore();

        list.onScrollDirectionChanged(ListScrollHelper.SCROLL_UP);
        ((View) list.findViewById(AppResources.IdRes2.tv_load_more).getParent()).performClick();

        assertEquals(Arrays.asList("up", "direction 1", "load"), calls);
    }
}
