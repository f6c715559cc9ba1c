/*
 * Lists history records in three text columns (time, money, type) using inner_historypayfor_item
 * rows, with a fixed tint on every other row from position 2 on. The three record kinds
 * HistoryPayListData, HistoryBillListData and HistoryDelayListData are each turned into a
 * HistoryListData by its matching constructor, which maps their fields onto item1 to item3; the
 * adapter itself only knows those three strings.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 自定义ListView
 */
public class HistoryPayforListAdapter extends BaseAdapter {
	private ArrayList<HistoryListData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;
	
	public HistoryPayforListAdapter (Context context, ArrayList<HistoryListData> listObjs) {
		mContext = context;
		mListData = new ArrayList<HistoryListData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		
		if (listObjs != null)
			mListData.addAll(listObjs);
	}
	
	
	/**
	 * A null or empty list is ignored and the old rows stay, so this method cannot be used to
	 * empty the list.
	 */
	public void setListData(ArrayList<HistoryListData> listobjs){
		if(listobjs == null || listobjs.size() == 0){
			return;
		}
		mListData.clear();
		mListData.addAll(listobjs);
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < mListData.size())
			return mListData.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final int tempPosition = position;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.inner_historypayfor_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.payRecordLayout = (LinearLayout)convertView.findViewById(R.id.payrecord_layout);
			// The layout's own background is saved when the row is first inflated, so a recycled
			// row that was tinted can be given it back later.
			viewHolder.defaultBackground = viewHolder.payRecordLayout.getBackground();
			viewHolder.itemTime = (TextView)convertView.findViewById(R.id.record_time);
			viewHolder.itemMoney = (TextView)convertView.findViewById(R.id.record_money);
			viewHolder.itemType = (TextView)convertView.findViewById(R.id.record_type);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only even rows from 2 on (2, 4, 6...) get the tinted background; row 0 and odd rows get
		// back the layout's own background.
		if(tempPosition % 2 == 1 || tempPosition == 0){
			viewHolder.payRecordLayout.setBackgroundDrawable(viewHolder.defaultBackground);
		}else{
			viewHolder.payRecordLayout.setBackgroundColor(Color.parseColor("#EEF6F9"));
		}
		
		// item1, item2 and item3 go to the time, money and type columns in that order, whichever
		// record kind they came from.
		HistoryListData data = mListData.get(position);
		viewHolder.itemTime.setText(data.item1);
		viewHolder.itemMoney.setText(data.item2);
		viewHolder.itemType.setText(data.item3);
		return convertView;
	}
	
	
	/**
	 * 用来保存控件实例，避免重复去定位精度高，但性能较差的findViewById
	 */
	private class ViewHolder {
		TextView itemTime;
		TextView itemMoney;
		TextView itemType;
		LinearLayout payRecordLayout;
		Drawable defaultBackground;
	}
	
	
    /**
     * Payment record whose payTime, eleAmount and payType become item1, item2 and item3.
     */
    public static class HistoryPayListData{
    	public String payTime;
    	public String eleAmount;
		public String payType;//支付方式
    }
    
	/**
	 * Bill record whose dataDate, useElecCount and amount become item1, item2 and item3.
	 */
	public static class HistoryBillListData {
		public String dataDate;
		public String useElecCount;
		public String amount;
    }
	
	/**
	 * Record whose delayAmountDate, amount and delayAmount become item1, item2 and item3.
	 */
	public static class HistoryDelayListData {
		public String delayAmountDate;
		public String amount;
		public String delayAmount;
    }
    
    /**
     * Row model shared by all three history kinds; Serializable so a prepared list can be passed
     * as one value.
     */
    public static class HistoryListData implements Serializable{

		private static final long serialVersionUID = -6998576958388990680L;
		public String item1;
        public String item2;
        public String item3;
        
        /**
         * Builds a row straight from three display strings, with no source record.
         */
        public HistoryListData(String item1, String item2, String item3) {
        	this.item1 = item1;
        	this.item2 = item2;
        	this.item3 = item3;
        } 
        
        /**
         * 由支付记录生成列表项
         */
        public HistoryListData(HistoryPayListData item){
    		this.item1 = item.payTime;//支付时间
    		this.item2 = item.eleAmount;//支付金额
    		this.item3 = item.payType;//支付方式
	    }
        
        /**
         * 由账单记录生成列表项
         */
        public HistoryListData(HistoryBillListData item){
    		this.item1 = item.dataDate;
    		this.item2 = item.useElecCount;
    		this.item3 = item.amount;
	    }
        
        /**
         * 由滞纳金记录生成列表项
         */
        public HistoryListData(HistoryDelayListData item){
    		this.item1 = item.delayAmountDate;
    		this.item2 = item.amount;
    		this.item3 = item.delayAmount;
	    }
    }
}
