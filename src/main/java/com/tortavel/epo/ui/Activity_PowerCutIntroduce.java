/*
 * First screen of the power-cut flow. It shows an introduction taken from a string resource and
 * rendered as HTML, plus a next button that opens Activity_PowerCutInputInfo. The activity
 * installs the fragment, sets the title shared with the input and confirmation screens, and adds
 * no menu items. The text view and button are looked up in onCreateView, and onViewCreated relies
 * on them being set.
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
import com.tortavel.epo.widget.CustomButton;

public class Activity_PowerCutIntroduce extends BaseActivity {

	public static class Fragment_PowerCutIntroduce extends BaseFragment {
		private CustomButton mNextStep;
		private TextView mIntroduce;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			    Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_powercutintroduce, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			mIntroduce = (TextView)view.findViewById(R.id.info);
			mNextStep = (CustomButton) view.findViewById(R.id.next_step);
			
			return view;
		};
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The resource goes through Html.fromHtml, so any tags inside powerCutIntroduce show
			// as formatting rather than as literal text.
			mIntroduce.setText(Html.fromHtml(getString(R.string.powerCutIntroduce)));
			mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves on to the input step.
					getBaseActivity().startActivity(Activity_PowerCutInputInfo.class, true);
				}
			});
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_PowerCutIntroduce(), false);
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
		return getClass().getName();
	}

	
}
