/*
 * Runs a version check off the main thread: doInBackground asks the helper's checkVersion for a
 * result, and onPostExecute passes a non-null result, with the action given at construction, to
 * the service's onCheckUpdateCompelete on the UI thread.
 */
package com.garvabex.update.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.garvabex.update.UpdateHelper;
import com.garvabex.update.UpdateService;

import java.lang.ref.WeakReference;

/**
 * 该类为异步任务类 功能：主要是在更新时，首先检测版本信息，并返回版本信息
 * 
 * 
 */
public class CheckUpdateTask extends AsyncTask<Void, Integer, String> {

    /**
     * Held weakly so a pending check does not keep the service or helper alive; a collected helper
     * gives a null result, and a null result or a collected service makes onPostExecute do
     * nothing.
     */
    private WeakReference<UpdateService> mRef;
    private WeakReference<UpdateHelper> mHelper;
    private String mAction;

    public CheckUpdateTask(UpdateService service, UpdateHelper helper, String action) {
        this.mRef = new WeakReference<UpdateService>(service);
        this.mHelper = new WeakReference<UpdateHelper>(helper);
        this.mAction = action;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        if (mHelper.get() == null) {
            result = null;
            Log.e("CheckUpdateTask", "mHelper is null");
        } else {
            result = mHelper.get().checkVersion();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && mRef.get() != null) {
            mRef.get().onCheckUpdateCompelete(result, mAction);
        }
    }
}
