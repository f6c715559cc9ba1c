/*
 * Shows the confirmation screen at the end of the power-cut flow, opened from the input screen's
 * next button. Its fragment builds an HTML string entirely from fixed literals and renders it with
 * Html.fromHtml into one text view. Nothing entered on earlier screens is inserted. The activity
 * only installs the fragment, sets the shared title and leaves the options menu empty.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

public class Activity_PowerCutConfirm extends BaseActivity {

	public static class Fragment_PowerCutConfirm extends BaseFragment {
		private TextView mConfirmMsg;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			    Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_powercutconfirm, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			// Looked up here so that onViewCreated, which runs afterwards, can fill it.
			mConfirmMsg = (TextView)view.findViewById(R.id.newsetup_confirm);
			
			return view;
		};
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Text inside big and b is enlarged and bold, and the trailing block is grey; br tags
			// supply the line breaks because fromHtml collapses plain newlines.
			StringBuilder sb = new StringBuilder();
			sb.append("<big><b>您的预约信息如下：<br/>");
			sb.append("<br/>");
			sb.append("预约单号：XXXXXXXXXXXX<br/>");
			sb.append("预约时间：XXXX年XX月XX日 下午<br/>");
			sb.append("预约地址：XXXXXXXXXXXXXXXXXX<br/></b>");
			sb.append("<br/></big>");
			sb.append("<font color=#666666>如果您想更改或者取消预约，请致电人工客服95598<br/>");
			sb.append("<br/>");
			sb.append("预约完成后，您可通过业务办理进度查询查看您的业务办理进度。</font><br/>");
			mConfirmMsg.setText(Html.fromHtml(sb.toString()));
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_PowerCutConfirm(), false);
		setTitle(R.string.transact4);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so this activity contributes no menu entries.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.tortavel.epo.ui.BaseActivity#getCurrentClassName()
	 */
	@Override
	public String getCurrentClassName() {
		// Uses the runtime class, so a subclass would report its own name.
		return getClass().getName();
	}

	
}
