package com.obnolio.xiaoxuntong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valnerel.valneRelDriver.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generated resources as the app reads them: role string, AppResources groups, pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void roleAndPinnedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MSApplication);
        assertEquals(System.getProperty("role", "teacher"), context.getString(AppResources.StringRes2.version_type));
        assertEquals(context.getString(R.string.app_name), context.getString(com.cmic.corenetwork.R.string.app_name));
        View dialog = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.dialog_devicelist, null);
        assertNotNull(dialog.findViewById(ResourceIds.ViewIds.lv));
    }
}
