package com.obnolio.xiaoxuntong.messages.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Microschool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending: compiles once the app knot (Engine) and SignInStatistics are in the build. The
 * attendance row draws its pie: normal first from the top, clockwise, the absent remainder last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherCheckAdapterTest {

    @Test
    public void theRowDrawsOneSlicePerCountInItsColour() {
        Microschool activity = Robolectric.buildActivity(Microschool.class).setup().get();
        SignInStatistics stat = new SignInStatistics();
        stat.totalCount = 40;
        stat.normalCount = 30;
        stat.askLeaveCount = 4;
        stat.lateCount = 2;
        stat.absentCount = 4;
        List<SignInStatistics> items = new ArrayList<>();
        items.add(stat);
        TeacherCheckAdapter adapter = new TeacherCheckAdapter();
        adapter.setItems(items);
        ViewGroup parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        PieChart pie = row.findViewById(AppResources.IdRes2.pie_chart);
        pie.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        // The ring lies between 80 % and 100 % of the radius 100: sample it at 90.
        assertEquals(0xffA8E0C4, bitmap.getPixel(190, 100)); // 90° of 360: normal (75 %)
        assertEquals(0xfff58c91, bitmap.getPixel(92, 11));   // just left of the top: the remainder
        assertEquals(0xffffffff, bitmap.getPixel(100, 30));  // the hole, above the centre text
    }
}
