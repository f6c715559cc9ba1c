/*
 * Logs each screen on or off broadcast together with whether the keyguard is showing, for the
 * receiver that ForegroundService registers at runtime.
 */
package com.tortavel.epo.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the lock screen restricts input, so a screen-on broadcast can arrive while
		// the device is still locked.
		boolean lockOn = mKeyguardManager.inKeyguardRestrictedInputMode();

		Log.i("ScreenReceiver", "ScreenReceiver action = " + intent.getAction() + 
				"    LockOn = " + lockOn);
		
		boolean isOn ;
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
		{
			isOn = false;
		}
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
		{
			isOn = true;
		}
				
	}
}
