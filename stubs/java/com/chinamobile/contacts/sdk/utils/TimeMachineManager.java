package com.chinamobile.contacts.sdk.utils;

import android.content.Context;

import com.chinamobile.contacts.sdk.model.TimeItem;

import java.util.List;

/**
 * Stands in for the contacts SDK's TimeMachineManager (not served): the cloud's history of past
 * syncs. The stand-in keeps none, so the list stays empty and the answer is "".
 */
public class TimeMachineManager {
    private static TimeMachineManager instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new TimeMachineManager();
        }
    }

    public static TimeMachineManager getInstance() {
        return instance;
    }

    public String getRecoveryList(List<TimeItem> list, String userId, String session, String sessions, String from, String version) {
        return "";
    }
}
