package com.chinamobile.mcloud.sdk.backup.bean;

/** Which edition of the backup module runs; this build is the normal one. */
public class VersionControl {
    public enum VersionType {
        normal;

        private static final VersionType current = normal;

        public static boolean isNormalVer() {
            return current == normal;
        }
    }
}
