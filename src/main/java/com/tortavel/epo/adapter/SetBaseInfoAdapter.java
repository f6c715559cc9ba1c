/*
 * Shows one list row per account record, with read-only account details and four editable contact
 * fields: postcode, telephone, mobile and email. Each field switches between a text label and an
 * EditText through its own modify/save button. stateData holds, per row position, whether each
 * field is being edited and its draft text; TextWatchers write drafts into it and getView reads
 * them back, so rows that are recycled while scrolling get their state restored. A save click
 * validates the entry and compares it with the item, then createAlertDialog builds the request
 * from whichOne and params. Confirming runs UpdateBaseInfoTask, and on a success response the item
 * is updated and restViewState returns the field to display mode.
 */
package com.tortavel.epo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortavel.epo.R;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.UpdateBaseInfoTask;
import com.tortavel.epo.ui.Activity_SetBaseInfoPostAddress;
import com.tortavel.epo.ui.BaseActivity;
import com.tortavel.epo.until.DensityUtil;
import com.tortavel.epo.widget.AlertDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows share the mutable fields whichOne, params, postTown and postAddress, which always hold the
 * state of the most recent save click.
 */
public class SetBaseInfoAdapter extends BaseAdapter {

	/**
	 * A private list owned by the adapter; callers' lists are copied in, but the SetBaseInfoData
	 * objects themselves are shared, so a successful save changes the caller's items as well.
	 */
	private ArrayList<SetBaseInfoData> mListData = null;

	private LayoutInflater mLayoutInflater;

	/**
	 * The address-row click casts this to BaseActivity, so the adapter has to be built with a
	 * BaseActivity context.
	 */
	public Context mContext = null;
	private int whichOne = 1;// 用户选择 1号邮编编辑框；2号固定电话编辑框； 3号手机编辑框; 4号邮箱
	/**
	 * Indexed in parallel with mListData, one map per row. The keys "postcode", "phone",
	 * "cellphone" and "email" hold "1" while that field is in edit mode and "0" otherwise, and the
	 * matching "...data" keys hold the draft text. getView indexes it by position, so its size has
	 * to match mListData.
	 */
	private ArrayList<HashMap<String, String>> stateData;
	/**
	 * Values handed to UpdateBaseInfoTask, in the order postcode, telephone, mobile, email.
	 * createAlertDialog fills all four from the row being saved, then replaces only the slot
	 * chosen by whichOne.
	 */
	private String[] params = new String[4];
	/**
	 * Both are rebuilt from item.postAddr on every createAlertDialog call and sent with the update
	 * request.
	 */
	private String postTown = null;
	private String postAddress = null;

