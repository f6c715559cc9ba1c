/*
 * Lists payment methods in two columns. Each row holds a title resource, no activity class, a
 * numeric code and an icon. Each call builds new lists.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;

import java.util.ArrayList;

public class PayTypeList {
    public static ArrayList<CustomListData> getListData(Context context) {
    	ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
        // Each code equals the number in its title resource name; for example, paytype3 gets 3. So
        // getListData carries the odd codes 1 to 9 and getListDataTwo the even codes 2 to 8.
        mRetData.add(new CustomListData(context.getString(R.string.paytype1), null, 1, R.drawable.onlinebusiness_icon));
        mRetData.add(new CustomListData(context.getString(R.string.paytype3), null, 3, R.drawable.alipay_icon));
        mRetData.add(new CustomListData(context.getString(R.string.paytype5), null, 5, R.drawable.cashpayfor_icon));
        mRetData.add(new CustomListData(context.getString(R.string.paytype7), null, 7, R.drawable.nine_phone_icon));
        mRetData.add(new CustomListData(context.getString(R.string.paytype9), null, 9, R.drawable.phonepayfor_icon));
        return mRetData;
    }
    public static ArrayList<CustomListData> getListDataTwo(Context context) {
    	ArrayList<CustomListData> mRetData = new ArrayList<CustomListData>();
        mRetData.add(new CustomListData(context.getString(R.string.paytype2), null, 2, R.drawable.unionpayeasy_icon));
        mRetData.add(new CustomListData(context.getString(R.string.paytype4), null, 4, R.drawable.counterproxy_icon));
        mRetData.add(new CustomListData(context.getString(R.string.paytype6), null, 6, R.drawable.selfservice_icon));
        mRetData.add(new CustomListData(context.getString(R.string.paytype8), null, 8, R.drawable.regulardeductmoney_icon));
        // Blank row with code 0, which no payment row here uses. It brings the second list from
        // four rows to five, matching the first.
        mRetData.add(new CustomListData("", null, 0, 0));
        return mRetData;
    }
}
