package com.tortavel.epo;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's part of a phone: the device id that EpoApplication reads at start.
 */
@Implements(TelephonyManager.class)
public class ShadowPhone extends ShadowTelephonyManager {

	public static final String DEVICE_ID = "860000000000017";

	@Implementation
	protected String getDeviceId() {
		return DEVICE_ID;
	}
}
