package com.chinamobile.mcloud.sdk.backup.bean;

/** Log levels of the backup module; a level logs the messages whose level number is at most its own. */
public enum LogLevel {
    ERROR(1), WARN(2), INFO(3), DEBUG(4), VERBOSE(5);

    public final int level;

    LogLevel(int level) {
        this.level = level;
    }

    /** The level of that name in any letter case; DEBUG, the module's default, for any other name. */
    public static LogLevel getLogLevelByName(String name) {
        for (LogLevel logLevel : values()) {
            if (logLevel.name().equalsIgnoreCase(name)) {
                return logLevel;
            }
        }
        return DEBUG;
    }
}
