package com.obnolio.xiaoxuntong.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the stack trace of an uncaught exception to a file under /YNJXT_Crash/ on the external
 * storage (MSApplication's crash handler).
 */
public final class CrashLogger {

    private static final String CRASH_DIR = "/YNJXT_Crash/";

    private CrashLogger() {
    }

    public static void writeLog(String log) {
        File dir = new File(Environment.getExternalStorageDirectory(), CRASH_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log"))) {
            writer.write(log);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
