/*
 * Shows a submitted closing application. The activity hosts one fragment and hides the left title
 * button. The fragment fills in the account, contact name, phone and appointment text from the
 * "data" bundle extra built by the application form.
 */
package com.tortavel.epo.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

@SuppressLint("Registered")
public class Activity_CloseAccountConfirm extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentFragment(new Fragment_CloseAccountConfirm(), false);
		this.setTitle(R.string.transact4);
		// INVISIBLE hides the button but keeps its space in the title bar.
		this.setLeftBtnVisibility(View.INVISIBLE);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items.
		return true;
	}

	@Override
	public String getCurrentClassName() {

		return this.getClass().getName();
	}

	/**
	 * 在线销户申请确认页面
	 * 
	 */
	public static class Fragment_CloseAccountConfirm extends BaseFragment {

		private TextView mName, mPhoneNumber, mAccount,OrderTime;

		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			super.onCreateView(inflater, container, savedInstanceState);

			// Inflated without a parent, so full-size layout params are set here instead of coming
			// from the XML root.
			View v = inflater.inflate(
					R.layout.fragment_closeaccountconfirm, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			mAccount = (TextView) v.findViewById(R.id.accountnumber);
			mName = (TextView) v.findViewById(R.id.name);
			mPhoneNumber = (TextView) v.findViewById(R.id.phonenumber);

          
			OrderTime  = (TextView)v.findViewById(R.id.ordertime);
			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The account field shows "prevNum", the value the server returned on submission, not
			// the contract account that was also passed.
			mAccount.setText(getIntent().getBundleExtra("data").getString(
					"prevNum"));
			mName.setText(getIntent().getBundleExtra("data").getString("name"));
			mPhoneNumber.setText(getIntent().getBundleExtra("data").getString("mobile"));		
			// "dateResult" is the display string chosen on the calendar screen.
			OrderTime.setText(getIntent().getBundleExtra("data").getString("dateResult"));
		}

	}

}
