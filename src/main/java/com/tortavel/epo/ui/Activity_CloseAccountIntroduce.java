/*
 * Introduces the close-account request and gates entry to it. On creation the activity logs one
 * Baidu Mobile Stats event and hosts a fragment. The fragment keeps its next-step button disabled
 * until the agreement checkbox is ticked. Next step is refused with a toast when the stored login
 * code marks a contract-account login; otherwise it opens the contract list screen. Three text
 * links each open Activity_WebView with a document address and a title.
 */
package com.tortavel.epo.ui;

import android.content.Intent;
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
 * 业务办理-退户申请
 */
public class Activity_CloseAccountIntroduce extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counts one occurrence of the close-account event, using the same string resource as both
		// the event id and its label.
		StatService.onEvent(this, getResources().getString(R.string.mobstat_handle_stop_account), getResources().getString(R.string.mobstat_handle_stop_account), 1);  
		setContentFragment(new Fragment_CloseAccountIntroduce(), false);
		setTitle(R.string.transact4);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu has no entries of its own.
		return true;
	}
	
	@Override
	public String getCurrentClassName() {
		// Uses the runtime class, so this reports the concrete activity's full name.
		return this.getClass().getName();
	}
	
	public static class Fragment_CloseAccountIntroduce extends BaseFragment {

	    private CustomCheckBox mCheckBox;
	    CustomButton mNextStep;
	    private TextView preview1,preview2,rulePreview;

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        // With no parent passed, the root's XML layout params are not applied, which is why
	        // the next line sets match-parent params by hand.
	        View view = inflater.inflate(R.layout.fragment_closeaccountintroduce, null);
	        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        mCheckBox = (CustomCheckBox)view.findViewById(R.id.closeaccount_introduce_agreement);
	        mNextStep = (CustomButton)view.findViewById(R.id.next_step);
	        preview1 = (TextView) view.findViewById(R.id.previewinput1);
	        preview2 = (TextView) view.findViewById(R.id.previewinput2);
	        rulePreview = (TextView) view.findViewById(R.id.pow_rule_preview);
	        return view;
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);

	        // Resetting both views each time the view is created means the user must tick the
	        // agreement again before the button works.
	        mCheckBox.setChecked(false);
	        mNextStep.setEnabled(false);
	        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The button's enabled state simply follows the checkbox, so unticking
					// disables it again.
					mNextStep.setEnabled(isChecked);
				}
	        });

	        mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 合同帐户登录时不能办理业务
					if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode()) || UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
						// UserInfo.code holds the login result code. If it equals either LOGIN_04
						// or LOGIN_05, the handler shows the toast and returns before any
						// navigation.
						Toast.makeText(getBaseActivity(), "由于使用合同帐户登录，不能办理业务。", Toast.LENGTH_SHORT).show();
						return;
					}
					// Reached only when the login code matches neither contract-account code.
					getBaseActivity().startActivity(Activity_CloseAccountList.class, false, true, 0L, 0, null);
				}
			});
	        preview1.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // The web view screen receives the page under the "uri" extra and its heading
	                // under "title"; the other two links build the same intent.
	                Intent it = new Intent(mContext,Activity_WebView.class);
	                it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtJianRongDengjibiao.htm");
	                it.putExtra("title", getResources().getString(R.string.closeaccount_signfile_first));
	                getBaseActivity().startActivity(it);
	            }
	        });
	        preview2.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                Intent it = new Intent(mContext,Activity_WebView.class);
	                // Same pattern as the first link, with a different page and title resource.
	                it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtBianGengYeWuGongZuoDan.htm");
	                it.putExtra("title", getResources().getString(R.string.closeaccount_signfile_two));
	                getBaseActivity().startActivity(it);
	            }
	        });
	        rulePreview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext,Activity_WebView.class);
                    // Opens the power-supply rules page using the same uri/title extras.
                    it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
                    it.putExtra("title", getResources().getString(R.string.pow_rule));
                    getBaseActivity().startActivity(it);
                }
            });
	    }
	}
}
