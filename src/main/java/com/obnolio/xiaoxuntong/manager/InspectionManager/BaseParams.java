package com.obnolio.xiaoxuntong.manager.InspectionManager;

import android.content.Context;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Base of the HTTP managers: the context they were last given and the parameters that every
 * signed request carries (app key, interface version, time in seconds).
 */
public class BaseParams {
    protected static Context context;

    protected void addCommonParams(TreeMap<String, String> map) {
        map.put("app_key", "YOUR_APP_KEY");
        map.put("version", "4.2");
        map.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
    }
}
