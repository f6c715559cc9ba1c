/*
 * Returns a fixed sequence of six process steps, each a ProcessDetailData holding a step title and
 * a description literal. List position gives the step order. A new list is built on every call.
 */
package com.tortavel.epo.component;

import android.content.Context;

import com.tortavel.epo.adapter.ProcessDetailAdapter.ProcessDetailData;

import java.util.ArrayList;

public class ProgessDetailList {
	public static ArrayList<ProcessDetailData> getListData(Context context) {
    	ArrayList<ProcessDetailData> mRetData = new ArrayList<ProcessDetailData>();
    	mRetData.add(new ProcessDetailData("填写预约单","这里应该是填写预约单的说明"));
    	mRetData.add(new ProcessDetailData("预约成功","这里应该是预约成功的说明"));
    	mRetData.add(new ProcessDetailData("现场查勘收集资料","这里应该是现场查勘收集资料的说明"));
    	mRetData.add(new ProcessDetailData("资料审核","这里应该是资料审核的说明"));
    	mRetData.add(new ProcessDetailData("现场服务","这里应该是现场服务的说明"));
    	mRetData.add(new ProcessDetailData("办理完毕","这里应该是办理完毕的说明"));
        return mRetData;
    }
	
}
