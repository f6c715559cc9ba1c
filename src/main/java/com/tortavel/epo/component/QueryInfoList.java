/*
 * Builds the two columns of the query menu as CustomListData rows, each pairing a title resource
 * with the activity to open and an icon. The third argument is 0 for every row in getListData,
 * while getListDataTwo sets it to TYPE_NEED_LOGIN for two rows. getListDataTwo ends with a blank
 * row, so each method returns four rows.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;
import com.tortavel.epo.ui.Activity_NewQueryProgess;
import com.tortavel.epo.ui.Activity_QueryBill;
import com.tortavel.epo.ui.Activity_QueryBusinessGuidesList;
import com.tortavel.epo.ui.Activity_QueryPay;
import com.tortavel.epo.ui.Activity_QueryPayType;
import com.tortavel.epo.ui.Activity_QueryPowerCut;
import com.tortavel.epo.ui.Activity_QueryServiceStation;
import com.tortavel.epo.until.Const;

import java.util.ArrayList;

public class QueryInfoList {
    public static ArrayList<CustomListData> getListData(Context context) {
    	ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
    	// Activity_QueryBill gets 0 here, whereas MainMenuList.getListData gives the same activity
    	// TYPE_NEED_LOGIN. The two menus therefore carry different values for the same screen.
    	mRetData.add(new CustomListData(context.getString(R.string.query1), Activity_QueryBill.class, 0, R.drawable.query_list_query));
    	mRetData.add(new CustomListData(context.getString(R.string.pay_table_column3), Activity_QueryPayType.class, 0, R.drawable.query_type));
    	mRetData.add(new CustomListData(context.getString(R.string.query5), Activity_QueryBusinessGuidesList.class, 0, R.drawable.business_guide));
    	mRetData.add(new CustomListData(context.getString(R.string.query7), Activity_QueryServiceStation.class, 0, R.drawable.service_station));
        return mRetData;
    }
    
    public static ArrayList<CustomListData> getListDataTwo(Context context) {
    	ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
    	// query2 and query6 pass TYPE_NEED_LOGIN and the others pass 0; the value is passed on unchanged.
    	mRetData.add(new CustomListData(context.getString(R.string.query2), Activity_QueryPay.class, Const.TYPE_NEED_LOGIN, R.drawable.history_query));
    	mRetData.add(new CustomListData(context.getString(R.string.query4), Activity_QueryPowerCut.class, 0, R.drawable.query_powcut));
    	mRetData.add(new CustomListData(context.getString(R.string.query6), Activity_NewQueryProgess.class, Const.TYPE_NEED_LOGIN, R.drawable.business_progress));
    	// Blank row with an empty title, no activity, a 0 flag and a 0 icon, taking this list from
    	// three rows to four.
    	mRetData.add(new CustomListData("", null, 0, 0));
        return mRetData;
    }
}
