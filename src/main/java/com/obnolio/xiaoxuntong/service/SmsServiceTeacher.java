/*
 * Broadcasts a received code only within this app's package, under the CodeResult extra, then
 * stops the service.
 */
package com.obnolio.xiaoxuntong.service;

import android.content.Intent;

public class SmsServiceTeacher extends SmsService {

	@Override
	protected void onCodeReceived(String code, int flag) {
		Intent intent = new Intent("com.obnolio.xiaoxuntong.service.SmsService.SmsAction.Teacher");
		intent.setPackage(getPackageName());
		intent.putExtra("CodeResult", code);
		sendBroadcast(intent);
		stopSelf();
	}
}
