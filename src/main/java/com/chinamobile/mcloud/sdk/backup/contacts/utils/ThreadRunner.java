/*
 * Runs background work through a set of lazily created executors and per-name Android
 * HandlerThreads. Four single-thread pools (general, share, subscription and a shared single pool)
 * are built by ensure(), and each task submitted to them is recorded in taskMap so release() can
 * cancel it. The cached pool used by runInNewThread is created on demand and is not tracked.
 * release() cancels the tracked tasks, shuts down every pool and nulls the fields, and the next
 * submit call rebuilds them. The methods that create, use or release pools are static
 * synchronized, so these steps run one at a time on the class lock.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 线程管理工具类，统一管理线程对象，满足不同地方的使用需求。
 */
public class ThreadRunner {	
	private static final String TAG = "ThreadRunner";
    private static ExecutorService EXCUTOR_POOL; //公共资源线程池
    private static ExecutorService SHARE_POOL;	//分享相关任务的线程池
    private static ExecutorService PUBACC_POOL; //订阅号相关任务的线程池
    private static ExecutorService SINGLE_THREAD_POOL; //单线程线程池
    private static ExecutorService sCacheThreadPoll; //缓存线程池，空闲线程可重复使用
    
    /**
     * With one thread per fixed pool, tasks in the same pool run one at a time in submission
     * order. The value is also appended to each thread name, giving names such as "FileManager
     * #1".
     */
    private final static int MAX_THREADS = 1;
    private final static String THREAD_ND_NAME 		    = "FileManager #" + MAX_THREADS;
    private final static String THREAD_SHARE_NAME 		= "ShareManager #" + MAX_THREADS;
    private final static String THREAD_PUBACC_NAME 		= "PubAccManager #" + MAX_THREADS;

    /**
     * HandlerThreads keyed by the name passed to runInDesignatedThread. Each is started once and
     * kept here, and release() does not touch this map, so these threads outlive it.
     */
    private static HashMap<String, HandlerThread> designatedThreadPool = new HashMap<String, HandlerThread>();
    