	/**
	 * A null list leaves the adapter empty and stateData null; getCount then returns 0, so getView
	 * is not reached until setListData supplies rows.
	 */
	public SetBaseInfoAdapter(Context context,
			ArrayList<SetBaseInfoData> parlist) {
		this.mContext = context;
		mListData = new ArrayList<SetBaseInfoData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (parlist != null) {
			mListData.addAll(parlist);
			stateData = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mListData.size(); i++) {
				// Every field starts in display mode ("0"), and its draft is seeded with the
				// item's current value.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("postcode", "0");
				map.put("postcodedata", mListData.get(i).postCode);
				map.put("phone", "0");
				map.put("phonedata", mListData.get(i).telephone);
				map.put("cellphone", "0");
				map.put("cellphonedata", mListData.get(i).mobile);
				map.put("email", "0");
				map.put("emaildata", mListData.get(i).email);
				stateData.add(map);
			}
		}
	}

	/**
	 * A null or empty list is ignored and the old rows stay, so this method cannot clear the
	 * adapter. A non-empty list rebuilds stateData from scratch, which drops any edit mode and
	 * unsaved drafts.
	 */
	public void setListData(ArrayList<SetBaseInfoData> parlist) {
		if (parlist != null && parlist.size() != 0) {
			mListData.clear();
			mListData.addAll(parlist);
			stateData = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mListData.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("postcode", "0");
				map.put("postcodedata", mListData.get(i).postCode);
				map.put("phone", "0");
				map.put("phonedata", mListData.get(i).telephone);
				map.put("cellphone", "0");
				map.put("cellphonedata", mListData.get(i).mobile);
				map.put("email", "0");
				map.put("emaildata", mListData.get(i).email);
				stateData.add(map);
			}
			// Redraws the list so getView runs against the new rows and fresh state maps.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the position is out of range. getView dereferences the result right
		// away, so it only works for valid positions.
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
	 * Inflates the separator layout and appends it to the given parent, not to a list row; the
	 * padding is in dp and is converted to pixels for the current screen density.
	 */
	public void addSeparator(ViewGroup parentView) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.inner_separator_tablerow_item, null);
		// Adds 10dp of top padding above the separator row.
		view.setPadding(0, DensityUtil.dp2px(10.0F), 0, 0);
		parentView.addView(view);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured by this call's click listeners. New listeners are set on every getView call, so
		// they always refer to the row currently bound to this view.
		final int tempPosition = position;
		final SetBaseInfoData item = (SetBaseInfoData) getItem(position);
		ViewHolder viewHolder;
		// Decides whether TextWatchers are attached. A recycled view already carries the watchers
		// from its inflation, and attaching them again would stack duplicates that each write to
		// stateData.
		final boolean isNewView = convertView == null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.inner_setbaseinfo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.communicationAddressModifyLayout = (LinearLayout) convertView
					.findViewById(R.id.communication_address_button);
			viewHolder.postCodeModifyLayout = (LinearLayout) convertView
					.findViewById(R.id.modify_postcode_layout);
			viewHolder.phoneModifyLayout = (LinearLayout) convertView
					.findViewById(R.id.baseinfo_phone_modify_layout);
			viewHolder.cellPhoneModifyLayout = (LinearLayout) convertView
					.findViewById(R.id.baseinfo_tel_modify_layout);
			viewHolder.emailModifyLayout = (LinearLayout) convertView
					.findViewById(R.id.baseinfo_email_modify_layout);
			viewHolder.postCodeModify = (TextView) convertView
					.findViewById(R.id.postcode_modify_text);
			viewHolder.phoneModify = (TextView) convertView
					.findViewById(R.id.phone_modify_text);
			viewHolder.cellPhoneModify = (TextView) convertView
					.findViewById(R.id.cellphone_modify_text);
			viewHolder.emailModify = (TextView) convertView
					.findViewById(R.id.email_modify_text);
			viewHolder.postCodeLayout = (LinearLayout) convertView
					.findViewById(R.id.postcode_layout);
			viewHolder.phoneLayout = (LinearLayout) convertView
					.findViewById(R.id.baseinfo_phone_layout);
			viewHolder.cellPhoneLayout = (LinearLayout) convertView
					.findViewById(R.id.baseinfo_tel_layout);
			viewHolder.emailLayout = (LinearLayout) convertView
					.findViewById(R.id.baseinfo_email_layout);
			viewHolder.postCodeEditText = (EditText) convertView
					.findViewById(R.id.postcode_edit);
			viewHolder.phoneEditText = (EditText) convertView
					.findViewById(R.id.phone_edit);
			viewHolder.cellPhoneEditText = (EditText) convertView
					.findViewById(R.id.cellphone_edit);
			viewHolder.emailEditText = (EditText) convertView
					.findViewById(R.id.email_edit);
			// Each EditText's tag holds the row position. The watchers read the tag when the text
			// changes instead of capturing a position, because one watcher serves whichever row
			// the view is later reused for.
			viewHolder.postCodeEditText.setTag(position);
			viewHolder.phoneEditText.setTag(position);
			viewHolder.cellPhoneEditText.setTag(position);
			viewHolder.emailEditText.setTag(position);
			viewHolder.accountNumber = (TextView) convertView
					.findViewById(R.id.baseinfo_accountname);
			viewHolder.customerName = (TextView) convertView
					.findViewById(R.id.baseinfo_customername);
			viewHolder.elecAddress = (TextView) convertView
					.findViewById(R.id.baseinfo_elecaddress);
			viewHolder.communicationAddress = (TextView) convertView
					.findViewById(R.id.communication_address_value);
			viewHolder.postCode = (TextView) convertView
					.findViewById(R.id.postcode_value);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.baseinfo_phone_value);
			viewHolder.cellPhone = (TextView) convertView
					.findViewById(R.id.baseinfo_tel_value);
			viewHolder.email = (TextView) convertView
					.findViewById(R.id.baseinfo_email_value);
			viewHolder.postCodeModifyImg = (ImageView) convertView
					.findViewById(R.id.postcode_modify_img);
			viewHolder.phoneModifyImg = (ImageView) convertView
					.findViewById(R.id.phone_modify_img);
			viewHolder.telephoneModifyImg = (ImageView) convertView
					.findViewById(R.id.cellphone_modify_img);
			viewHolder.emailModifyImg = (ImageView) convertView
					.findViewById(R.id.email_modify_img);
			// These copies are taken only when the view is inflated; rendering below reads
			// stateData and the item.
			viewHolder.postCodeValue = item.postCode;
			viewHolder.phoneValue = item.telephone;
			viewHolder.telephoneValue = item.mobile;
			viewHolder.emailValue = item.email;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// The tags must be moved to the new position before the setText calls below. setText
			// fires afterTextChanged, and with a stale tag the new row's text would overwrite the
			// previous row's draft.
			viewHolder.postCodeEditText.setTag(position);
			viewHolder.phoneEditText.setTag(position);
			viewHolder.cellPhoneEditText.setTag(position);
			viewHolder.emailEditText.setTag(position);
		}

		// Labels first show the drafts; the non-editing branches below then replace them with the
		// item's saved values, so a label shows a draft only while its field is being edited.
		viewHolder.postCode.setText(stateData.get(tempPosition).get(
				"postcodedata"));
		viewHolder.phone.setText(stateData.get(tempPosition).get("phonedata"));
		viewHolder.cellPhone.setText(stateData.get(tempPosition).get(
				"cellphonedata"));
		viewHolder.email.setText(stateData.get(tempPosition).get("emaildata"));
		viewHolder.accountNumber.setText(item.account);
		viewHolder.customerName.setText(item.name);
		viewHolder.elecAddress.setText(item.elecAddr);
		viewHolder.communicationAddress.setText(item.postAddr);
		// A local array that shadows the field params: a snapshot of the item's saved values, used
		// for the labels of fields not in edit mode.
		String[] params = { item.postCode, item.telephone, item.mobile, item.email };
		// Each setText triggers that EditText's watcher, which writes the same text back into this
		// row's map because its tag already holds this position.
		viewHolder.postCodeEditText.setText(stateData.get(tempPosition).get(
				"postcodedata"));
		viewHolder.phoneEditText.setText(stateData.get(tempPosition).get(
				"phonedata"));
		viewHolder.cellPhoneEditText.setText(stateData.get(tempPosition).get(
				"cellphonedata"));
		viewHolder.emailEditText.setText(stateData.get(tempPosition).get(
				"emaildata"));

		final ViewHolder holder = viewHolder;
		if (isNewView) {
		// Attached only once per inflated view; the watcher copies every edit into the draft of
		// whichever row the tag currently names.
		viewHolder.postCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The tag is always set before the watcher is attached, so the Integer cast has a
				// value to read.
				int p = (Integer) holder.postCodeEditText.getTag();

				stateData.get(p).put("postcodedata", arg0.toString());

			}
		});
		viewHolder.phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				int p = (Integer) holder.phoneEditText.getTag();

				stateData.get(p).put("phonedata", arg0.toString());

			}
		});
		viewHolder.cellPhoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				int p = (Integer) holder.cellPhoneEditText.getTag();

				stateData.get(p).put("cellphonedata", arg0.toString());

			}
		});
		viewHolder.emailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				int p = (Integer) holder.emailEditText.getTag();

				stateData.get(p).put("emaildata", arg0.toString());

			}
		});
		}
		// Restores edit mode for a row that scrolled away mid-edit: the EditText is shown with its
		// draft, and the button shows the save text and icon.
		if (stateData.get(tempPosition).get("postcode").equals("1")) {
			viewHolder.postCodeLayout.setVisibility(View.GONE);
			viewHolder.postCodeEditText.setVisibility(View.VISIBLE);
			viewHolder.postCodeModify.setText(mContext.getResources()
					.getString(R.string.save));
			viewHolder.postCodeModifyImg.setBackgroundResource(R.drawable.save_icon);
			viewHolder.postCodeEditText.setText(stateData.get(tempPosition)
					.get("postcodedata"));
		} else {
			// In display mode the label shows the item's saved value, not the draft.
			viewHolder.postCode.setText(params[0]);
			viewHolder.postCodeLayout.setVisibility(View.VISIBLE);
			viewHolder.postCodeEditText.setVisibility(View.GONE);
			viewHolder.postCodeModify.setText(mContext.getResources()
					.getString(R.string.modify));
			viewHolder.postCodeModifyImg.setBackgroundResource(R.drawable.modify_icon);
		}
		// Same edit/display restore for the telephone field, driven by its "phone" flag.
		if (stateData.get(tempPosition).get("phone").equals("1")) {
			viewHolder.phoneLayout.setVisibility(View.GONE);
			viewHolder.phoneEditText.setVisibility(View.VISIBLE);
			viewHolder.phoneEditText.setText(stateData.get(tempPosition).get(
					"phonedata"));
			viewHolder.phoneModify.setText(mContext.getResources().getString(
					R.string.save));
			viewHolder.phoneModifyImg.setBackgroundResource(R.drawable.save_icon);
		} else {
			viewHolder.phone.setText(params[1]);
			viewHolder.phoneLayout.setVisibility(View.VISIBLE);
			viewHolder.phoneEditText.setVisibility(View.GONE);
			viewHolder.phoneModify.setText(mContext.getResources().getString(
					R.string.modify));
			viewHolder.phoneModifyImg.setBackgroundResource(R.drawable.modify_icon);
		}
		// Same restore for the mobile field, using its own "cellphone" flag.
		if (stateData.get(tempPosition).get("cellphone").equals("1")) {
			viewHolder.cellPhoneLayout.setVisibility(View.GONE);
			viewHolder.cellPhoneEditText.setVisibility(View.VISIBLE);
			viewHolder.cellPhoneModify.setText(mContext.getResources()
					.getString(R.string.save));
			viewHolder.telephoneModifyImg.setBackgroundResource(R.drawable.save_icon);
			viewHolder.cellPhoneEditText.setText(stateData.get(tempPosition)
					.get("cellphonedata"));
		} else {
			viewHolder.cellPhone.setText(params[2]);
			viewHolder.cellPhoneLayout.setVisibility(View.VISIBLE);
			viewHolder.cellPhoneEditText.setVisibility(View.GONE);
			viewHolder.cellPhoneModify.setText(mContext.getResources()
					.getString(R.string.modify));
			viewHolder.telephoneModifyImg.setBackgroundResource(R.drawable.modify_icon);
		}
		// Same restore for the email field, using the "email" flag.
		if (stateData.get(tempPosition).get("email").equals("1")) {
			viewHolder.emailLayout.setVisibility(View.GONE);
			viewHolder.emailEditText.setVisibility(View.VISIBLE);
			viewHolder.emailModify.setText(mContext.getResources().getString(
					R.string.save));
			viewHolder.emailModifyImg.setBackgroundResource(R.drawable.save_icon);
			viewHolder.emailEditText.setText(stateData.get(tempPosition).get(
					"emaildata"));
		} else {
			viewHolder.email.setText(params[3]);
			viewHolder.emailLayout.setVisibility(View.VISIBLE);
			viewHolder.emailEditText.setVisibility(View.GONE);
			viewHolder.emailModify.setText(mContext.getResources().getString(
					R.string.modify));
			viewHolder.emailModifyImg.setBackgroundResource(R.drawable.modify_icon);
		}

		// Opens the postal address screen with this row's item in a Bundle under "serializable",
		// which is why SetBaseInfoData is Serializable.
		viewHolder.communicationAddressModifyLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializable", item);
						((BaseActivity) mContext).startActivity(
								Activity_SetBaseInfoPostAddress.class, bundle);
					}
				});
		// The button's current text decides the action: if it equals the modify string, the click
		// enters edit mode; otherwise it is a save. The stateData flag only restores mode when a
		// view is rebound.
		viewHolder.postCodeModifyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder.postCodeModify.getText().toString()
						.equals(mContext.getResources().getString(R.string.modify))) {
					// Marks the field as being edited and loads the saved draft into the EditText,
					// so earlier unsaved text comes back.
					stateData.get(tempPosition).put("postcode", "1");
					holder.postCodeLayout.setVisibility(View.GONE);
					holder.postCodeEditText.setVisibility(View.VISIBLE);
					holder.postCodeModify.setText(mContext.getResources()
							.getString(R.string.save));
					holder.postCodeModifyImg
							.setBackgroundResource(R.drawable.save_icon);
					holder.postCodeEditText.setText(stateData.get(tempPosition)
							.get("postcodedata"));

				} else {
					// The mode is reset to "0" before validation, so a rejected entry still leaves
					// the row in display mode on its next rebind.
					whichOne = 1;
					stateData.get(tempPosition).put("postcode", "0");
					// The trimmed entry is compared with the saved value. For example, with saved
					// "123456", the entry "1234567" differs and has 7 characters, so the error
					// toast is shown and no dialog opens; "123456" shows the "same information"
					// toast and reverts; "654321" opens the confirmation dialog.
					if (!item.postCode.equals(holder.postCodeEditText.getText()
							.toString().trim())) {
						if(holder.postCodeEditText.getText().toString().trim().length()>6){
							Toast.makeText(mContext, "邮编输入有误！", Toast.LENGTH_SHORT).show();
						}
						else
						createAlertDialog(holder, item, tempPosition).show();

					} else {
						Toast.makeText(mContext, "请勿提交相同信息",
								Toast.LENGTH_SHORT).show();
						holder.postCode.setText(item.postCode);
						holder.postCodeLayout.setVisibility(View.VISIBLE);
						holder.postCodeEditText.setVisibility(View.GONE);
						holder.postCodeModify.setText(mContext.getResources()
								.getString(R.string.modify));
						holder.postCodeModifyImg
								.setBackgroundResource(R.drawable.modify_icon);
					}
				}
			}
		});

		// The telephone save has no format check: any entry that differs from item.telephone goes
		// straight to the confirmation dialog.
		viewHolder.phoneModifyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (holder.phoneModify.getText().toString()
						.equals(mContext.getResources().getString(R.string.modify))) {
					// Switches the telephone field into edit mode and restores its draft.
					stateData.get(tempPosition).put("phone", "1");
					holder.phoneLayout.setVisibility(View.GONE);
					holder.phoneEditText.setVisibility(View.VISIBLE);
					holder.phoneEditText.setText(stateData.get(tempPosition)
							.get("phonedata"));
					holder.phoneModify.setText(mContext.getResources()
							.getString(R.string.save));
					holder.phoneModifyImg
							.setBackgroundResource(R.drawable.save_icon);
				} else {
					// As with the postcode, the flag is cleared before the comparison whatever its
					// outcome.
					stateData.get(tempPosition).put("phone", "0");
					whichOne = 2;
					if (!item.telephone.equals(holder.phoneEditText.getText()
							.toString().trim())) {
						createAlertDialog(holder, item, tempPosition).show();

					} else {
						Toast.makeText(mContext, "请勿提交相同信息",
								Toast.LENGTH_SHORT).show();
						// An unchanged entry reverts to display mode showing the saved telephone
						// value.
						holder.phone.setText(item.telephone);
						holder.phoneLayout.setVisibility(View.VISIBLE);
						holder.phoneEditText.setVisibility(View.GONE);
						holder.phoneModify.setText(mContext.getResources()
								.getString(R.string.modify));
						holder.phoneModifyImg
								.setBackgroundResource(R.drawable.modify_icon);
					}
				}
			}
		});
		// Unlike the postcode and telephone saves, the mobile save clears its flag only once the
		// entry is accepted or found unchanged. An invalid number keeps the flag at "1", so the
		// field stays editable on rebind.
		viewHolder.cellPhoneModifyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (holder.cellPhoneModify.getText().toString()
						.equals(mContext.getResources().getString(R.string.modify))) {
					stateData.get(tempPosition).put("cellphone", "1");
					holder.cellPhoneLayout.setVisibility(View.GONE);
					holder.cellPhoneEditText.setVisibility(View.VISIBLE);
					holder.cellPhoneModify.setText(mContext.getResources()
							.getString(R.string.save));
					holder.telephoneModifyImg
							.setBackgroundResource(R.drawable.save_icon);
					holder.cellPhoneEditText.setText(stateData.get(
							tempPosition).get("cellphonedata"));

				} else {
					whichOne = 3;
					// Logs the entry next to the stored draft; the TextWatcher should keep the two
					// equal.
					Log.d("baseinfo_debug",
							"edittext:"
									+ holder.cellPhoneEditText.getText()
											.toString().trim() + ";statedata:"
									+ stateData.get(tempPosition).get(
											"cellphonedata"));
					if (!item.mobile.equals(holder.cellPhoneEditText.getText()
							.toString().trim())) {
						// A changed number that SetEBillAdapter.isMobileNO rejects gets the
						// invalid-number toast and stays in edit mode.
						if (!SetEBillAdapter.isMobileNO(holder.cellPhoneEditText.getText().toString().trim()))
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.invaild_phonenumber),
									Toast.LENGTH_SHORT).show();
						else {
							stateData.get(tempPosition).put("cellphone", "0");
							createAlertDialog(holder, item, tempPosition)
									.show();
						}
					} else {
						// An unchanged mobile number reverts to display mode with the saved value.
						Toast.makeText(mContext, "请勿提交相同信息",
								Toast.LENGTH_SHORT).show();
						stateData.get(tempPosition).put("cellphone", "0");
						holder.cellPhone.setText(item.mobile);
						holder.cellPhoneLayout.setVisibility(View.VISIBLE);
						holder.cellPhoneEditText.setVisibility(View.GONE);
						holder.cellPhoneModify.setText(mContext.getResources()
								.getString(R.string.modify));
						holder.telephoneModifyImg
								.setBackgroundResource(R.drawable.modify_icon);
					}
				}
			}
		});
		// The email field follows the mobile pattern, checked with SetEBillAdapter.isEmail, and
		// its flag is cleared only on an accepted or unchanged entry.
		viewHolder.emailModifyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (holder.emailModify.getText().toString()
						.equals(mContext.getResources().getString(R.string.modify))) {
					// Enters edit mode for email and reloads the email draft.
					stateData.get(tempPosition).put("email", "1");
					holder.emailLayout.setVisibility(View.GONE);
					holder.emailEditText.setVisibility(View.VISIBLE);
					holder.emailModify.setText(mContext.getResources()
							.getString(R.string.save));
					holder.emailModifyImg
							.setBackgroundResource(R.drawable.save_icon);
					holder.emailEditText.setText(stateData
							.get(tempPosition).get("emaildata"));
				} else {
					whichOne = 4;
					if (!item.email.equals(holder.emailEditText.getText()
							.toString().trim())) {
						// An address rejected by isEmail gets the invalid-email toast and keeps
						// the EditText open for correction.
						if (!SetEBillAdapter.isEmail(holder.emailEditText.getText().toString().trim()))
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.invaild_emai),
									Toast.LENGTH_SHORT).show();
						else {
							stateData.get(tempPosition).put("email", "0");
							createAlertDialog(holder, item, tempPosition)
									.show();
						}
					} else {
						Toast.makeText(mContext, "请勿提交相同信息",
								Toast.LENGTH_SHORT).show();
						// An unchanged email clears the flag and shows the saved value again.
						stateData.get(tempPosition).put("email", "0");
						holder.email.setText(item.email);
						holder.emailLayout.setVisibility(View.VISIBLE);
						holder.emailEditText.setVisibility(View.GONE);
						holder.emailModify.setText(mContext.getResources()
								.getString(R.string.modify));
						holder.emailModifyImg
								.setBackgroundResource(R.drawable.modify_icon);

					}

				}

			}
		});

		return convertView;
	}

	/**
	 * Builds, but does not show, the confirmation dialog for the field named by whichOne; callers
	 * call show(). The address split and params are computed when the dialog is built, so they
	 * reflect the entry at the moment save was clicked.
	 */
	private AlertDialog createAlertDialog(final ViewHolder viewHolder,
			final SetBaseInfoData item, final int tempPosition) {
		// The split works like this: everything up to and including the three-character city
		// marker is dropped, hence +3, and the rest is split at the last "区". For example,
		// "P深圳市Q区R区S" gives tempString "Q区R区S", postTown "Q区R" and postAddress "区S", which keeps
		// the "区" at its start.
		String tempString = "";
		if(item.postAddr!=null){
			if(item.postAddr.contains("深圳市")){
				tempString = item.postAddr.substring(item.postAddr.indexOf("深圳市")+3, item.postAddr.length());
			}
			else
				tempString = item.postAddr;
		}
		// Without a "区", postTown is reset to null. A null postAddr leaves tempString empty, so
		// postAddress is empty too.
		if(tempString.contains("区")){
			postTown = tempString.substring(0, tempString.lastIndexOf("区"));
			postAddress = tempString.substring(tempString.lastIndexOf("区"), tempString.length());
		}
		else {
			postTown = null;
			postAddress = tempString;
		}
		
		// All four slots start from the saved item values, and only the edited field takes the
		// trimmed entry, so the request resends the other three unchanged.
		params[0] = item.postCode;
		params[1] = item.telephone;
		params[2] = item.mobile;
		params[3] = item.email;
		switch (whichOne) {
		case 1:
			params[0] = viewHolder.postCodeEditText.getText().toString()
					.trim();
			break;
		case 2:
			params[1] = viewHolder.phoneEditText.getText().toString().trim();
			break;
		case 3:
			params[2] = viewHolder.cellPhoneEditText.getText().toString()
					.trim();
			break;
		// Case 4 has no break and falls into default, which only breaks, so the effect is the
		// same.
		case 4:
			params[3] = viewHolder.emailEditText.getText().toString()
					.trim();
		default:
			break;
		}

		// The dialog is built with the project's AlertDialogBuilder; its message asks whether to
		// save the change.
		AlertDialog sureDialog = new AlertDialogBuilder(mContext)
				.setMessage("确定保存修改？")
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel puts the saved value back into the draft, the holder copy
								// and the params slot, so restViewState then shows the saved value
								// in display mode.
								switch (whichOne) {
								case 1:
									stateData.get(tempPosition).put(
											"postcodedata", item.postCode);
									viewHolder.postCodeValue = item.postCode;
									params[0] = item.postCode;
									break;
								case 2:
									stateData.get(tempPosition).put(
											"phonedata", item.telephone);
									viewHolder.phoneValue = item.telephone;
									params[1] = item.telephone;
									break;
								case 3:
									stateData.get(tempPosition).put(
											"cellphonedata", item.mobile);
									viewHolder.telephoneValue = item.mobile;
									params[2] = item.mobile;
									break;
								case 4:
									stateData.get(tempPosition).put(
											"emaildata", item.email);
									viewHolder.emailValue = item.email;
									params[3] = item.email;
									break;
								default:
									break;
								}
								restViewState(viewHolder);
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick( final DialogInterface dialog,
									int which) {
								// The request sends eight values in a fixed order: account,
								// postcode, the fixed city string, postTown, postAddress,
								// telephone, mobile and email. The task is given a progress
								// message while it runs.
								new UpdateBaseInfoTask(mContext,"正在提交信息...",new BaseAsyncTask.AsyncTaskManagerListener() {
									
									@Override
									public void onLoadFinished(Context context,
											BaseAsyncTask.ResponseData result) {
										// Success is signalled by the response code equal to
										// ResponseVo.QUERY_TOTAL_BILL_00. Only then are the
										// submitted values in params copied into the item. The item becomes the new
										// baseline for the "same information" checks.
										if(result.objectData.getCode().equals(ResponseVo.QUERY_TOTAL_BILL_00.getCode())){
											// All four item fields are overwritten from params;
											// three of them are unchanged, so only the edited
											// field really changes. restViewState then shows the
											// new value.
											item.postCode = params[0];
											item.telephone = params[1];
											item.mobile = params[2];
											item.email = params[3];
											restViewState(viewHolder);
											Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
										}
										else{
											// The error text is the "pvTxt" entry of the response
											// data, serialized by Gson, so a string value appears
											// in quotes. params is reset to the saved values, and
											// restViewState is not called, so the field keeps its
											// EditText and save button for another try.
											String errMsg = new Gson().toJson(result.objectData.getData().get("pvTxt"));
											params[0] = item.postCode;
											params[1] = item.telephone;
											params[2] = item.mobile;
											params[3] = item.email;
											Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
											dialog.dismiss();
										}
										
									}
									
									@Override
									public void onLoadCanceled(Context context) {
										
									}
								}).execute(item.account,params[0],"深圳市",postTown,postAddress,params[1],params[2],params[3]);


							}
						}).create();

		return sureDialog;
	}

	/**
	 * Returns the field chosen by whichOne to display mode, showing its params slot. Callers set
	 * that slot first: on success it equals the new item value, and on cancel it equals the old
	 * one. The stateData flag is not touched here.
	 */
	private void restViewState(ViewHolder viewHolder) {
		switch (whichOne) {
		case 1:
			viewHolder.postCode.setText(params[0]);
			viewHolder.postCodeLayout.setVisibility(View.VISIBLE);
			viewHolder.postCodeEditText.setVisibility(View.GONE);
			viewHolder.postCodeModify.setText(mContext.getResources().getString(
					R.string.modify));
			viewHolder.postCodeModifyImg.setBackgroundResource(
					R.drawable.modify_icon);
			break;
		case 2:
			viewHolder.phone.setText(params[1]);
			viewHolder.phoneLayout.setVisibility(View.VISIBLE);
			viewHolder.phoneEditText.setVisibility(View.GONE);
			viewHolder.phoneModify.setText(mContext.getResources().getString(
					R.string.modify));
			viewHolder.phoneModifyImg.setBackgroundResource(
					R.drawable.modify_icon);
			break;
		case 3:
			viewHolder.cellPhone.setText(params[2]);
			viewHolder.cellPhoneLayout.setVisibility(View.VISIBLE);
			viewHolder.cellPhoneEditText.setVisibility(View.GONE);
			viewHolder.cellPhoneModify.setText(mContext.getResources()
					.getString(R.string.modify));
			viewHolder.telephoneModifyImg
					.setBackgroundResource(R.drawable.modify_icon);
			break;
		case 4:
			viewHolder.email.setText(params[3]);
			viewHolder.emailLayout.setVisibility(View.VISIBLE);
			viewHolder.emailEditText.setVisibility(View.GONE);
			viewHolder.emailModify.setText(mContext.getResources().getString(
					R.string.modify));
			viewHolder.emailModifyImg
			.setBackgroundResource(R.drawable.modify_icon);
		// Case 4 has no break and falls into default harmlessly.
		default:
			break;
		}
	}

	/**
	 * Holds each inflated row's child views and is stored as the row's tag, so recycled views skip
	 * findViewById. The four String fields are set at inflation and changed on cancel.
	 */
	private class ViewHolder {
		LinearLayout communicationAddressModifyLayout;
		LinearLayout postCodeModifyLayout;
		LinearLayout phoneModifyLayout;
		LinearLayout cellPhoneModifyLayout;
		LinearLayout emailModifyLayout;
		LinearLayout emailLayout;
		LinearLayout cellPhoneLayout;
		LinearLayout phoneLayout;
		LinearLayout postCodeLayout;
		EditText postCodeEditText;
		EditText phoneEditText;
		EditText cellPhoneEditText;
		EditText emailEditText;
		EditText communicationAddressEditText;
		TextView accountNumber;
		TextView customerName;
		TextView elecAddress;
		TextView communicationAddress;
		TextView postCode;
		TextView phone;
		TextView cellPhone;
		TextView email;
		TextView communicationAddressModify;
		TextView postCodeModify;
		TextView phoneModify;
		TextView emailModify;
		TextView cellPhoneModify;
		ImageView postCodeModifyImg;
		ImageView phoneModifyImg;
		ImageView emailModifyImg;
		ImageView telephoneModifyImg;
		
		String postCodeValue;
		String phoneValue;
		String telephoneValue;
		String emailValue;

	}

	/**
	 * Serializable so it can travel in the Bundle to the address screen. The constructor leaves
	 * telephone, mobile, email and elecAddr unset, so they are assigned directly; the save
	 * handlers call equals on postCode, telephone, mobile and email, so those must be non-null.
	 */
	public static class SetBaseInfoData implements Serializable{
		/**
		 * A fixed serialVersionUID keeps instances serialized by one build readable by another
		 * build of the same class.
		 */
		private static final long serialVersionUID = -6998576958388990680L;
		public String account;
		public String name;
		public String useElecAddr;
		public String elecAddr;
		public String postAddr;
		public String postCode;
		public ContactInfo[] contacts;
		public String telephone;
		public String mobile;
		public String email;
		public SetBaseInfoData(String account, String name, String useElecAddr,
				String postAddr, String postCode, ContactInfo[] contacts) {
			super();
			//用电账户
			this.account = account;
			//户名
			this.name = name;
			//用电地址
			this.useElecAddr = useElecAddr;
			//通信地址
			this.postAddr = postAddr;
			//邮编
			this.postCode = postCode;
			//联系人信息
			this.contacts = contacts;
		}

		/**
		 * A name and phone pair. It is Serializable because the parent's contacts array is
		 * serialized along with the parent.
		 */
		public static class ContactInfo implements Serializable{
			private static final long serialVersionUID = 6117696234131937277L;
			public String name;
			public String phonenumber;

			public ContactInfo(String name, String phonenumber) {
				super();
				this.name = name;
				this.phonenumber = phonenumber;
			}
		}
	}

}
