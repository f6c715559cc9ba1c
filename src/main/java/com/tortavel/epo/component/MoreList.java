/*
 * Builds the two columns of the More screen as CustomListData rows, each with a title read through
 * the context, an optional activity class and an icon. Only the share, feedback and about rows
 * name an activity; the other rows pass null for the class. getListDataTwo pads its three rows
 * with a blank one, so both lists have four rows.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;
import com.tortavel.epo.ui.Activity_About;
import com.tortavel.epo.ui.Activity_SuggestionFeedBack;
import com.tortavel.epo.wxapi.WXEntryActivity;

import java.util.ArrayList;

public class MoreList {
    public static ArrayList<CustomListData> getListData(Context context) {
    	ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
    	mRetData.add(new CustomListData(context.getString(R.string.more3), WXEntryActivity.class, 0, R.drawable.share_icon));
    	mRetData.add(new CustomListData(context.getString(R.string.more5), null, 0, R.drawable.newversion_icon));
    	mRetData.add(new CustomListData(context.getString(R.string.more10), null, 0, R.drawable.phoneline_icon));
    	mRetData.add(new CustomListData(context.getString(R.string.more9), null, 0, R.drawable.quit_icon));
        return mRetData;
    }
    public static ArrayList<CustomListData> getListDataTwo(Context context) {
    	ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
    	mRetData.add(new CustomListData(context.getString(R.string.more4), Activity_SuggestionFeedBack.class, 0, R.drawable.suggest_icon));
    	mRetData.add(new CustomListData(context.getString(R.string.more6), Activity_About.class, 0, R.drawable.about_icon));
    	mRetData.add(new CustomListData(context.getString(R.string.more8), null, 0, R.drawable.cleartemp_icon));
    	// Blank row with an empty title, no class and zero in both int fields, bringing the count
    	// from three to four.
    	mRetData.add(new CustomListData("", null, 0, 0));
        return mRetData;
    }
}
