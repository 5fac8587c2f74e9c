package com.chinamobile.icloud.im.sync.provider;

import android.net.Uri;

/** The content URIs of SyncStateProvider's two tables. */
public class SyncStateContract {
    public static final String AUTHORITY = "com.chinamobile.icloud.im.caiyun.sync";

    public static class SyncState {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/syncstate");
    }

    public static class GroupState {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/groupstate");
    }
}
