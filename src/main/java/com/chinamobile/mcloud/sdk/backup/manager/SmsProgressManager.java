/*
 * Keeps one process-wide SMS progress value, backup and restore totals with their success and
 * failure counts, and a list of Android Handlers. The two progress setters store the value and
 * post a Message with it in arg1 to each registered handler, using a different what code for
 * backup and for recover. Only recover progress is capped at MAX_PROGRESS. The counters are plain
 * fields that callers set and read, with no notification. Handlers are added with setHandler and
 * removed with removeHandler or removeHandlers.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class SmsProgressManager
{
    private static SmsProgressManager instance = null;

    private static final int MAX_PROGRESS = 100;

    /**
     * Registration order is kept, so getHandler returns the earliest handler still registered.
     */
    private List<Handler> handlers = new ArrayList<Handler>();

    /**
     * Backup and recover progress share this field, so the last setter called wins. clearProgress
     * resets it to 0.
     */
    private int progress;

    private int allBackupToal = 0;

    private int allBackupFailed = 0;

    private int allBackupSucced = 0;

    private int allRestoreToal = 0;

    private int allRestoreFailed = 0;

    private int allRestoreSucced = 0;

    private SmsProgressManager()
    {

    }

    public static synchronized SmsProgressManager getInstance()
    {
        if (instance == null)
        {
            instance = new SmsProgressManager();
        }
        return instance;
    }

    public void clearProgress()
    {
        this.progress = 0;
    }

    public int getAllBackupFailed()
    {
        return allBackupFailed;
    }

    public int getAllBackupSucced()
    {
        return allBackupSucced;
    }

    public int getAllBackupToal()
    {
        return allBackupToal;
    }

    public int getAllRestoreFailed()
    {
        return allRestoreFailed;
    }

    public int getAllRestoreSucced()
    {
        return allRestoreSucced;
    }

    public int getAllRestoreToal()
    {
        return allRestoreToal;
    }

    /**
     * Returns only the first registered handler, or null when none are registered.
     */
    public Handler getHandler()
    {
        if (handlers != null && handlers.size() > 0)
        {
            return handlers.get(0);
        }
        return null;
    }

    public int getProgress()
    {
        return progress;
    }

    public void removeHandler(Handler handler)
    {
        handlers.remove(handler);
    }

    public void removeHandlers()
    {
        this.handlers.clear();
    }

    /**
     * Every registered handler receives the same what code, with no arguments attached.
     */
    public void sendEmptyMessage(int what)
    {
        if (handlers != null)
        {
            for (Handler handler : handlers)
            {
                handler.sendEmptyMessage(what);
            }
        }
    }

    public void setAllBackupFailed(int allBackupFailed)
    {
        this.allBackupFailed = allBackupFailed;
    }

    public void setAllBackupSucced(int allBackupSucced)
    {
        this.allBackupSucced = allBackupSucced;
    }

    public void setAllBackupToal(int allBackupToal)
    {
        this.allBackupToal = allBackupToal;
    }

    public void setAllRestoreFailed(int allRestoreFailed)
    {
        this.allRestoreFailed = allRestoreFailed;
    }

    public void setAllRestoreSucced(int allRestoreSucced)
    {
        this.allRestoreSucced = allRestoreSucced;
    }

    public void setAllRestoreToal(int allRestoreToal)
    {
        this.allRestoreToal = allRestoreToal;
    }

    /**
     * The contains check uses equals, so registering the same handler twice still delivers each
     * message to it once.
     */
    public void setHandler(Handler handler)
    {
        if (handlers != null && !handlers.contains(handler))
        {
            this.handlers.add(handler);
        }
    }

    public void setSmsBackupProgress(int progress)
    {
        // No cap is applied here. A value of 130 is stored and sent as 130.
        this.progress = progress;
        if (handlers == null)
        {
            return;
        }
        for (Handler handler : handlers)
        {
            if (handler == null)
            {
                continue;
            }
            // Each handler gets its own Message, because a single Message cannot be queued on
            // several handlers at once.
            Message msg = new Message();
            // This what code differs from the one in setSmsRecoverProgress, which lets receivers
            // tell backup progress from recover progress.
            msg.what = -2147483638;
            msg.arg1 = this.progress;
            handler.sendMessage(msg);
        }
    }

    public void setSmsRecoverProgress(int progress)
    {
        this.progress = progress;
        // Values above 100 are clamped. For example, 130 becomes 100, while negative values pass
        // through unchanged.
        if (this.progress > MAX_PROGRESS)
        {
            this.progress = MAX_PROGRESS;
        }
        if (handlers == null)
        {
            return;
        }
        for (Handler handler : handlers)
        {
            if (handler == null)
            {
                continue;
            }
            Message msg = new Message();
            msg.what = -2147483637;
            msg.arg1 = this.progress;
            handler.sendMessage(msg);
        }
    }

    /**
     * Stores the value without posting anything to the handlers.
     */
    public void updateSmsBackupProgress(int progress)
    {
        this.progress = progress;
    }

}
