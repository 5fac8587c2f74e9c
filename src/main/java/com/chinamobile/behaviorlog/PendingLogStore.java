package com.chinamobile.behaviorlog;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The behaviour-log entries whose upload failed, kept in the app's preferences until the next report. */
class PendingLogStore {
    private static final String KEY = "pending_logs";
    private final SharedPreferences prefs;

    PendingLogStore(Context context) {
        prefs = context.getSharedPreferences("user_behavior_log", Context.MODE_PRIVATE);
    }

    synchronized ArrayList<String> loadAll() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    synchronized void save(List<String> entries) {
        ArrayList<String> all = loadAll();
        all.addAll(entries);
        prefs.edit().putString(KEY, new JSONArray(all).toString()).commit();
    }

    synchronized void clear() {
        prefs.edit().remove(KEY).commit();
    }
}
