/*
 * Builds the data for a two-level list of business guides. Each group pairs a heading literal with
 * a list of CustomListData rows, and each row pairs a string-resource title with the activity
 * class and icon for that guide. Every call builds new lists, so callers never share one
 * structure.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;
import com.tortavel.epo.adapter.QueryBusinessGuidesListAdapter.QueryBusinessGuidesListData;
import com.tortavel.epo.ui.Activity_ChangeBankIntroduce;
import com.tortavel.epo.ui.Activity_CloseAccountIntroduce;
import com.tortavel.epo.ui.Activity_ElecTransferIntroduce;
import com.tortavel.epo.ui.Activity_NewSetupIntroduce;

import java.util.ArrayList;

public class BusinessGuidesList {
	
    public static ArrayList<QueryBusinessGuidesListData> getListData(Context context) {
    	ArrayList<QueryBusinessGuidesListData> mRetData = new ArrayList<QueryBusinessGuidesListData>();
    	
    	ArrayList<CustomListData> mStringData = new ArrayList<CustomListData>();
    	// The third arguments in this group are 0, 100, 1 and 101, and they go to CustomListData
    	// as given.
    	mStringData.add(new CustomListData(context.getString(R.string.transact2), Activity_NewSetupIntroduce.class, 0, R.drawable.set_new_icon));
    	mStringData.add(new CustomListData(context.getString(R.string.transact3), Activity_ElecTransferIntroduce.class, 100, R.drawable.change_user_icon));
    	mStringData.add(new CustomListData(context.getString(R.string.transact7), Activity_ChangeBankIntroduce.class, 1, R.drawable.changebankaccount));
    	mStringData.add(new CustomListData(context.getString(R.string.transact4), Activity_CloseAccountIntroduce.class, 101, R.drawable.destroy));
    	mRetData.add(new QueryBusinessGuidesListData("居民住宅", mStringData, 0));
    	
    	// The second group gets an empty row list, so it has a heading but no child rows.
    	ArrayList<CustomListData> mStringData1 = new ArrayList<CustomListData>();
    	mRetData.add(new QueryBusinessGuidesListData("工商企业", mStringData1, 0));
    	
        return mRetData;
    }
    
}
