package com.cmic.cmccssolibrary.util;

import android.os.Build;

/** The device's preferred CPU ABI, which picks the native library to load. */
public class AbiUtil {

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }
}
