package com.chinamobile.mcloud.sdk.family;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The worker the family home screen loads its data on. */
public class FaTestUtil {
    public static ExecutorService mExecutor = Executors.newCachedThreadPool();
}
