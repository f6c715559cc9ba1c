/*
 * Shows one row per bill account, with the account number, name, address and overdue amount. Each
 * row has four tappable areas: pay, bill detail, bill history and payment history. Each tap takes
 * the row's BillListData from getItem and starts the matching screen through the BaseActivity
 * context, passing the data under the key "serializable". The three query taps also record a
 * statistics event first. mListData is the adapter's own list, refilled by setListData.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.PayListAdapter.PayListData;
import com.tortavel.epo.ui.Activity_PaymentBill;
import com.tortavel.epo.ui.Activity_QueryBillDetail;
import com.tortavel.epo.ui.Activity_QueryBillHistory;
import com.tortavel.epo.ui.Activity_QueryPayHistory;
import com.tortavel.epo.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class BillListAdapter extends BaseAdapter
{
	
	private ArrayList<BillListData> mListData = null;
	private LayoutInflater mLayoutInflater;
	private Context mContext = null;

	/**
	 * The rows are copied, so later changes to msgs do not show here; a null msgs gives an empty
	 * list.
	 */
	public BillListAdapter(Context context, ArrayList<BillListData> msgs)
	{
		mContext = context;
		mListData = new ArrayList<BillListData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (msgs != null)
		{
			mListData.addAll(msgs);
		}
	}
	
	/**
	 * A null or empty list is ignored and the old rows stay, so this method cannot clear the
	 * adapter.
	 */
	public void setListData(ArrayList<BillListData> msgs)
	{
		if (msgs == null || msgs.size() == 0)
			return ;
		mListData.clear();
		mListData.addAll(msgs);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return mListData.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= mListData.size())
		{
			return null;
		}
		return mListData.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (view == null)
		{
			view = mLayoutInflater.inflate(R.layout.inner_billlist_item, null);
			viewHolder = new ViewHolder();

			viewHolder.itemNumber = (TextView) view
					.findViewById(R.id.querybill_accountnumber);
			viewHolder.itemUserName = (TextView) view
					.findViewById(R.id.querybill_accountusername);
			viewHolder.itemElecAddress = (TextView) view
					.findViewById(R.id.querybill_elecaddress);
			viewHolder.itemOwnMoney = (TextView) view
					.findViewById(R.id.querybill_ownmoney);

			viewHolder.payButton = (LinearLayout) view
					.findViewById(R.id.querybill_pay_layout);
			viewHolder.billDetail = (LinearLayout) view
					.findViewById(R.id.querybill_detail_layout);
			viewHolder.billHistory = (LinearLayout) view
					.findViewById(R.id.querybill_history_layout);
			viewHolder.payHistory = (LinearLayout) view
					.findViewById(R.id.querybill_record_layout);

			viewHolder.payTextView = (TextView) view.findViewById(R.id.billlist_item_pay);

			view.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		// All four listeners are set again on every bind and capture the row's position, so a
		// recycled view acts for the row it shows now.
		viewHolder.payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 为支付界面构建数据
				BillListData billdata = (BillListData)getItem(position);
				// Only the exact string "0" counts as paid in full and shows a toast. "0.00" or
				// any other value opens the payment screen.
				if (billdata.needPay.equals("0")){
					Toast.makeText(mContext, "您已缴清所有费用，无需再次缴费。", Toast.LENGTH_SHORT).show();
				} else {
					Bundle bundle = new Bundle();
					// The whole BillListData is passed, which works because it implements
					// Serializable.
					bundle.putSerializable("serializable", billdata);
					((BaseActivity)mContext).startActivity(Activity_PaymentBill.class, bundle);
				}
			}
		});

		viewHolder.billDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same string resource serves as both the event id and its label, counted once
				// per tap.
				StatService.onEvent(
						mContext, 
						mContext.getResources().getString(R.string.mobstat_new_bill_check_btn_click), 
						mContext.getResources().getString(R.string.mobstat_new_bill_check_btn_click), 
						1);
				
				BillListData billdata = (BillListData)getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("serializable", billdata);
				((BaseActivity)mContext).startActivity(Activity_QueryBillDetail.class, bundle);
				
			}
		});

		viewHolder.billHistory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StatService.onEvent(
						mContext, 
						mContext.getResources().getString(R.string.mobstat_history_bill_check_btn_click),
						mContext.getResources().getString(R.string.mobstat_history_bill_check_btn_click),
						1);
				BillListData billdata = (BillListData)getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("serializable", billdata);
				((BaseActivity)mContext).startActivity(Activity_QueryBillHistory.class, bundle);
			}
		});
		
		viewHolder.payHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatService.onEvent(
						mContext, 
						mContext.getResources().getString(R.string.mobstat_bill_record_check_btn_click),
						mContext.getResources().getString(R.string.mobstat_bill_record_check_btn_click),
						1);
				BillListData billdata = (BillListData)getItem(position);
				// The payment-history screen gets a PayListData built from the row, plus the title
				// resource id under the key "title".
				PayListData paydata = new PayListData(billdata);
				Bundle bundle = new Bundle();
				bundle.putSerializable("serializable", paydata);
				bundle.putInt("title", R.string.pay_history);
				((BaseActivity)mContext).startActivity(Activity_QueryPayHistory.class, bundle);
			}
		});
		// Text is read straight from mListData at this position, without the bounds check in
		// getItem.
		BillListData data = mListData.get(position);
		viewHolder.itemNumber.setText(data.account);
		viewHolder.itemUserName.setText(data.name);
		viewHolder.itemElecAddress.setText(data.elecAddr);
		viewHolder.itemOwnMoney.setText(data.delayAmount);

		// delayAmount is parsed as a double: "0" or "-5.2" shows 已缴费 and "12.50" shows 我要缴费. The
		// label depends on delayAmount, whereas the pay tap decides by needPay.
		if(Double.valueOf(data.delayAmount) <= 0){
			viewHolder.payTextView.setText("已缴费");
		}else{
			viewHolder.payTextView.setText("我要缴费");
		}
		return view;
	}

	private class ViewHolder
	{

		TextView itemNumber;
		TextView itemUserName;
		TextView itemElecAddress;
		TextView itemOwnMoney;
		TextView itemText;
		TextView payTextView;
		LinearLayout payButton;
		LinearLayout billDetail;
		LinearLayout payHistory;
		LinearLayout billHistory;
	}
	
	/**
	 * Bill data for one account, held entirely as strings; delayAmount must parse as a number for
	 * getView. The fixed serialVersionUID keeps bundles that carry this class readable when its
	 * fields change.
	 */
	public static class BillListData implements Serializable{
		private static final long serialVersionUID = -6998576958388990680L;

		public String useElecCount;
		public String useElecAddr;
		public String name;
		public String account;
		public String state;//状态
		public String elecAddr;
		public String dataDate;
		public String beginDate;
		public String endDate;
		public String needPay;
		public String delayAmountDate;
		public String userBindVknotid;
		public String printID;
		public String lastElecCount;
		public String amount;
		public String useElecDayCount;
		public String delayAmount;
		
	}
	
}