    /**
     * Maps each tracked Future to its task so release() can cancel it. Entries of finished tasks are
     * dropped by ensure(); release() removes the rest.
     */
    private static ConcurrentMap<Future, Runnable> taskMap = null;
    /**
     * 初始化各个单线程线程池及任务表
     */
    private synchronized static void ensure() {
        // Each pool is created only when its field is null, so the first call builds them all and
        // a call after release() rebuilds them.
        if(EXCUTOR_POOL == null){
//        	将创建带1个工作线程的线程池，该线程池重用在无界队列上运行工作线程。
        	EXCUTOR_POOL = Executors.newFixedThreadPool(MAX_THREADS, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, THREAD_ND_NAME);
                }
            });
        }
        if(SHARE_POOL == null){
        	SHARE_POOL = Executors.newFixedThreadPool(MAX_THREADS, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, THREAD_SHARE_NAME);
                }
            });
        }
        if(PUBACC_POOL == null){
        	PUBACC_POOL = Executors.newFixedThreadPool(MAX_THREADS, new ThreadFactory() {
        		@Override
        		public Thread newThread(Runnable r) {
        			return new Thread(r, THREAD_PUBACC_NAME);
        		}
        	});
        }
        if(SINGLE_THREAD_POOL == null){
        	SINGLE_THREAD_POOL = Executors.newSingleThreadExecutor();
        }

        if (taskMap == null) {
            taskMap = new ConcurrentHashMap<Future, Runnable>();
        }
        // Pruning finished futures on every submit keeps the map limited to tasks that are queued
        // or running. Removal through the key-set iterator is allowed on a ConcurrentHashMap.
        for (Iterator<Future> it = taskMap.keySet().iterator(); it.hasNext();) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
    }
    
    /**
     * 当前是否在主线程
     * @return
     */
    public static boolean isInMainThread() {
        Looper myLooper = Looper.myLooper();
        // Threads without a prepared Looper get null from myLooper(), so they count as not main.
        return myLooper != null && myLooper == Looper.getMainLooper();
    }
    
    /**
     * 释放所有线程任务<br>
     * 仅限在Application退出时使用
     */
    public synchronized static void release(){
    	int canceled = 0;
    	int total = 0;
        try {             
            if (taskMap != null) {              
                for (Map.Entry<Future, Runnable> entry : taskMap.entrySet()) {
                    Future key = entry.getKey();
                    if (key != null) {
                        // cancel(true) interrupts a task that is already running and stops a
                        // queued one from starting. Removing the entry while iterating is
                        // permitted by ConcurrentHashMap's weakly consistent iterator.
                        key.cancel(true);
                        taskMap.remove(key);
                    	canceled += 1;
                    }
                    total += 1;
                }
                taskMap.clear();
            }
            if(EXCUTOR_POOL != null){
            	// shutdown() accepts no new tasks but lets already accepted ones finish; tasks
            	// cancelled above will not run.
            	EXCUTOR_POOL.shutdown();
            }
            if(SHARE_POOL != null){
            	SHARE_POOL.shutdown();
            }
            if(PUBACC_POOL != null){
            	PUBACC_POOL.shutdown();
            }
            if(SINGLE_THREAD_POOL != null){
            	SINGLE_THREAD_POOL.shutdown();
            }
            if(sCacheThreadPoll!= null){
                sCacheThreadPoll.shutdown();
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Nulling every field in finally, even after an exception, makes the next ensure() or
            // runInNewThread call build fresh pools instead of submitting to shut-down ones, which
            // would throw RejectedExecutionException.
            taskMap = null;
            EXCUTOR_POOL = null;
            SHARE_POOL = null;
            PUBACC_POOL = null;
            SINGLE_THREAD_POOL = null;
            sCacheThreadPoll = null;
            
            Logger.d(TAG, "stopped the current ThreadRunner.... canceled= " + canceled + " / total = " + total);
        }
    }
    /**
     * 	指定线程执行<br>
     *  需要考虑：设置优先级、超时等
     * @param designatedThreadName 指定的线程名
     * @param runnable 需要执行的任务
     */
    public synchronized static void runInDesignatedThread(String designatedThreadName, Runnable runnable) {
    	if (TextUtils.isEmpty(designatedThreadName)) {
    		Logger.e(TAG, "designatedThreadName invalid");
    		return;
    	}
    	if (runnable == null) {
    		Logger.e(TAG, "runnable invalid");
    		return;
    	}
    	
    	// The first call with a name starts its HandlerThread. Later calls with the same name post
    	// to the same looper, so they run one after another on that thread.
    	HandlerThread thread = designatedThreadPool.get(designatedThreadName);
    	if (thread == null) {
    		thread = new HandlerThread(designatedThreadName);
    		thread.start();
    		designatedThreadPool.put(designatedThreadName, thread);
    	}
    	// getLooper() waits until the just-started thread has prepared its looper before the
    	// handler is built on it.
    	Handler threadHandler = new Handler(thread.getLooper());
    	threadHandler.post(runnable);
	}
    
    /**
     * 	在新线程中执行
     * @param runnable
     */
    public synchronized static void runInNewThread(Runnable runnable) {
		// The pool is rebuilt when it is missing or shut down. A cached pool reuses idle threads
		// and adds a new one when none is free, so tasks here can run in parallel, and they are
		// not recorded in taskMap.
		if (sCacheThreadPoll == null || sCacheThreadPoll.isShutdown()) {
            Logger.i(TAG, "runInNewThread prepare()");
            sCacheThreadPoll = null;
			sCacheThreadPoll = Executors.newCachedThreadPool();
		}
		
		sCacheThreadPoll.execute(runnable);
	}
    
    /**
	 * 	在新线程中执行，可用返回值
	 * @param callable
	 */
	public synchronized static void runInNewThread(Callable callable) {
	    if (sCacheThreadPoll == null || sCacheThreadPoll.isShutdown()) {
            Logger.i(TAG, "runInNewThread prepare()");
            sCacheThreadPoll = null;
	        sCacheThreadPoll = Executors.newCachedThreadPool();
	    }
		
		// The returned Future is discarded, so the callable's result and any exception it throws
		// never reach the caller.
		sCacheThreadPoll.submit(callable);
	}

	
	
	/**
     * 添加至公用单线程任务队列中
     * @param runnable
     */
    public synchronized static void runInOneThread(Runnable runnable) {
    	// ensure() must run first because release() may have nulled both the pool and taskMap. The
    	// Future is stored so release() can cancel the task.
    	ensure();
        taskMap.put(SINGLE_THREAD_POOL.submit(runnable), runnable);
    }
	 
	/**
	 * 加入到订阅号的单线程线程池中
	 * @param runnable
	 */
    public synchronized static void runInPubAccThread(Runnable runnable) {
    	ensure();
        // Same pattern as runInOneThread, using the subscription pool's single thread.
        taskMap.put(PUBACC_POOL.submit(runnable), runnable);
    }
    
    public synchronized static void runInShareThread(Runnable runnable) {
    	ensure();
        // Same pattern as runInOneThread, using the share pool's single thread.
        taskMap.put(SHARE_POOL.submit(runnable), runnable);
    }
	/**
	 * 公用资源管理线程
	 * @param runnable
	 */
	public synchronized static void runInThread(Runnable runnable) {
    	ensure();
        // Same pattern as runInOneThread, using the general pool's single thread.
        taskMap.put(EXCUTOR_POOL.submit(runnable), runnable);
    }
}
