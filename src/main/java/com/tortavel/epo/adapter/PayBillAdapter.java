/*
 * Shows bills of type BillListAdapter.BillListData in a ListView, each row with account, name,
 * address, electricity counts, outstanding amount and a pay button. Entries are copied into the
 * adapter's own list, and setListData replaces them only when given a non-empty list. getView
 * reuses rows through a ViewHolder that also records the row's current position. The pay button's
 * listener reads that position at click time to pick the bill, then opens Activity_PaymentBill for
 * a positive delayAmount or shows a toast otherwise.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.ui.Activity_PaymentBill;
import com.tortavel.epo.ui.BaseActivity;

import java.util.ArrayList;

public class PayBillAdapter extends BaseAdapter {
	private ArrayList<BillListAdapter.BillListData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;

	public PayBillAdapter(Context context, ArrayList<BillListAdapter.BillListData> data) {
		mContext = context;
		mListData = new ArrayList<BillListAdapter.BillListData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (null != data) {
			mListData.addAll(data);
		}
	}

	public void setListData(ArrayList<BillListAdapter.BillListData> data) {
		if (null == data || data.size() == 0) {
			return;
		}
		mListData.clear();
		mListData.addAll(data);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		/**
		 * The position the row was last bound to; it is updated on every getView so the click
		 * listener acts on the bill now shown.
		 */
		int position;
		TextView account;
		TextView name;
		TextView address;
		TextView elecount; // 上次用电数
		TextView currentElecCount;// 本次用电数
		TextView amount;
		Button payButtom;
		LinearLayout lastElecountLayout; // 上次用电数的LinearLayout
		ImageView lastElecountImg; // 上次用电数的图片
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= mListData.size()) {
			return null;
		}
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(
					R.layout.inner_paybilllist_item, null);
			holder = new ViewHolder();
			holder.position = position;
			holder.payButtom = (Button) convertView.findViewById(R.id.pay);
			holder.account = (TextView) convertView
					.findViewById(R.id.paybill_accountnumber);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.elecount = (TextView) convertView.findViewById(R.id.elecount);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.currentElecCount = (TextView) convertView
					.findViewById(R.id.current_elecount);
			holder.lastElecountLayout = (LinearLayout) convertView
					.findViewById(R.id.last_elec_number_layout);
			holder.lastElecountImg = (ImageView) convertView
					.findViewById(R.id.last_elec_number_split_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled view must point at the row it now shows
		holder.position = position;

		final BillListAdapter.BillListData data = mListData.get(position);
		holder.account.setText(data.account);
		holder.name.setText(data.name);
		holder.address.setText(data.elecAddr);
		holder.currentElecCount.setText(data.useElecCount);
		// Example: a delayAmount of " 35.20" is shown as "35.20 元" and, being above zero, turns
		// the pay button green.
		holder.amount.setText(String.format("%s 元", data.delayAmount.trim()));
		
		// delayAmount must parse as a number; zero or below means nothing is owed, and the button
		// is greyed.
		if(Double.valueOf(data.delayAmount)<=0){
			holder.payButtom.setBackgroundColor(Color.parseColor("#BDBDBF"));
		}else{
			holder.payButtom.setBackgroundColor(Color.parseColor("#9DC61A"));
		}

		// The previous-count block and its divider image hide together when lastElecCount is null.
		// Otherwise both are made visible again, since a recycled row may have hidden them.
		if (null == data.lastElecCount) {
			// 不显示
			holder.lastElecountLayout.setVisibility(View.GONE);
			holder.lastElecountImg.setVisibility(View.GONE);
		} else {
			holder.lastElecountLayout.setVisibility(View.VISIBLE);
			holder.lastElecountImg.setVisibility(View.VISIBLE);
			holder.elecount.setText(data.lastElecCount);
		}
		holder.payButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bill is looked up at click time through holder.position, and the same amount
				// check chooses between the toast and the payment screen.
				BillListAdapter.BillListData item = mListData.get(holder.position);
				if(Double.valueOf(item.delayAmount)<=0){
					Toast.makeText(mContext, "您已缴清所有费用，无需再次缴费", Toast.LENGTH_SHORT).show();
				}else{

					// mContext must be a BaseActivity for the cast below; the bill goes into the
					// Bundle under the key "serializable".
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializable", item);
					((BaseActivity) mContext).startActivity(
							Activity_PaymentBill.class, bundle);
				}
			}
		});
		return convertView;
	}

}
