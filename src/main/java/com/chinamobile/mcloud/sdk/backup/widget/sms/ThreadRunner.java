/*
 * Runs work off the calling thread through static pools shared by the whole process. Four
 * single-thread executors, created lazily by ensure, each run their tasks one at a time in
 * submission order, and every task sent to them is recorded in taskMap so release can cancel it.
 * runInNewThread uses a separate cached pool that is not tracked, and runInDesignatedThread keeps
 * one HandlerThread per name. release cancels tracked tasks, shuts the executors down and clears
 * their references, after which the next submit call rebuilds them. Every public method except
 * isInMainThread locks on the class.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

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

public class ThreadRunner
{
    private static final String TAG = "ThreadRunner";
    
    private static final String THREAD_ND_NAME = "FileManager #1";
    
    private static final String THREAD_SHARE_NAME = "ShareManager #1";
    
    private static final String THREAD_PUBACC_NAME = "PubAccManager #1";
    
    /**
     * With one thread each, the three named pools never run two of their tasks at once.
     */
    private static final int MAX_THREADS = 1;
    
    private static ExecutorService EXCUTOR_POOL;
    
    private static ExecutorService SHARE_POOL;
    
    private static ExecutorService PUBACC_POOL;
    
    private static ExecutorService SINGLE_THREAD_POOL;
    
    private static ExecutorService sCacheThreadPoll;
    
    /**
     * Maps each pending Future from the four tracked executors to its task; it is null until
     * ensure runs and is set back to null by release.
     */
    private static ConcurrentMap<Future, Runnable> taskMap = null;
    
    /**
     * One started HandlerThread per name; release does not touch this map, so these threads keep
     * running.
     */
    private static HashMap<String, HandlerThread> designatedThreadPool = new HashMap<String, HandlerThread>();
    
    /**
     * Called under the class lock by each tracked submit method, so each pool is created at most
     * once between releases. It also drops finished Futures, so taskMap holds only tasks still
     * queued or running.
     */
    private static synchronized void ensure()
    {
        if (null == EXCUTOR_POOL)
        {
            EXCUTOR_POOL = Executors.newFixedThreadPool(MAX_THREADS, new ThreadFactory()
            {
            
                @Override
                public Thread newThread(Runnable r)
                {
                    return new Thread(r, THREAD_ND_NAME);
                }
            });
        }
        if (null == SHARE_POOL)
        {
            SHARE_POOL = Executors.newFixedThreadPool(MAX_THREADS, new ThreadFactory()
            {
            
                @Override
                public Thread newThread(Runnable r)
                {
                    return new Thread(r, THREAD_SHARE_NAME);
                }
            });
        }
        if (null == PUBACC_POOL)
        {
            PUBACC_POOL = Executors.newFixedThreadPool(MAX_THREADS, new ThreadFactory()
            {
            
                @Override
                public Thread newThread(Runnable r)
                {
                    return new Thread(r, THREAD_PUBACC_NAME);
                }
            });
        }
        
        if (null == SINGLE_THREAD_POOL)
        {
            SINGLE_THREAD_POOL = Executors.newSingleThreadExecutor();
        }
        
        if (null == taskMap)
        {
            taskMap = new ConcurrentHashMap<Future, Runnable>();
        }
        // Removing through the iterator is allowed on a ConcurrentHashMap key set.
        for (Iterator<Future> it = taskMap.keySet().iterator(); it.hasNext();)
        {
            if (it.next().isDone())
            {
                it.remove();
            }
        }
    }
    
    /**
     * 判断是否运行在主线程中
     */
    public static boolean isInMainThread()
    {
        final Looper myLooper = Looper.myLooper();
        // Looper.myLooper returns null on a thread with no Looper, which gives false here.
        return (null != myLooper && myLooper == Looper.getMainLooper()) ? true : false;
    }
    
    /**
     * cancel(true) keeps queued tasks from running and interrupts running ones; shutdown then lets
     * each executor end once its queue drains.
     */
    public synchronized static void release()
    {
        int canceled = 0, total = 0;
        
        try
        {
            if (null != taskMap)
            {
                Iterator<Map.Entry<Future, Runnable>> iter = taskMap.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry<Future, Runnable> entry = iter.next();
                    Future key = entry.getKey();
                    if (key != null)
                    {
                        key.cancel(true);
                        taskMap.remove(key);
                        canceled++;
                    }
                    total++;
                }
                taskMap.clear();
            }
            if (null != EXCUTOR_POOL)
            {
                EXCUTOR_POOL.shutdown();
            }
            
            if (null != SHARE_POOL)
            {
                SHARE_POOL.shutdown();
            }
            
            if (null != PUBACC_POOL)
            {
                PUBACC_POOL.shutdown();
            }
            
            if (null != SINGLE_THREAD_POOL)
            {
                SINGLE_THREAD_POOL.shutdown();
            }
            if (null != sCacheThreadPoll)
            {
                sCacheThreadPoll.shutdown();
            }
            
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The references are cleared even if shutting down throws, so the next submit call
            // builds fresh executors instead of reusing shut-down ones.
            taskMap = null;
            EXCUTOR_POOL = null;
            SHARE_POOL = null;
            PUBACC_POOL = null;
            SINGLE_THREAD_POOL = null;
            sCacheThreadPoll=null;
            Logger.d(TAG, "stopped the current ThreadRunner.... canceled= " + canceled + " / total = " + total);
        }
    }
    
    /**
     * Empty names and null runnables are logged and dropped. Runnables posted under the same name
     * run one by one on that name's thread, in posting order. getLooper waits until a newly
     * started thread has its Looper ready.
     */
    public synchronized static void runInDesignatedThread(String designatedThreadName, Runnable runnable)
    {
        if (TextUtils.isEmpty(designatedThreadName))
        {
            Logger.e(TAG, "designatedThreadName invalid");
            return;
        }
        
        if (runnable == null)
        {
            Logger.e(TAG, "runnable invalid");
            return;
        }
        
        HandlerThread designatedThread;
        if ((designatedThread = designatedThreadPool.get(designatedThreadName)) == null)
        {
            designatedThread = new HandlerThread(designatedThreadName);
            designatedThread.start();
            designatedThreadPool.put(designatedThreadName, designatedThread);
        }
        
        new Handler(designatedThread.getLooper()).post(runnable);
    }
    
    public synchronized static void runInNewThread(Runnable runnable){
	    // The pool is also rebuilt after release has shut it down. A cached pool reuses idle
	    // threads and otherwise starts new ones, so these tasks run concurrently. They are not
	    // added to taskMap, so release shuts the pool down without cancelling them.
	    if (sCacheThreadPoll == null || sCacheThreadPoll.isShutdown())
	    {
	        Logger.i(TAG, "runInNewThread prepare()");
	        sCacheThreadPoll = null;
	        sCacheThreadPoll = Executors.newCachedThreadPool();
	    }
	
	    sCacheThreadPoll.execute(runnable);
	}
    public synchronized static void runInNewThread(Callable callable){
	    if (sCacheThreadPoll == null || sCacheThreadPoll.isShutdown())
	    {
	        Logger.i(TAG, "runInNewThread prepare()");
	        sCacheThreadPoll = null;
	        sCacheThreadPoll = Executors.newCachedThreadPool();
	    }
	
	    // The returned Future is not kept, so nothing reads the callable's result or exception.
	    // The Runnable overload uses execute, where an exception reaches the thread's uncaught
	    // handler instead.
	    sCacheThreadPoll.submit(callable);
	}
    
    public synchronized static void runInOneThread(Runnable runnable)
    {
        ensure();
        // Storing the Future lets release cancel the task; an exception thrown by the runnable is
        // held in that Future rather than thrown on the pool thread.
        Future task = SINGLE_THREAD_POOL.submit(runnable);
        taskMap.put(task, runnable);
    }
    
    public synchronized static void runInPubAccThread(Runnable runnable)
    {
        ensure();
        Future task = PUBACC_POOL.submit(runnable);
        taskMap.put(task, runnable);
    }
    
    public synchronized static void runInShareThread(Runnable runnable)
    {
        ensure();
        Future task = SHARE_POOL.submit(runnable);
        taskMap.put(task, runnable);
    }
    
    public synchronized static void runInThread(Runnable runnable)
    {
        ensure();
        Future task = EXCUTOR_POOL.submit(runnable);
        taskMap.put(task, runnable);
    }
}
