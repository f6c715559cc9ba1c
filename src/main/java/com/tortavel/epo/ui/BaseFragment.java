/*
 * Base class for fragments hosted by a BaseActivity. It keeps a Context in mContext, which comes
 * from setContext or, failing that, from the host activity once the view is created. The
 * navigation and resource helpers forward to the host only when mContext is set, so they do
 * nothing or return null before then.
 */
package com.tortavel.epo.ui;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <br>
 *         功能简述:所有Fragment的基类，各Fragment可以在该基类中继续进行扩展
 *         <br>功能详细描述:
 *         <br>注意:
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null until setContext is called or onCreateView/onViewCreated fills it from getActivity();
     * every forwarding helper below treats null here as "not attached yet".
     */
    public Context mContext;

    /**
     * 使用该方法在Fragment的onCreateView接口中设置Context上下文
     *
     * @param context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Casts the host directly, so a fragment placed in an activity that is not a BaseActivity
     * throws ClassCastException here and in every helper below.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Unlike the other helpers this does not check mContext, and it returns the host activity
     * rather than mContext.
     */
    public Context getBaseContext() {
        return getActivity();
    }

    /**
     * The mContext check only gates the call; the target is always the current host activity, not
     * mContext.
     */
    public void goHome() {
        if (mContext != null) {
            ((BaseActivity) getActivity()).goHome();
        }
    }

    public void goBack() {
        if (mContext != null) {
            ((BaseActivity) getActivity()).goBack();
        }
    }

    /**
     * The getters below share one shape: null while mContext is unset, otherwise the host
     * BaseActivity's value.
     */
    public Context getApplicationContext() {
        return (mContext == null) ? null : ((BaseActivity) getActivity()).getApplicationContext();
    }

    public Intent getIntent() {
        return (mContext == null) ? null : ((BaseActivity) getActivity()).getIntent();
    }

    public ContentResolver getContentResolver() {
        return (mContext == null) ? null : ((BaseActivity) getActivity()).getContentResolver();
    }

    public SharedPreferences getSharedPreferences() {
        return (mContext == null) ? null : ((BaseActivity) getActivity()).getSharedPreferences();
    }

    public SharedPreferences.Editor getEditor() {
        return (mContext == null) ? null : ((BaseActivity) getActivity()).getEditor();
    }

    public Application getApplication() {
        return (mContext == null) ? null : ((BaseActivity) getActivity()).getApplication();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mContext == null) {
            mContext = getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Filling mContext here as well as in onViewCreated makes it available before subclasses
        // reach onViewCreated; a context set earlier through setContext is never overwritten.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
        return view;
    }

}
