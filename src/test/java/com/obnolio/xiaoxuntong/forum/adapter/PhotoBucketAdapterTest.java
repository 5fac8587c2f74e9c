package com.obnolio.xiaoxuntong.forum.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A row of the album picker's bucket list: the album's name and how many pictures it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoBucketAdapterTest {

    @Test
    public void bucketRowShowsTheAlbumNameAndCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoBucketInfo bucket = new PhotoBucketInfo();
        bucket.setBucketId("42");
        bucket.setBucketName("Camera");
        bucket.setCoverPath("/sdcard/DCIM/Camera/1.jpg");
        bucket.setCount(3);
        ListView list = new ListView(activity);
        PhotoBucketAdapter adapter = new PhotoBucketAdapter(activity, Collections.singletonList(bucket), list);

        View row = adapter.getView(0, null, list);

        assertEquals("Camera", ((TextView) row.findViewById(AppResources.IdRes2.group_title)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(AppResources.IdRes2.group_count)).getText().toString());
    }
}
