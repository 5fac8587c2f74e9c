/*
 * Forwards each click it receives, with the clicked view, to a static handler on the
 * MessageListScreen2 instance it was built for; forOwner is the only way to create one.
 */
package com.obnolio.xiaoxuntong.screens;

import android.view.View;

final class ScreenClickListener implements View.OnClickListener {
   private final MessageListScreen2 owner;

   private ScreenClickListener(MessageListScreen2 owner) {
       this.owner = owner;
   }

   public static View.OnClickListener forOwner(MessageListScreen2 owner) {
       return new ScreenClickListener(owner);
   }

   @Override
   public void onClick(View view) {
       MessageListScreen2.access$6200(owner, view);
   }
}
