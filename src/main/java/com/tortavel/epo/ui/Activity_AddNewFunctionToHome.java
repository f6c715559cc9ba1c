/*
 * Lists the menu entries the user has not yet put on the main menu. The fragment reads the set of
 * chosen text resource ids saved under "maindata", keeps each entry from
 * MainMenuList.getListDataTest() whose id is not in that set, and hands the rest to
 * AddFunctionListAdapter.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.AddFunctionListAdapter;
import com.tortavel.epo.adapter.MainMenuAdapter.MainMenuData;
import com.tortavel.epo.component.MainMenuList;
import com.tortavel.epo.task.SharedPreferencesHandler;

import java.util.ArrayList;
import java.util.Set;

/**
 * ClassName: Activity_AddNewFunctionToHome
 * </br>Function: 添加功能到主菜单：列出尚未添加的功能
 */
public class Activity_AddNewFunctionToHome extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_AddNewFunction(), false);
		setTitle(R.string.add_function);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_AddNewFunction extends BaseFragment {
		private ListView mListView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_addfunction, null);
			// Layout params are set by hand because the view is inflated with a null parent.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mListView = (ListView) view.findViewById(R.id.content_list);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// 主菜单打开本页面前已写入"maindata"
			Set<String> set = SharedPreferencesHandler.getStringSet(getSharedPreferences(), "maindata", null);
			ArrayList<MainMenuData> data = new ArrayList<MainMenuData>();
			for (MainMenuData item : MainMenuList.getListDataTest()) {
				// Entries with text id -1 are skipped; ids are compared as decimal strings because
				// the set stores String.valueOf(id), so id 2131099750 matches "2131099750".
				if (item.mTextResId != -1 && !set.contains(String.valueOf(item.mTextResId))) {
					data.add(item);
				}
			}
			mListView.setAdapter(new AddFunctionListAdapter(getBaseActivity(), data));
		}
	}
}
