/*
 * Runs Runnables on three executors that are created on demand: a cached pool for runInNewThread,
 * a single-thread executor for runInOneThread, and a fixed pool of MAX_THREADS named threads for
 * runInThread. Futures from the last two are stored in taskMap, keyed to their Runnables.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ThreadRunner {
	private static final String TAG = "ThreadRunner";
	private static ExecutorService SHARE_POOL;
	private static ExecutorService SINGLE_THREAD_POOL;
	private static ExecutorService EXCUTOR_POOL;
	private static ConcurrentMap<Future, Runnable> taskMap;
	private static final int MAX_THREADS = 1;
	/**
	 * MAX_THREADS is 1, so every thread of the fixed pool gets the name "FileManager #1".
	 */
	private static final String THREAD_ND_NAME = "FileManager #" + MAX_THREADS;

	private static ExecutorService sCacheThreadPoll;

	/**
	 * Synchronized, and it creates each pool only while it is still null, so concurrent first
	 * callers share the same executors.
	 */
	private static synchronized void ensure() {

		if (SINGLE_THREAD_POOL == null) {
			SINGLE_THREAD_POOL = Executors.newSingleThreadExecutor();
		}

		if (EXCUTOR_POOL == null) {
			EXCUTOR_POOL = Executors.newFixedThreadPool(MAX_THREADS,
					new ThreadFactory() {

						@Override
						public Thread newThread(Runnable r) {
							return new Thread(r, THREAD_ND_NAME);
						}
					});
		}
		taskMap = new ConcurrentHashMap<Future, Runnable>();
	}

	/**
	 * Shuts down only the cached pool; runInNewThread builds a new one on its next call because it
	 * checks isShutdown.
	 */
	public static void release() {
		if (null != sCacheThreadPoll) {
			sCacheThreadPoll.shutdown();
		}
	}

	public static synchronized void runInNewThread(Runnable runnable) {
		if (null == sCacheThreadPoll || sCacheThreadPoll.isShutdown()) {
			Logger.i(TAG, "runInNewThread prepare()");
			sCacheThreadPoll = null;
			sCacheThreadPoll = Executors.newCachedThreadPool();
		}

		sCacheThreadPoll.execute(runnable);
	}

	public static void runInOneThread(Runnable runnable) {
		ensure();
		Future future = SINGLE_THREAD_POOL.submit(runnable);
		taskMap.put(future, runnable);
	}

	public static void runInThread(Runnable runnable) {
		ensure();
		Future future = EXCUTOR_POOL.submit(runnable);
		taskMap.put(future, runnable);
	}

}
