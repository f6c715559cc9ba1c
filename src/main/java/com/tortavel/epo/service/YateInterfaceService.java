/*
 * A ForegroundService that stores the most recently constructed instance in a static field for
 * other code to reach, typed as Context or as itself. It exposes the inherited foreground flag and
 * sets the inherited disconnect error code.
 */
package com.tortavel.epo.service;

import android.content.Context;

public class YateInterfaceService extends ForegroundService {
	

	private static YateInterfaceService Intance = null;

    public static Context getInstance() {
        return getInstance_2();
    }

    public YateInterfaceService() {
        super();
        Intance = this;
    }

    public static YateInterfaceService getInstance_2() {
        return Intance;
    }

    public boolean IsForceground() {

        return serviceForcegroud;

    }

    public void SetErrorCode(int errorCode){
    	disconnectErrorCode = errorCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
}
