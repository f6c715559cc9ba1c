package com.tortavel.epo.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Delivers values to YateInterfaceService by binding to it and calling ITokenService once the
 * connection is made.
 */
public class PushBinderUtils {
	private static Object lock = new Object();

	/**
	 * Read only in onServiceConnected, which runs later, so a newer value written before the
	 * connection arrives is the one that gets sent.
	 */
	private static String token = "";
	private static boolean enable = false;

	private static final ServiceConnection mServiceConnToken = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			ITokenService tokenService = ITokenService.Stub.asInterface(service);
			try {
				tokenService.setToken(token);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private static final ServiceConnection mServiceConnEnable = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			ITokenService tokenService = ITokenService.Stub.asInterface(service);
			try {
				tokenService.setPushEnable(enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public static void setServiceToken(Context context, String token) {
		// The lock covers only the field write and the bind request, not the later callback.
		synchronized (lock) {
			PushBinderUtils.token = token;
			final Intent tokenServiceIntent = new Intent(context,
					YateInterfaceService.class);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			context.bindService(tokenServiceIntent, mServiceConnToken,
					Context.BIND_AUTO_CREATE);
		}
	}

	public static void setServicePushEnable(Context context, boolean pushEnable) {
		synchronized (lock) {
			PushBinderUtils.enable = pushEnable;
			final Intent tokenServiceIntent = new Intent(context,
					YateInterfaceService.class);
			context.bindService(tokenServiceIntent, mServiceConnEnable,
					Context.BIND_AUTO_CREATE);
		}
	}
}
