/*
 * Second screen of the power-cut flow. Its fragment inflates the input layout and wires the next
 * button to open Activity_PowerCutConfirm. None of the layout's fields are read, checked or passed
 * on; the click only moves to the confirmation screen. The activity sets the same title as the
 * other two screens and adds no menu items.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortavel.epo.R;
import com.tortavel.epo.widget.CustomButton;

public class Activity_PowerCutInputInfo extends BaseActivity {

	public static class Fragment_PowerCutInputInfo extends BaseFragment {
		private CustomButton mNextStep;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			    Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_powercutinputinfo, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			// Captured here so that onViewCreated, which runs later, can attach the click handler.
			mNextStep = (CustomButton) view.findViewById(R.id.next_step);
			
			return view;
		};
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves on with no checks on the form.
					getBaseActivity().startActivity(Activity_PowerCutConfirm.class, true);
				}
			});
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_PowerCutInputInfo(), false);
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
