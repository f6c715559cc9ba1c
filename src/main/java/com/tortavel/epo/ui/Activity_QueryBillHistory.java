/*
 * Shows the bill and late-fee history for one account handed over by the launching screen, and
 * lets the user go on to payment. The activity only hosts Fragment_QueryBillHistory. Its
 * onCreateView binds the views. Its onViewCreated fills the account header from the intent's
 * serialized BillListData, then runs GetBillHistoryTask for that account. The task callback turns
 * the response's respData and delayList entries into rows for two separate list adapters, and
 * falls back to a single dash row when either list is missing or empty. The pay button forwards
 * the same BillListData to Activity_PaymentBill only when the owed amount is above zero.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.adapter.BillListAdapter.BillListData;
import com.tortavel.epo.adapter.HistoryPayforListAdapter;
import com.tortavel.epo.adapter.HistoryPayforListAdapter.HistoryBillListData;
import com.tortavel.epo.adapter.HistoryPayforListAdapter.HistoryDelayListData;
import com.tortavel.epo.adapter.HistoryPayforListAdapter.HistoryListData;
import com.tortavel.epo.task.BaseAsyncTask.AsyncTaskManagerListener;
import com.tortavel.epo.task.BaseAsyncTask.ResponseData;
import com.tortavel.epo.task.GetBillHistoryTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.ScrollListView;

import java.util.ArrayList;

public class Activity_QueryBillHistory extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentFragment(new Fragment_QueryBillHistory(), false);
		this.setTitle(R.string.bill_history);

	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Does not call the superclass; returning true without adding items leaves the options
		// menu empty.
		return true;
	}

	/**
	 * Holds all of the screen's state; onCreateView must run before onViewCreated, because the
	 * latter uses the views bound there.
	 */
	public static class Fragment_QueryBillHistory extends BaseFragment{

		/**
		 * 户号
		 */
		private TextView accountNumber;
		/**
		 * 户名
		 */
		private TextView accountAccountName;
		/**
		 * 用电地址
		 */
		private TextView accountElecAddress;
		/**
		 * 账户余额
		 */
		private TextView accountOwnMoney;
		/**
		 * 当前的电费信息和滞纳金信息
		 */
		BillListAdapter.BillListData mData;
		
		/**
		 * 获取电费的ListView
		 */
		private ScrollListView billHistory;
		private ScrollListView delayHistory;
		
		/**
		 * 初始化用电户号列表的适配器
		 */
		HistoryPayforListAdapter billAdapter;
		HistoryPayforListAdapter delayAdapter;
		
		/**
		 * 缴费按钮
		 */
		private CustomButton payForButton;
		
		private int mType = -1;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			// Inflating with a null parent drops the root's layout params from the XML, so
			// MATCH_PARENT is set explicitly on the next line.
			View view = inflater.inflate(R.layout.fragment_billhistory, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			accountNumber = (TextView) view.findViewById(R.id.paybill_accountnumber);//户号
			accountAccountName = (TextView) view.findViewById(R.id.paybill_accountusername);//户名
			accountElecAddress = (TextView) view.findViewById(R.id.paybill_elecaddress);//用电地址
			accountOwnMoney = (TextView) view.findViewById(R.id.paybill_ownmoney);//账户余额
			ownTotalMoney = (TextView) view.findViewById(R.id.own_total_money);
			payForButton = (CustomButton) view.findViewById(R.id.historybill_payfor_button);//缴费
			billHistory = (ScrollListView) view.findViewById(R.id.queryhistorypay_list);
			delayHistory = (ScrollListView) view.findViewById(R.id.own_list);
			
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// Both adapters start with no data and stay empty until the history task's callback
			// calls setListData.
			billAdapter = new HistoryPayforListAdapter(mContext, null);
			billHistory.setAdapter(billAdapter);
			delayAdapter = new HistoryPayforListAdapter(mContext, null);
			delayHistory.setAdapter(delayAdapter);

			// The launching activity must put a bundle under "data" holding a BillListData under
			// "serializable"; if either is absent, the chained calls fail here.
			mData = (BillListAdapter.BillListData) getIntent().getBundleExtra("data").getSerializable("serializable");
			
			//初始化历史电费信息
			accountNumber.setText(mData.account);
			accountAccountName.setText(mData.name);
			accountElecAddress.setText(mData.elecAddr);
			// The balance field and the total-owed field both show delayAmount, not two separate
			// values.
			accountOwnMoney.setText(mData.delayAmount);
			ownTotalMoney.setText(mData.delayAmount);			

			/**访问后台加载账户信息*/
			new GetBillHistoryTask(mContext, "正在读取历史电费信息，请稍候...",
					new AsyncTaskManagerListener() {

				// Receives the result of the task that was started with the account number and
				// "1"; it runs after onViewCreated has already returned.
				@Override
				public void onLoadFinished(Context ctx, ResponseData result) {
					// Each flag stays true unless its list arrives non-empty, and a true flag
					// later puts a placeholder row in that list.
					boolean flag1 = true;
					boolean flag2 = true;
					// A null result or null objectData keeps both flags true, so both lists end up
					// with one "-" row.
					if(result == null || result.objectData == null){
						
					}else{
						// Gson serializes whatever object the response map holds under the key and
						// parses it back, which turns the untyped value into a typed list.
						String str1 = new Gson().toJson(result.objectData.getData().get("respData"));
						ArrayList<HistoryBillListData> list1 = new Gson().fromJson(str1, new TypeToken<ArrayList<HistoryBillListData>>(){}.getType());
						
						String str2 = new Gson().toJson(result.objectData.getData().get("delayList"));
						ArrayList<HistoryDelayListData> list2 = new Gson().fromJson(str2, new TypeToken<ArrayList<HistoryDelayListData>>(){}.getType());
						// For example, two respData entries give two HistoryListData rows and
						// clear flag1; an empty array leaves flag1 true.
						if(list1 != null && list1.size() != 0){
							flag1 = false;
							ArrayList<HistoryListData> arraylist = new ArrayList<HistoryListData>();
							for(HistoryBillListData data : list1){
								arraylist.add(new HistoryListData(data));
							}
							billAdapter.setListData(arraylist);
						}
						if(list2 != null && list2.size() != 0){
							flag2 = false;
							ArrayList<HistoryListData> arraylist = new ArrayList<HistoryListData>();
							for(HistoryDelayListData data : list2){
								arraylist.add(new HistoryListData(data));
							}
							delayAdapter.setListData(arraylist);
						}
					
					}
					// Covers both the failed response and the empty list, so the bill list never
					// shows zero rows after loading.
					if(flag1){
						ArrayList<HistoryListData> array = new ArrayList<HistoryPayforListAdapter.HistoryListData>();
						HistoryListData data = new HistoryListData("-", "-", "-");
						array.add(data);
						billAdapter.setListData(array);
					}
					if(flag2){
						ArrayList<HistoryListData> array = new ArrayList<HistoryPayforListAdapter.HistoryListData>();
						HistoryListData data = new HistoryListData("-", "-", "-");
						array.add(data);
						delayAdapter.setListData(array);
					}
				}

				@Override
				public void onLoadCanceled(Context ctx) {

					// Cancelling the load leaves the screen instead of showing empty lists.
					Fragment_QueryBillHistory.this.goBack();
				}

			}).execute(mData.account,"1");
			
			/**PayFor Bill*/
			payForButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// delayAmount is parsed as a number: "0.00" shows the already-paid toast, and
					// "12.5" opens payment. A non-numeric string makes Double.valueOf throw
					// NumberFormatException.
					if(Double.valueOf(mData.delayAmount) <= 0){
						Toast.makeText(mContext, "您已缴清所有费用，无需再次缴费。", Toast.LENGTH_SHORT).show();
					}else{
					Bundle bundle = new Bundle();
					// Passes the same record under the same "serializable" key, so the payment
					// screen reads it the way this screen does.
					bundle.putSerializable("serializable", mData);
					((BaseActivity)mContext).startActivity(Activity_PaymentBill.class, bundle);
					}
				}
			});
		}
		
		/**
		 * 显示欠费总额的TextView
		 */
		private TextView ownTotalMoney;

		//==========≠=========≠=========≠=========≠=========≠=========≠=========≠===========
		//===缴费表格-----------------------------------------------------------------------
		//缴费表格的控件
		private TableLayout mPayTable;
		
		/**缴费信息数据*/
		private ArrayList<BillListData> mBillData = new ArrayList<BillListData>();
		
		/**
		 * 下拉框选择的数据
		 */
		private Spinner mSpinner;
		
		/**
		 * 查询按钮，点击后查询
		 */
		private CustomButton mQuery;

		/**
		 * 购电户号
		 */
		private TextView mContractInfo;
		
		/**
		 * 请点击 未交电费
		 */
		private TextView mUnpayInfo;
		
		/**
		 * Appends one tinted three-column row to mPayTable; callers add the header first through
		 * initHeadItem.
		 */
		public void addPayItem(Activity_QueryPayHistory.PayData data){
			View view = LayoutInflater.from(mContext).inflate(R.layout.inner_pay_tablerow_item, null);
			view.setBackgroundColor(this.getResources().getColor(R.color.table_background_color));
			
			TextView date = (TextView)view.findViewById(R.id.table_column1);
			TextView month = (TextView)view.findViewById(R.id.table_column2);
			TextView type = (TextView)view.findViewById(R.id.table_column3);

			// A null row or a null field shows "-", which is how setEmptyItem draws its
			// placeholder row.
			date.setText((data != null && data.mPayDate != null) ? data.mPayDate : "-");
			month.setText((data != null && data.mPayPay != null) ? data.mPayPay : "-");
			type.setText((data != null && data.mPayType != null) ? data.mPayType : "-");
			
			mPayTable.addView(view);
		}

		/**
		 * 在确定了缴费信息后可调用此方法设置到屏幕上
		 * @param data : 缴费信息
		 */
		public void setPayItems(ArrayList<BillListData> data){
			// Null input leaves both the table and mBillData unchanged. Otherwise the table is
			// rebuilt from scratch, because initHeadItem removes all existing rows before adding
			// the header.
			if(data != null){
				// mBillData is replaced rather than appended to, so it always matches the rows on
				// screen.
				mBillData.clear();//先清空原来的列举
				mBillData.addAll(data);
				//最后显示表格
				initHeadItem();
				for (BillListData payData : mBillData) {
					addPayItem(new Activity_QueryPayHistory.PayData(payData));
				}
			}
		}
		
		/**
		 * Draws the header plus one all-dash row and empties mBillData, so data and table agree
		 * that nothing is listed.
		 */
		public void setEmptyItem(){
			initHeadItem();
			addPayItem(null);
			mBillData.clear();
		}
		
		/**
		 * Builds a white, bold, black-text header row from the column title strings.
		 */
		public void initHeadItem(){
			View view = LayoutInflater.from(mContext).inflate(R.layout.inner_pay_tablerow_item, null);
			view.setBackgroundColor(Color.WHITE);
			
			TextView date = (TextView)view.findViewById(R.id.table_column1);
			TextView month = (TextView)view.findViewById(R.id.table_column2);
			TextView type = (TextView)view.findViewById(R.id.table_column3);

			date.setText(R.string.bill_table_column1);
			month.setText(R.string.bill_table_column2);
			type.setText(R.string.bill_table_column3);
			
			date.setTextColor(this.getResources().getColor(android.R.color.black));
			month.setTextColor(this.getResources().getColor(android.R.color.black));
			type.setTextColor(this.getResources().getColor(android.R.color.black));
			date.getPaint().setFakeBoldText(true);//加粗
			month.getPaint().setFakeBoldText(true);
			type.getPaint().setFakeBoldText(true);

			// Removing every view first makes each call restart the table with the header as its
			// only row.
			mPayTable.removeAllViews();
			mPayTable.addView(view);
		}
	}

}
