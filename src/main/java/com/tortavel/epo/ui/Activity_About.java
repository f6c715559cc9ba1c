/*
 * Shows an about screen that records a statistics event when opened and displays the installed
 * app's version name inside a formatted string. The activity hosts the nested fragment as its
 * content and sets the title. The fragment inflates the layout, asks the package manager for this
 * package's version, and writes it into the version text view.
 */
package com.tortavel.epo.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;

public class Activity_About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same string resource serves as both the event id and the event label, with a count
		// of 1 per opening.
		StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_about), getResources().getString(R.string.mobstat_about), 1);
		setContentFragment(new Fragment_About(), false);
		setTitle(getResources().getString(R.string.more6));
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}
	
	
	public static class Fragment_About extends BaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_about, null);
			TextView about_versoion = (TextView) view.findViewById(R.id.about_versoion);
			// Default shown when the package lookup throws NameNotFoundException; the catch block
			// leaves this value in place so the screen still renders.
			String version = "1.0.0";
			try {
				PackageInfo packageInfo = getBaseActivity().getPackageManager()
						.getPackageInfo(getBaseActivity().getPackageName(), 0);
				version=packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			// The about_version format string receives the version, for example "1.0.0" when the
			// lookup failed.
			about_versoion.setText(String.format(getString(R.string.about_version), version));
			return view;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
		}
	}

}
