/*
 * Shows a post-address editing screen for one account and submits the edited address to the
 * server. The activity hosts the nested fragment, which reads the account record from the
 * launching intent and fills the read-only fields. Saving goes through three steps: the area and
 * address are checked, the user confirms in a dialog, and then an UpdateBaseInfoTask runs. A
 * success code closes the activity.
 */
package com.tortavel.epo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetBaseInfoAdapter;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.UpdateBaseInfoTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

/**
 * Only hosts the fragment and sets the screen title; all address handling is in the fragment.
 */
public class Activity_SetBaseInfoPostAddress extends BaseActivity {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Fragment_SetBaseInfoPostAddress fragment = new Fragment_SetBaseInfoPostAddress();
		setContentFragment(fragment, false);
		setTitle(R.string.transact6);
	}
	
	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Holds the account record and form views between onCreateView, onViewCreated and the save
	 * callbacks, so the views must be bound before the listeners run.
	 */
	public static class Fragment_SetBaseInfoPostAddress extends BaseFragment {
		
		private TextView account, customerName, elecAddress, commicationAddress;
		SetBaseInfoAdapter.SetBaseInfoData item;
		Spinner areaSpinner;
		CustomEditText addressEdit;
		private CustomButton saveButton;
		private TextView itemText;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View view = inflater.inflate(R.layout.fragment_setbaseinfopostaddress, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// The launching intent must carry a bundle under "data" with a serializable record
			// under "serializable"; if either is absent, this cast and call chain fails before any
			// view is bound.
			item = (SetBaseInfoAdapter.SetBaseInfoData) getIntent().getBundleExtra("data").getSerializable("serializable");
			account = (TextView) view.findViewById(R.id.postaddr_account);
			customerName = (TextView) view.findViewById(R.id.postaddr_customername);
			elecAddress = (TextView) view.findViewById(R.id.postaddr_elecaddress);
			commicationAddress = (TextView) view.findViewById(R.id.postaddr_commicationaddr);
			areaSpinner = (Spinner) view.findViewById(R.id.postaddr_area_spinner);
			addressEdit = (CustomEditText) view.findViewById(R.id.postaddress_communication);
			saveButton = (CustomButton) view.findViewById(R.id.postaddress_save);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The account, name and electricity address are display-only. Only the area spinner
			// and address field are sent as edited values.
			account.setText(item.account);
			customerName.setText(item.name);
			elecAddress.setText(item.elecAddr);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position 0 counts as "nothing chosen", so the spinner's first entry acts as
					// a placeholder and can never be submitted.
					if (areaSpinner.getSelectedItemPosition() == 0) {
						Toast.makeText(mContext, "请选择区域", Toast.LENGTH_SHORT).show();
					} else if (addressEdit.getText().toString().trim().length() <= 0) {
						Toast.makeText(mContext, "请输入通讯地址", Toast.LENGTH_SHORT).show();
					} else {
						createAlertDialog().show();
					}
				}
			});
		}

		/**
		 * Builds, but does not show, the confirmation dialog. Cancel has no listener and just
		 * closes it. OK starts the update.
		 */
		final AlertDialog createAlertDialog() {
			AlertDialog sureDialog = new AlertDialogBuilder(mContext).setMessage("确定保存修改？").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					// The task parameters are positional: account, post code, a fixed city string,
					// the selected area, the trimmed address, then telephone, mobile and email.
					// All except area and address are passed unchanged from the loaded record.
					new UpdateBaseInfoTask(mContext, "正在提交信息...", new BaseAsyncTask.AsyncTaskManagerListener() {

						@Override
						public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
							if (result != null && result.objectData != null) {
								// Only code "00" finishes the activity. The server's message is
								// shown on success and on failure, so the user sees the reason
								// either way.
								if (result.objectData.getCode().equals("00")) {
									getBaseActivity().finish();	
								}	
								Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
								dialog.dismiss();
								
							} else {
								Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onLoadCanceled(Context context) {
						}
					}).execute(item.account, item.postCode, "深圳市", (String) areaSpinner.getSelectedItem(), addressEdit.getText().toString().trim(), item.telephone, item.mobile, item.email);
				}
			}).create();
			return sureDialog;
		}
		
	}
}
