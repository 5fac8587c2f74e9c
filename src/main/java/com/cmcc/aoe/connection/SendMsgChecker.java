/*
 * Background thread that expires entries on AoeGlobals.upQueue. It sleeps until the head entry's
 * timestamp and, if the entry is still queued then, treats it as timed out. Entries for app id
 * 999999999998 go to BusinessHelper; others trigger a FAILED notification to their app.
 */
package com.cmcc.aoe.connection;

import android.content.Context;
import android.os.RemoteException;

import com.cmcc.aoe.business.BusinessHelper;
import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.MessageEntry;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.RemoteCaller;

public class SendMsgChecker  extends Thread{
  private boolean running = true;
  private Context context;
  public SendMsgChecker(Context ctx) {
    context = ctx;
  }
 
  public void stopChecking() {
    // Takes effect only when the outer loop checks running again, after await returns.
    running = false;
  }
  
  @Override
  public void run() {
    while(running) {
      while(AoeGlobals.upQueue.size() > 0) {
        if(AoeGlobals.upQueue.isFull()) {
          AoeLogger.writeLog("SendMsgCheckerTimeOut"," send queue full 500");
        }
        MessageEntry me = AoeGlobals.upQueue.peek();
        // The timestamp is an absolute time in milliseconds: 1500 ms ahead gives a 1500 ms sleep.
        // A deadline 200 ms past gives -200, so Thread.sleep throws IllegalArgumentException; the
        // second catch absorbs it and the entry is handled at once.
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
        // An entry that left the queue during the sleep is skipped, and the loop peeks the new
        // head.
        if(AoeGlobals.upQueue.getAll().contains(me)) {
          AoeRequest requ = me.getRequest();
          if(requ.getAppId().equals("999999999998")) {
            AoeGlobals.upQueue.removeById(me.getId());
            BusinessHelper.startBusinessTask(context, new String(requ.getData()));
          }else {
            AoeLogger.writeLog("SendMsgCheckerTimeOut","type:"+requ.getType() + ",appid:"+requ.getAppId() +" send time out");
            try {
              // The app gets its type plus "FAILED"; if that remote call fails, the fallback
              // passes the plain type.
              RemoteCaller.notifyApp(context,requ.getAppId(),requ.getType()+"FAILED",requ.getData(), null);
            } catch (RemoteException e) {
              RemoteCaller.notifyAppFallback(context,requ.getAppId(),requ.getType(),requ.getData(), null,null,null,null);
            }
            AoeGlobals.upQueue.remove(me);
          }
        }
      }
      try {
        AoeGlobals.upQueue.await();
      } catch (InterruptedException e) {
        e.printStackTrace();
        break;
      }
    }
    this.running = false;
  }
}
