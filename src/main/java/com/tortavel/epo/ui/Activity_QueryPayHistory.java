/*
 * Shows one account's details and its payment history, which is loaded in the background and shown
 * in a list. The activity only hosts the fragment and sets a title taken from the launching
 * intent. The fragment fills its account fields from a PayListData passed in the intent and
 * attaches an empty adapter. It then starts GetPayHistoryTask, whose listener turns the response's
 * "electricList" into list rows, or into one dash-filled row when nothing usable comes back. The
 * table helpers share mPayTable and mPayData, and PayData converts several record types into the
 * three cells of a table row.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.adapter.HistoryPayforListAdapter;
import com.tortavel.epo.adapter.PayListAdapter;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetPayHistoryTask;
import com.tortavel.epo.widget.CustomButton;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Activity_QueryPayHistory.java 类说明：查询页面—历史缴费记录页面fragment
 * 
 */
public class Activity_QueryPayHistory extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_QueryPayHistory(), false);
		// The "data" bundle extra must be present or this call throws; when it has no "title" int,
		// the title falls back to R.string.pay_history.
		setTitle(getIntent().getBundleExtra("data").getInt("title", R.string.pay_history));
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items, so the activity contributes no menu entries of
		// its own.
		return true;
	}

	// 查询页面—历史缴费记录fragment
	public static class Fragment_QueryPayHistory extends BaseFragment {

		// 账户信息
		private TextView accountNumber;
		private TextView accountAccountName;
		private TextView accountElecAddress;
		private View accountInfoView;

		private TableLayout mPayTable;
		private TextView mPayMessage;
		private TextView mContractInfo;
		private ArrayList<PayListAdapter.PayListData> mPayData;
		private CustomButton mQuery;

		private Spinner mSpinner;
		// 历史缴费列表
		private ListView historyListView;
		private int mType = -1;
		private PayListAdapter.PayListData mData;

		/**
		 * Appends one row after whatever the table already holds, so the header has to be added
		 * first. A null row or null field shows "-": new PayData(null, "50", null) renders as "-",
		 * "50", "-".
		 */
		public void addPayItem(PayData data) {

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.inner_pay_tablerow_item, null);

			view.setBackgroundColor(getResources().getColor(
					R.color.table_background_color));

			TextView tv1 = (TextView) view.findViewById(R.id.table_column1);
			TextView tv2 = (TextView) view.findViewById(R.id.table_column2);
			TextView tv3 = (TextView) view.findViewById(R.id.table_column3);
			tv1.setText(data != null && data.mPayDate != null ? data.mPayDate
					: "-");
			tv2.setText(data != null && data.mPayPay != null ? data.mPayPay
					: "-");
			tv3.setText(data != null && data.mPayType != null ? data.mPayType
					: "-");

			mPayTable.addView(view);

		}

		/**
		 * A null list is ignored and leaves the table as it was. Otherwise mPayData is replaced
		 * and the table is rebuilt as a header plus one row per item. For example, three items
		 * give a count of 3 and four table rows, while an empty list gives a count of 0 and a
		 * header with no dash row.
		 */
		public void setPayItems(ArrayList<PayListAdapter.PayListData> mData) {

			if (mData != null) {

				mPayData.clear();
				mPayData.addAll(mData);

				mPayMessage.setText("帐户状态：您共有" + mPayData.size() + "条缴费记录");

				initHeadItem();

				Iterator<PayListAdapter.PayListData> iterator = mPayData.iterator();
				while (iterator.hasNext()) {
					PayListAdapter.PayListData item = iterator.next();
					// Maps payTime, eleAmount and payType onto the date, amount and type columns.
					PayData data = new PayData(item);
					addPayItem(data);
				}
			}
		}

		/**
		 * Builds the bold black-on-white header row and resets the table so that the header is its
		 * only row.
		 */
		public void initHeadItem() {

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.inner_pay_tablerow_item, null);

			view.setBackgroundColor(Color.WHITE);

			TextView tv1 = (TextView) view.findViewById(R.id.table_column1);
			TextView tv2 = (TextView) view.findViewById(R.id.table_column2);
			TextView tv3 = (TextView) view.findViewById(R.id.table_column3);
			tv1.setText(R.string.pay_table_column1);
			tv2.setText(R.string.pay_table_column2);
			tv3.setText(R.string.pay_table_column3);
			tv1.setTextColor(getResources().getColor(android.R.color.black));
			tv2.setTextColor(getResources().getColor(android.R.color.black));
			tv3.setTextColor(getResources().getColor(android.R.color.black));
			tv1.getPaint().setFakeBoldText(true);
			tv2.getPaint().setFakeBoldText(true);
			tv3.getPaint().setFakeBoldText(true);
			// Clearing here is what lets setPayItems and setEmptyItem rebuild the table from
			// scratch instead of appending to old rows.
			mPayTable.removeAllViews();
			mPayTable.addView(view);
		}

		/**
		 * Shows the header plus a single dash row, then empties mPayData so the count shown
		 * matches the zero in the message.
		 */
		public void setEmptyItem() {

			initHeadItem();
			addPayItem(null);

			mPayData.clear();

			mPayMessage.setText("帐户状态：您共有0条缴费记录");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View rootView = inflater.inflate(R.layout.fragment_payhistory, null);

			rootView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			accountInfoView = rootView
					.findViewById(R.id.history_accountinfo_layout);
			accountNumber = (TextView) accountInfoView
					.findViewById(R.id.paybill_accountnumber);
			accountAccountName = (TextView) accountInfoView
					.findViewById(R.id.paybill_accountusername);
			accountElecAddress = (TextView) accountInfoView
					.findViewById(R.id.paybill_elecaddress);
			
			historyListView=(ListView)rootView.findViewById(R.id.queryhistorypay_list);
			return rootView;
		}
		HistoryPayforListAdapter adapter;

		/**
		 * The intent must carry a PayListData under "serializable" in its "data" bundle; if it is
		 * missing, mData is null and the setText calls below throw.
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			new ArrayList<>();
			Intent intent = getIntent();
			
			mData = (PayListAdapter.PayListData) intent.getBundleExtra("data").getSerializable("serializable");
			
			accountNumber.setText(mData.account);
			accountAccountName.setText(mData.name);
			accountElecAddress.setText(mData.address);
			
			// The adapter starts with no data and is filled only when the history task finishes.
			adapter= new HistoryPayforListAdapter(mContext, null);
			historyListView.setAdapter(adapter);

			// Sends the account number and "1" to the task; the message string is passed as the
			// task's wait text.
			new GetPayHistoryTask(
					mContext, "正在读取历史缴费信息，请稍候...",
					new BaseAsyncTask.AsyncTaskManagerListener() {

						@Override
						public void onLoadFinished(Context ctx,
								BaseAsyncTask.ResponseData result) {
							// isEmpty stays true for a null result, null objectData, a missing
							// "electricList" or an empty list, so every one of these ends in the
							// placeholder row.
							boolean isEmpty = true;
							if (result != null && result.objectData != null) {
								Gson gson=new Gson();
								// Writes the untyped "electricList" value back to JSON so that
								// Gson can parse it again with element types. A missing key
								// becomes the JSON text null, which parses back to a null list.
								String listStr=gson.toJson(result.objectData.getData().get("electricList"));
								
								// The anonymous TypeToken keeps the generic element type, so each
								// element becomes a HistoryPayListData rather than a generic map.
								ArrayList<HistoryPayforListAdapter.HistoryPayListData> arrayList=(ArrayList<HistoryPayforListAdapter.HistoryPayListData>) gson.fromJson(listStr, new TypeToken<ArrayList<HistoryPayforListAdapter.HistoryPayListData>>(){}.getType());
								if (arrayList != null && arrayList.size() != 0) {
									isEmpty = false;
									ArrayList<HistoryPayforListAdapter.HistoryListData> data=new ArrayList<>();
									
									for(HistoryPayforListAdapter.HistoryPayListData item:arrayList){
										HistoryPayforListAdapter.HistoryListData item2=new HistoryPayforListAdapter.HistoryListData(item);
										data.add(item2);
									}
									adapter.setListData(data);
								}
							}
							// A single row of three dashes is shown so that an empty history still
							// shows one visible row.
							if (isEmpty) {
								ArrayList<HistoryPayforListAdapter.HistoryListData> data=new ArrayList<>();
								HistoryPayforListAdapter.HistoryListData item=new HistoryPayforListAdapter.HistoryListData("-","-","-");
								data.add(item);

								adapter.setListData(data);
							}
						}

						@Override
						public void onLoadCanceled(Context ctx) {
							// If the load is cancelled, the screen closes through goBack.
							goBack();
						}
					}).execute(mData.account,"1");
		}

	}

	/**
	 * A table row model with three displayed cells; mPayDetail is always the same fixed label
	 * whichever constructor runs.
	 */
	public static class PayData {

		public String mPayDate;
		public String mPayPay;
		public String mPayType;
		public String mPayDetail;

		public PayData(String date, String pay, String type) {
			super();
			this.mPayDate = date;
			this.mPayPay = pay;
			this.mPayType = type;
			this.mPayDetail = "明细";
		}

		/**
		 * Maps a bill record's dataDate, amount and state onto the date, amount and type cells.
		 */
		public PayData(BillListAdapter.BillListData item) {
			this.mPayDate = item.dataDate;
			this.mPayPay = item.amount;
			this.mPayType = item.state;
			this.mPayDetail = "明细";
		}

		public PayData(PayListAdapter.PayListData item) {
			this.mPayDate = item.payTime;
			this.mPayPay = item.eleAmount;
			this.mPayType = item.payType;
			this.mPayDetail = "明细";
		}
	}

}
