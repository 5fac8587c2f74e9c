/*
 * Background thread that expires entries on AoeGlobals.downQueue. It sleeps until the head entry's
 * timestamp and treats the entry as timed out if it is still queued then. A timeout for an
 * ordinary app can move the global state machine to AOI_GW_REG_TIMEOUT before the app is told with
 * a FAILED type. Entries for app id 999999999998 instead go to BusinessHelper.
 */
package com.cmcc.aoe.connection;

import android.content.Context;
import android.os.RemoteException;

import com.cmcc.aoe.business.BusinessHelper;
import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.MessageEntry;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.RemoteCaller;

public class SentMsgChecker extends Thread{
  private boolean running = true;
  private Context context;
  public SentMsgChecker(Context ctx) {
    context = ctx;
  }
 
  public void stopChecking() {
    running = false;
  }
  
  @Override
  public void run() {
    while(running) {
      while(AoeGlobals.downQueue.size() > 0) {
        if(AoeGlobals.downQueue.isFull()) {
          AoeLogger.writeLog("SentMsgCheckerTimeOut"," sent queue full 500");
        }
        MessageEntry me = AoeGlobals.downQueue.peek();
        // A deadline already passed gives a negative delta, so Thread.sleep throws
        // IllegalArgumentException, which the second catch absorbs. An interrupt during the sleep
        // ends the thread at once.
        long delta = Long.parseLong(me.getTimestamp()) - System.currentTimeMillis();
        try {
          Thread.sleep(delta);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
          this.running = false;
          return;
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        // Skips an entry that left the queue while this thread slept.
        if(AoeGlobals.downQueue.getAll().contains(me)) {
          AoeRequest requ = me.getRequest();
          if(requ.getAppId().equals("999999999998")) {
            AoeGlobals.downQueue.removeById(me.getId());
            BusinessHelper.startBusinessTask(context, new String(requ.getData()));
          }else {
            AoeLogger.writeLog("SentMsgCheckerTimeOut","type:"+requ.getType() + ",appid:"+requ.getAppId() +" sent time out");
            // Moves to the timeout state only from AOI_GW_DATA_CONNECTION_OPEN; in any other state
            // the app is just notified.
            if (AoeGlobals.stateMachine.getCurrent().getState() == AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
              AoeGlobals.stateMachine.transition(AoeState.AOI_GW_REG_TIMEOUT);
            }
            try {
              RemoteCaller.notifyApp(context,requ.getAppId(), requ.getType() + "FAILED", requ.getData(), null);
            } catch (RemoteException e) {
                // The fallback receives the plain type, without the "FAILED" suffix.
                RemoteCaller.notifyAppFallback(context, requ.getAppId(), requ.getType(), requ.getData(), null, null, null, null);
            }
            AoeGlobals.downQueue.remove(me);
          }
        }
      }
      try {
        // An interrupt while waiting breaks the loop; stopChecking takes effect only when running
        // is checked again.
        AoeGlobals.downQueue.await();
      } catch (InterruptedException e) {
        e.printStackTrace();
        break;
      }
    }
    this.running = false;
  }
}
