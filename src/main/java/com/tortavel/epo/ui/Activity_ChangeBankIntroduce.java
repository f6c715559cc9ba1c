/*
 * Presents an introductory screen for changing the bank account. The activity logs a statistics
 * event, installs the inner fragment as its content and sets the title; the fragment handles all
 * interaction. The fragment looks up its four views in onCreateView and wires their listeners in
 * onViewCreated, which relies on those fields already being set. Ticking the agreement checkbox
 * enables the next-step button, which opens the bank-account setup screen or shows a refusal toast
 * depending on the static login code. Two text links open agreement pages.
 */
package com.tortavel.epo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;

/**
 * 变更银行账户说明页面
 * 
 * @Description Activity_ChangeBankIntroduce
 */
public class Activity_ChangeBankIntroduce extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The event id and label both use the same string resource, and each creation of the
		// screen counts as one occurrence.
		StatService.onEvent(Activity_ChangeBankIntroduce.this, getResources().getString(R.string.mobstat_handle_modify_account), 
				getResources().getString(R.string.mobstat_handle_modify_account), 1);
		setContentFragment(new Fragment_ChangeBankIntroduce(), false);
		setTitle(R.string.transact7);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating any menu resource leaves the options menu empty.
		return true;
	}

	public static class Fragment_ChangeBankIntroduce extends BaseFragment {
		CustomButton					mNextStep;
		private CustomCheckBox			checkBox;
		private TextView				preview1;
		private TextView				rulePreview;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// The layout is inflated with a null parent, so the root's XML layout params are not
			// applied; full-size params are set explicitly on the next line instead.
			View view = inflater.inflate(R.layout.fragment_changebankintroduce, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			mNextStep = (CustomButton) view.findViewById(R.id.next_step);
			checkBox = (CustomCheckBox) view.findViewById(R.id.newsetup_introduce_agreement);
			preview1 = (TextView) view.findViewById(R.id.previewinput1);
			rulePreview = (TextView) view.findViewById(R.id.pow_rule_preview);

			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener fires only on changes, so the button's state before the first
					// tick comes from the layout.
					if (isChecked) {
						mNextStep.setEnabled(true);
					} else {
						mNextStep.setEnabled(false);
					}
				}
			});
			
			

			mNextStep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logins with a contract account may not change the bank account
					if (!UserInfo.code.equals(ResponseVo.LOGIN_05.getCode()) && !UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
						// The bank-account setup screen is opened only when UserInfo.code matches
						// neither LOGIN_05 nor LOGIN_04.
						getBaseActivity().startActivity(Activity_SetBankAccount.class, false, true, 0, 0, null);
					} else {
						Toast.makeText(getBaseActivity(), "由于使用合同帐户登录，不能办理业务。", Toast.LENGTH_SHORT).show();
					}
				}
			});

			preview1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This link hands the page to whatever external viewer the system picks,
					// unlike the rule link below, which uses the in-app Activity_WebView.
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://203.0.113.10:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm"));
					getBaseActivity().startActivity(it);
				}
			});
			
			rulePreview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext,Activity_WebView.class);
					// The page address and the screen heading are passed as extras keyed "uri" and
					// "title" for Activity_WebView to read.
					it.putExtra("uri", "https://203.0.113.10:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
					it.putExtra("title", getResources().getString(R.string.pow_rule));
					getBaseActivity().startActivity(it);
				}
			});
		}

	}

	@Override
	public String getCurrentClassName() {
		// Returns the fully qualified runtime class name, which is a subclass's name if this
		// activity is subclassed.
		return getClass().getName();
	}
}
