/*
 * Shows one row per account with its mobile number, email address and two on/off switches, and
 * lets the user edit the values and flip the switches, sending each change through SetEleBillTask.
 * Rows live in mListData. editData holds, per position, each field's edit mode and the text typed
 * so far. getView rebuilds every widget from both lists on each bind. A save click validates the
 * text and asks for confirmation through createAlertDialog. Only then does saveEBillDate run the
 * task and report failures by toast.
 */
package com.tortavel.epo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.SetEleBillTask;
import com.tortavel.epo.widget.AlertDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetEBillAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<SetEBillData> mListData = null;
	private Context mContext = null;
	private String currentMobileFlag;
	private String currentEmailFlag;
	/**
	 * One map per row index, kept in the same order and size as mListData because every lookup
	 * uses the list position. Keys "mobile" and "email" hold the edit mode ("1" while a box is
	 * editable, "0" otherwise). Keys "mobiledata" and "emaildata" hold the text buffered from the
	 * edit boxes.
	 */
	private ArrayList<HashMap<String, String>> editData;

	/**
	 * Copies the given rows into the adapter's own list and seeds one editData entry per row with
	 * both boxes read-only and the row's current values. Flags are kept as passed; no "1"/"0"
	 * conversion happens here. When msgs is null, mListData stays empty and editData is left null.
	 */
	public SetEBillAdapter(Context context, ArrayList<SetEBillData> msgs) {
		mContext = context;
		mListData = new ArrayList<SetEBillData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (msgs != null) {
			mListData.addAll(msgs);
			editData = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mListData.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", "0");
				map.put("email", "0");
				map.put("mobiledata", mListData.get(i).mobile);
				map.put("emaildata", mListData.get(i).email);
				editData.add(map);
			}
		}
	}

	/**
	 * A null or empty list is ignored, so the old rows stay on screen. The passed items are
	 * changed in place before being copied. For example, mobileOpenFlag "1" becomes "X" and "0"
	 * becomes "N", while emailOpenFlag "1" becomes "INT" and "0" becomes "". Any other value, such
	 * as an already converted "X", is left unchanged.
	 */
	public void setListData(ArrayList<SetEBillData> msgs) {
		if (msgs != null && msgs.size() != 0) {
			for (SetEBillData item : msgs) {
				if (item.mobileOpenFlag.equals("1")) {
					item.mobileOpenFlag = "X";
				} else if (item.mobileOpenFlag.equals("0")) {
					item.mobileOpenFlag = "N";
				}
				if (item.emailOpenFlag.equals("1")) {
					item.emailOpenFlag = "INT";
				} else if (item.emailOpenFlag.equals("0")) {
					item.emailOpenFlag = "";
				}
			}
			mListData.clear();
			mListData.addAll(msgs);
			// 用于存放是否是“修改”的状态，0为“修改”，1为“保存”
			editData = new ArrayList<HashMap<String, String>>();
			// Rebuilding editData drops any unsaved typing and edit modes, so each buffer starts
			// from the new row's values.
			for (int i = 0; i < mListData.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", "0");
				map.put("email", "0");
				map.put("mobiledata", mListData.get(i).mobile);
				map.put("emaildata", mListData.get(i).email);
				editData.add(map);
			}

			this.notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null here, while getView indexes mListData directly and
		// expects a valid position.
		if (position >= 0 && position < mListData.size()) {
			return mListData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SetEBillData data = mListData.get(position);
		final int tempPosition = position;
		final ViewHolder viewHolder;
		// Text watchers are attached only when a view is first inflated; attaching them on each
		// bind would stack several watchers on a recycled EditText.
		final boolean newView = convertView == null;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.inner_setebill_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.position = position;
			viewHolder.mobileEdit = (EditText) convertView
					.findViewById(R.id.modify_number_edit);
			viewHolder.emailEdit = (EditText) convertView
					.findViewById(R.id.modify_email_edit);
			// The position tags tell the once-attached watchers which editData entry the box
			// currently belongs to.
			viewHolder.mobileEdit.setTag(position);
			viewHolder.emailEdit.setTag(position);
			viewHolder.mobileEditButton = (TextView) convertView
					.findViewById(R.id.modify_number_button);
			viewHolder.emailEditButton = (TextView) convertView
					.findViewById(R.id.modify_email_button);
			viewHolder.phoneStateLayout = (LinearLayout) convertView
					.findViewById(R.id.mobile_phone_statelayout);
			viewHolder.emailStateLayout = (LinearLayout) convertView
					.findViewById(R.id.mobile_email_statelayout);
			viewHolder.emailOn = (TextView) convertView
					.findViewById(R.id.email_on);
			viewHolder.emailOff = (TextView) convertView
					.findViewById(R.id.email_off);
			viewHolder.phoneOn = (TextView) convertView
					.findViewById(R.id.phone_on);
			viewHolder.phoneOff = (TextView) convertView
					.findViewById(R.id.phone_off);
			viewHolder.account = (TextView) convertView
					.findViewById(R.id.ebill_accountnumber);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.emailStateTv = (TextView)convertView.findViewById(R.id.mobile_email_state_tv);
			viewHolder.phoneStateTv = (TextView)convertView.findViewById(R.id.mobile_phone_state_tv);
			// These fields are adapter-wide. They are taken from the row bound when a view is
			// inflated and are updated only after a save returns code "00".
			currentMobileFlag = data.mobileOpenFlag;
			currentEmailFlag = data.emailOpenFlag;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// The tags must be updated before the setText calls below. setText fires the watchers,
			// which would otherwise write this row's text into the previously bound row's entry.
			viewHolder.mobileEdit.setTag(position);
			viewHolder.emailEdit.setTag(position);
		}
		viewHolder.account.setText(data.account);
		viewHolder.name.setText(data.name);
		viewHolder.address.setText(data.address);
		// Text comes from editData rather than the row so unsaved typing survives scrolling a row
		// out of view and back.
		viewHolder.mobileEdit
				.setText(editData.get(tempPosition).get("mobiledata"));
		viewHolder.emailEdit.setText(editData.get(tempPosition).get("emaildata"));
		// Only "X" shows the mobile switch as on; null or any other value shows it off. The
		// "on"/"off" tag on the layout is what the switch's click handler reads to pick a
		// direction.
		if (data.mobileOpenFlag != null && data.mobileOpenFlag.equals("X")) {
			viewHolder.phoneStateLayout
					.setBackgroundResource(R.drawable.slide_button_on);
			viewHolder.phoneOn.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHolder.phoneOff.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.phoneStateLayout.setTag("on");
			viewHolder.phoneStateTv.setText("已开通");
		} else {
			viewHolder.phoneStateLayout
					.setBackgroundResource(R.drawable.slide_button_off);
			viewHolder.phoneOn.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.phoneOff.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHolder.phoneStateLayout.setTag("off");
			viewHolder.phoneStateTv.setText("未开通");
		}
		// Edit mode "1" enables the box and labels the button with the save string; the click
		// handler tells the two modes apart by that label.
		if (editData != null && editData.get(tempPosition).get("mobile").equals("1")) {
			viewHolder.mobileEdit.setEnabled(true);
			viewHolder.mobileEditButton.setText(mContext.getResources()
					.getString(R.string.save));
		} else {
			viewHolder.mobileEdit.setEnabled(false);
			viewHolder.mobileEditButton.setText(mContext.getResources()
					.getString(R.string.modify));
		}
		if (data.emailOpenFlag != null && data.emailOpenFlag.equals("INT")) {
			viewHolder.emailStateLayout
					.setBackgroundResource(R.drawable.slide_button_on);
			viewHolder.emailOn.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHolder.emailOff.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.emailStateLayout.setTag("on");
			viewHolder.emailStateTv.setText("已开通");
		} else {
			viewHolder.emailStateLayout
					.setBackgroundResource(R.drawable.slide_button_off);
			viewHolder.emailOn.setTextColor(mContext.getResources().getColor(R.color.gray));
			viewHolder.emailOff.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHolder.emailStateLayout.setTag("off");
			viewHolder.emailStateTv.setText("未开通");
		}
		if (editData != null && editData.get(tempPosition).get("email").equals("1")) {
			viewHolder.emailEdit.setEnabled(true);
			viewHolder.emailEditButton.setText(mContext.getResources()
					.getString(R.string.save));
		} else {
			viewHolder.emailEdit.setEnabled(false);
			viewHolder.emailEditButton.setText(mContext.getResources()
					.getString(R.string.modify));
		}

		if (newView) {
		viewHolder.mobileEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				// Both edit boxes carry the same position tag, so reading it from emailEdit gives
				// this row's index.
				int p = (Integer) viewHolder.emailEdit.getTag();
				editData.get(p).put("mobiledata", e.toString());
			}
		});
		viewHolder.emailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				int p = (Integer) viewHolder.emailEdit.getTag();
				editData.get(p).put("emaildata", e.toString());
			}
		});
		}
		
		// In save mode the edit flag is cleared first. Unchanged text just leaves edit mode
		// without a request. Invalid text puts the flag back to "1" so the box stays editable.
		// Valid changed text opens the confirmation dialog with type 1.
		viewHolder.mobileEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewHolder.mobileEditButton.getText().toString()
						.equals(mContext.getResources().getString(R.string.save))) {
					if (editData != null) {
						editData.get(tempPosition).put("mobile", "0");
					}
					// The comparison uses the untrimmed text against the stored value, while
					// validation below trims it.
					if (viewHolder.mobileEdit.getText().toString()
							.equals(data.mobile)) {
						viewHolder.mobileEdit.setEnabled(false);
						viewHolder.mobileEditButton.setText(mContext
								.getResources().getString(R.string.modify));
					} else {
						if (!isMobileNO(viewHolder.mobileEdit.getText()
								.toString().trim())) {
							Toast.makeText(mContext,
									"请填写正确的手机号码", Toast.LENGTH_SHORT)
									.show();
							editData.get(tempPosition).put("mobile", "1");
						} else {
							createAlertDialog(viewHolder, 1, tempPosition).show();
						}
					}
				} else {
					if (editData != null) {
						// Entering edit mode only unlocks the box; nothing is sent until save is
						// confirmed.
						editData.get(tempPosition).put("mobile", "1");
					}
					viewHolder.mobileEdit.setEnabled(true);
					viewHolder.mobileEditButton.setText(mContext.getResources()
							.getString(R.string.save));
				}
			}
		});
		// Mirrors the mobile button for email: type 2 in the dialog, validation by isEmail.
		viewHolder.emailEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewHolder.emailEditButton.getText().toString()
						.equals(mContext.getResources().getString(R.string.save))) {
					if (editData != null) {
						editData.get(tempPosition).put("email", "0");
					}
					if (viewHolder.emailEdit.getText().toString()
							.equals(data.email)) {
						viewHolder.emailEdit.setEnabled(false);
						viewHolder.emailEditButton.setText(mContext
								.getResources().getString(R.string.modify));
					} else {
						if (!isEmail(viewHolder.emailEdit.getText()
								.toString().trim())) {
							editData.get(tempPosition).put("email", "1");
							Toast.makeText(mContext, "请填写正确的电子邮箱地址",
									Toast.LENGTH_SHORT).show();
						} else {
							createAlertDialog(viewHolder, 2, tempPosition).show();
						}
					}
				} else {
					if (editData != null) {
						editData.get(tempPosition).put("email", "1");
					}
					viewHolder.emailEdit.setEnabled(true);
					viewHolder.emailEditButton.setText(mContext.getResources()
							.getString(R.string.save));
				}
			}
		});
		// Switching on needs a non-empty stored number (data.mobile, not the typed text). The row
		// and widgets change before the request is sent. On a non-"00" reply only a toast is
		// shown.
		viewHolder.phoneStateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewHolder.phoneStateLayout.getTag().equals("off")) {
					if (data.mobile.length() <= 0) {
						Toast.makeText(mContext, "请修改填写正确的手机号码后再开通此功能",
								Toast.LENGTH_SHORT).show();
					} else {
						data.mobileOpenFlag = "X";
						mListData.set(tempPosition, data);
						viewHolder.phoneStateLayout
								.setBackgroundResource(R.drawable.slide_button_on);
						viewHolder.phoneOn.setTextColor(mContext.getResources().getColor(R.color.white));
						viewHolder.phoneOff.setTextColor(mContext.getResources().getColor(R.color.gray));
						viewHolder.phoneStateLayout.setTag("on");
						viewHolder.phoneStateTv.setText("已开通");
						// The request carries "X" for mobile and the row's email flag.
						saveEBillDate(data.account, data.mobile, "X", data.emailOpenFlag,
								data.email, tempPosition, data);
					}
				} else {
					// Switching off also forces the mobile box out of edit mode on screen and
					// sends "N" with the row's current email flag.
					data.mobileOpenFlag = "N";
					mListData.set(tempPosition, data);
					viewHolder.phoneStateLayout
							.setBackgroundResource(R.drawable.slide_button_off);
					viewHolder.phoneOn.setTextColor(mContext.getResources().getColor(R.color.gray));
					viewHolder.phoneOff.setTextColor(mContext.getResources().getColor(R.color.white));
					viewHolder.phoneStateLayout.setTag("off");
					viewHolder.mobileEdit.setEnabled(false);
					viewHolder.mobileEditButton.setText(mContext.getResources()
							.getString(R.string.modify));
					viewHolder.phoneStateTv.setText("未开通");
					saveEBillDate(data.account, data.mobile, "N", data.emailOpenFlag,
							data.email, tempPosition, data);
				}
			}
		});
		// Switching email on needs a non-empty stored address. Switching off stores "" as the
		// email flag, the same value setListData maps "0" to.
		viewHolder.emailStateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewHolder.emailStateLayout.getTag().equals("off")) {
					if (data.email.length() <= 0) {
						Toast.makeText(mContext, "请修改填写正确的电子邮箱地址后再开通此功能",
								Toast.LENGTH_SHORT).show();
					} else {
						data.emailOpenFlag = "INT";
						mListData.set(tempPosition, data);
						viewHolder.emailStateLayout
								.setBackgroundResource(R.drawable.slide_button_on);
						viewHolder.emailOn.setTextColor(mContext.getResources().getColor(R.color.white));
						viewHolder.emailOff.setTextColor(mContext.getResources().getColor(R.color.gray));
						viewHolder.emailStateLayout.setTag("on");
						viewHolder.emailStateTv.setText("已开通");
						// The request carries the row's mobile flag and "INT" for email.
						saveEBillDate(data.account, data.mobile, data.mobileOpenFlag,
								"INT", data.email, tempPosition, data);
					}
				} else {
					data.emailOpenFlag = "";
					mListData.set(tempPosition, data);
					viewHolder.emailStateLayout
							.setBackgroundResource(R.drawable.slide_button_off);
					viewHolder.emailOn.setTextColor(mContext.getResources().getColor(R.color.gray));
					viewHolder.emailOff.setTextColor(mContext.getResources().getColor(R.color.white));
					viewHolder.emailStateLayout.setTag("off");
					viewHolder.emailEdit.setEnabled(false);
					viewHolder.emailEditButton
							.setText(mContext.getResources().getString(
									R.string.modify));
					viewHolder.emailStateTv.setText("未开通");
					saveEBillDate(data.account, data.mobile, data.mobileOpenFlag, "",
							data.email, tempPosition, data);
				}
			}
		});
		
		
		return convertView;
	}

	/**
	 * Runs SetEleBillTask with five strings in the order account, mobile, mobile flag, email flag,
	 * email. On code "00" the sent flags are recorded in currentMobileFlag and currentEmailFlag.
	 * Any other code shows the server's message. A null result or a result without objectData
	 * shows a generic error, copies the buffered texts from editData into the row and rebinds the
	 * list.
	 */
	private void saveEBillDate(String account, String mobile,
			final String mobileOpenFlag, final String emailOpenFlag, String email, final int tempPosition, final SetEBillData data) {
		new SetEleBillTask(mContext, "正在提交...", false,
				new BaseAsyncTask.AsyncTaskManagerListener() {
							@Override
							public void onLoadFinished(Context context,
									BaseAsyncTask.ResponseData result) {
								if (result != null
										&& result.objectData != null) {
									if (result.objectData.getCode().equals("00")) {
										currentMobileFlag = mobileOpenFlag;
										currentEmailFlag = emailOpenFlag;
									} else {
										Toast.makeText(mContext,
												result.objectData.getMsg(),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext,
											R.string.unknow_error,
											Toast.LENGTH_SHORT).show();
									data.mobile = editData.get(tempPosition).get("mobiledata");
									data.email = editData.get(tempPosition).get("emaildata");
									notifyDataSetChanged();
								}
							}

							@Override
							public void onLoadCanceled(Context context) {
							}
						}).execute(account, mobile, mobileOpenFlag,
				emailOpenFlag, email);

	}

	/**
	 * Builds the "save changes?" prompt for one field: type 1 means mobile, any other value means
	 * email. The row is re-read from mListData when a button is pressed, not captured when the
	 * dialog is built.
	 */
	private AlertDialog createAlertDialog(final ViewHolder viewHolder, final int type, final int tempPosition) {
		AlertDialog dialog = new AlertDialogBuilder(mContext)
				.setMessage("确定保存修改？")
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel resets the buffered text to the stored value and leaves
								// edit mode. The rebind then shows the stored value in the box.
								// The edit flag was already set to "0" by the save click.
								SetEBillData data = mListData.get(tempPosition);
								if (type == 1) {
									editData.get(tempPosition).put("mobiledata", data.mobile);
									viewHolder.mobileEdit.setEnabled(false);
									viewHolder.mobileEditButton
											.setText(mContext.getResources()
													.getString(R.string.modify));
								} else {
									editData.get(tempPosition).put("emaildata", data.email);
									viewHolder.emailEdit.setEnabled(false);
									viewHolder.emailEditButton
											.setText(mContext.getResources()
													.getString(R.string.modify));
								}
								notifyDataSetChanged();
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SetEBillData data = mListData.get(tempPosition);
								if (type == 1) {
									// OK stores the typed text in the row and sends it with the
									// row's flags of both channels.
									data.mobile = viewHolder.mobileEdit.getText().toString();
									mListData.set(tempPosition, data);
									viewHolder.mobileEdit.setEnabled(false);
									viewHolder.mobileEditButton
											.setText(mContext.getResources()
													.getString(R.string.modify));
									saveEBillDate(data.account, data.mobile,
											data.mobileOpenFlag, data.emailOpenFlag,
											data.email, tempPosition, data);
								} else {
									// Same as the mobile branch: the typed text becomes the row's
									// email and is sent together with the row's mobile value and
									// both flags.
									data.email = viewHolder.emailEdit.getText().toString();
									mListData.set(tempPosition, data);
									viewHolder.emailEdit.setEnabled(false);
									viewHolder.emailEditButton
											.setText(mContext.getResources()
													.getString(R.string.modify));
									saveEBillDate(data.account, data.mobile,
											data.mobileOpenFlag, data.emailOpenFlag,
											data.email, tempPosition, data);
								}
							}
						}).create();
		return dialog;
	}

	/**
	 * Accepts exactly eleven digits starting with 13, 14, 15 or 18. For example, "13800000000"
	 * matches "13" then "8" for the first group, followed by eight more digits, so it gives true.
	 * "17000000000" gives false because 17 is not listed. The pattern is compiled on every call.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	public static boolean isEmail(String email) {
		boolean isExist = false;
		Pattern p = Pattern.compile("[\\w.]+@([\\w-]+\\.)+[A-Za-z]{2,}");
		Matcher m = p.matcher(email);
		boolean b = m.matches();
		if (b) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * position is set only when the view is inflated and not updated on reuse; the current
	 * position is carried by the edit boxes' tags.
	 */
	private class ViewHolder {
		int position;
		TextView account;
		TextView name;
		TextView address;
		EditText mobileEdit;
		EditText emailEdit;
		TextView mobileEditButton;
		TextView emailEditButton;
		LinearLayout emailStateLayout;
		LinearLayout phoneStateLayout;
		TextView emailOn;
		TextView emailOff;
		TextView phoneOn;
		TextView phoneOff;
		TextView emailStateTv;
		TextView phoneStateTv;

	}

	/**
	 * One account row. The click handlers and dialogs change its fields in place. After
	 * setListData, mobileOpenFlag holds "X" or "N" and emailOpenFlag holds "INT" or "" for inputs
	 * that were "1" or "0".
	 */
	public static class SetEBillData implements Serializable {
		private static final long serialVersionUID = -6998576958388990680L;

		public String account;
		public String name;
		public String address;
		public String mobileOpenFlag;
		public String mobile;
		public String emailOpenFlag;
		public String email;
	}
}
