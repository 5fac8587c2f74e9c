package com.cmcc.aoe.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests waiting for the gateway's answer ("dnsreg", "passkeyreg", "reg", "heart", app
 * requests). A key matches a request's id, type or app id.
 */
public class AppRegistry {

    private static AppRegistry instance;
    private final List<AoeRequest> pending = new ArrayList<AoeRequest>();

    public static synchronized AppRegistry getInstance(Context context) {
        if (instance == null) instance = new AppRegistry();
        return instance;
    }

    /** Drops the requests whose deadline has passed (left from an earlier run). */
    public synchronized void load() {
        long now = System.currentTimeMillis();
        for (AoeRequest r : new ArrayList<AoeRequest>(pending)) {
            try {
                if (Long.parseLong(r.getExpireTime()) < now) pending.remove(r);
            } catch (NumberFormatException e) {
                pending.remove(r);
            }
        }
    }

    public synchronized void add(AoeRequest request) {
        pending.add(request);
    }

    private static boolean matches(AoeRequest r, String key) {
        return key != null && (key.equals(r.getId()) || key.equals(r.getType()) || key.equals(r.getAppId()));
    }

    public synchronized AoeRequest find(String key) {
        for (AoeRequest r : pending) {
            if (matches(r, key)) return r;
        }
        return null;
    }

    public AoeRequest get(String key) {
        return find(key);
    }

    public synchronized void remove(String key) {
        for (AoeRequest r : new ArrayList<AoeRequest>(pending)) {
            if (matches(r, key)) pending.remove(r);
        }
    }

    public synchronized AoeRequest findTask(String type) {
        for (AoeRequest r : pending) {
            if (type != null && type.equals(r.getType())) return r;
        }
        return null;
    }

    public synchronized void removeByType(String type) {
        for (AoeRequest r : new ArrayList<AoeRequest>(pending)) {
            if (type != null && type.equals(r.getType())) pending.remove(r);
        }
    }

    public void removeTask(String type) {
        removeByType(type);
    }

    /** The answer for this type came: it no longer times out. */
    public void markDone(String type) {
        removeByType(type);
    }
}
