/*
 * Returns a one-row progress list: a single ProgessListData built from two literals, a title and a
 * status text.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.adapter.ProgessListAdapter.ProgessListData;

import java.util.ArrayList;

public class ProgessList {
	public static ArrayList<ProgessListData> getListData(Context context) {
    	ArrayList<ProgessListData> mRetData = new ArrayList<ProgessListData>();
    	
    	mRetData.add(new ProgessListData("新装用电", "资料审核通过"));
        return mRetData;
    }
}
