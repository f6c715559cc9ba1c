/*
 * Lists contract accounts for account closing; each row shows name, address, mobile and account
 * number, plus a close button. A tap rejects any account whose accountType is not "0". Otherwise
 * it runs CheckIsDoingBusinessTask with the account and, on QUERY_CONTRACTS_00, reads resultCode
 * and resultDesc from the response data. Only resultCode "03" opens Activity_CloseAccount with the
 * row's data under the "serializable" key, and every other outcome ends in a toast. The context
 * must be a BaseActivity, because it is cast to one to start the next screen.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ContractListAdapter.ContractListData;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.CheckIsDoingBusinessTask;
import com.tortavel.epo.ui.Activity_CloseAccount;
import com.tortavel.epo.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 销户合同帐户列表数据适配
 */
public class CloseAccountListAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy of the rows, filled by the constructor or setListData.
	 */
	private ArrayList<ContractListData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;

	public CloseAccountListAdapter(Context context,
			ArrayList<ContractListData> msgs) {
		mContext = context;
		mListData = new ArrayList<ContractListData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (msgs != null) {
			mListData.addAll(msgs);
		}
	}

	/**
	 * Null or empty input is ignored and the old rows stay, so this method cannot be used to empty
	 * the list.
	 */
	public void setListData(ArrayList<ContractListData> msgs) {
		if (msgs != null && msgs.size() != 0) {
			mListData.clear();
			mListData.addAll(msgs);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < mListData.size()) {
			return mListData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder keeps the position the view currently shows, so the click listener reads the
	 * right row after recycling.
	 */
	private class ViewHolder {
		TextView name;
		TextView address;
		TextView phonenumber;
		TextView accountnumber;
		Button closeButton;
		int position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.inner_closeaccountlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.phonenumber = (TextView) convertView
					.findViewById(R.id.phonenumber);
			viewHolder.accountnumber = (TextView) convertView
					.findViewById(R.id.accountnumber);
			viewHolder.closeButton = (Button) convertView
					.findViewById(R.id.close_button);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 复用的视图也要对应当前行
		viewHolder.position = position;

		// A final alias lets the anonymous listener read holder.position at click time instead of
		// a value fixed when the listener was made.
		final ViewHolder holder = viewHolder;

		viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, a view first bound to row 0 and later recycled for row 5 has
				// holder.position 5, so the click acts on row 5.
				final ContractListData data = mListData
						.get(holder.position);

				// 只有帐户类型为0的才可以办理销户业务
				if (!data.accountType.equals("0")) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.cannot_dobusiness),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Sends the account number to the server with a progress message, and the listener
				// below decides from the reply whether closing may go on.
				new CheckIsDoingBusinessTask(mContext, "正在查询，请稍候...",
						new BaseAsyncTask.AsyncTaskManagerListener() {

							@Override
							public void onLoadFinished(Context context,
									BaseAsyncTask.ResponseData result) {

								if (result != null
										&& result.objectData != null) {
									// Any code other than QUERY_CONTRACTS_00 gets the generic
									// unknown-error toast, not the server's message.
									if (result.objectData
											.getCode()
											.equals(ResponseVo.QUERY_CONTRACTS_00
													.getCode())) {

										// 查询结果是否可以进行业务类型
										String respCode = result.objectData
												.getData().get("resultCode")
												.toString();
										// Both values are read with toString, so the response data
										// has to contain both keys.
										String respDesc = result.objectData
												.getData().get("resultDesc")
												.toString();

										// Only "03" lets the user continue; for any other
										// resultCode the server's resultDesc is shown instead.
										if (respCode.equals("03")) { // 可办理业务
											// The whole ContractListData goes into the Bundle,
											// which works because that type is Serializable.
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"serializable",
													data);
											// 跳转到业务办理界面
											((BaseActivity) mContext)
													.startActivity(
															Activity_CloseAccount.class,
															false,
															false,
															0L,
															0, bundle);

										} else { // 不可办理业务
											Toast.makeText(mContext,
													respDesc,
													Toast.LENGTH_SHORT).show();
										}

									} else {
										Toast.makeText(
												mContext,
												R.string.unknow_error,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext,
											R.string.unknow_error,
											Toast.LENGTH_SHORT).show();
								}
							}

							// A cancelled query does nothing.
							@Override
							public void onLoadCanceled(Context context) {

							}
						}).execute(data.account);
			}
		});
		
		// 赋值
		final ContractListData data = mListData.get(position);

		// The text fields are filled for the given position on every bind, so a recycled view
		// shows the current row.
		viewHolder.name.setText(data.name);
		viewHolder.address.setText(data.elecAddr);
		viewHolder.phonenumber.setText(data.mobile);
		viewHolder.accountnumber.setText(data.account);
		
		return convertView;
	}
}
