/*
 * Forwards the heartbeat and push alarm broadcasts armed by ForegroundService to
 * YateInterfaceService as a start command carrying the same action, so the work runs in that
 * service; any other action is ignored.
 */
package com.tortavel.epo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortavel.epo.service.ForegroundService;
import com.tortavel.epo.service.YateInterfaceService;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if(ForegroundService.ACTION_HEART_ALARM.equals(action)) {
			Intent service = new Intent(context, YateInterfaceService.class);
			service.setAction(ForegroundService.ACTION_HEART_ALARM);
			context.startService(service);
		} else if( ForegroundService.ACTION_PUSH_ALARM.equals(action)) {
			Intent service = new Intent(context, YateInterfaceService.class);
			service.setAction(ForegroundService.ACTION_PUSH_ALARM);
			context.startService(service);
		}
	}

}
