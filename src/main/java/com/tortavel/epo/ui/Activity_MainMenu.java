/*
 * Runs the home screen: a gallery of images decoded from a cache directory with one indicator dot
 * per image, and a grid menu. The menu is the defaults, then the user's chosen entries, then the
 * add-function entry. The chosen ids live as strings under "maindata" in shared preferences and
 * are seeded from MainMenuList.key on first read. A long press enters delete mode, and a tap or
 * Back leaves it. A deletion arrives on the static handler, which updates the set and rebuilds the
 * menu; onResume also rebuilds it.
 */
package com.tortavel.epo.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.GalleryImageAdapter;
import com.tortavel.epo.adapter.MainMenuAdapter;
import com.tortavel.epo.adapter.MainMenuAdapter.MainMenuData;
import com.tortavel.epo.component.MainMenuList;
import com.tortavel.epo.model.GalleryData;
import com.tortavel.epo.task.SharedPreferencesHandler;
import com.tortavel.epo.until.Const;
import com.tortavel.epo.widget.GalleryInViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * ClassName: Activity_MainMenu
 * </br>Function: 主菜单：顶部滚动图片、功能菜单（可添加、删除）
 */
public class Activity_MainMenu extends BaseActivity {

	/** 菜单删除消息：what=0，data中"position"为要删除的菜单位置 */
	public static Handler outMainMenuHandler;

	/**
	 * Kept so onKeyDown can read and reset the fragment's delete mode.
	 */
	private Fragment_MainMenu mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = new Fragment_MainMenu();
		setContentFragment(mFragment, false);
		setTitle(R.string.app_name);
		setLeftBtnVisibility(View.INVISIBLE);
		setRightBtnVisibility(View.INVISIBLE);
		setNavigationBarVisibility(View.VISIBLE);
		setNavigationsetSelected(findViewById(R.id.navigation_home_btn));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 删除状态下返回键退出删除状态
		if (keyCode == KeyEvent.KEYCODE_BACK && mFragment.mDelEnable) {
			mFragment.setDelEnable(false);
			// Consuming the key keeps the activity open.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_MainMenu extends BaseFragment {
		private GridView mGridView;
		private GalleryInViewPager mGallery;
		private LinearLayout mCycleLayout;
		private MainMenuAdapter mMenuAdapter;
		/**
		 * True while the grid is in delete mode; the outer activity reads it directly because the
		 * fragment is nested.
		 */
		private boolean mDelEnable = false;
		/**
		 * The handler this instance created, kept so onDestroy clears the static field only if it
		 * still points here, not at a newer fragment's handler.
		 */
		private Handler mMenuHandler;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_mainmenu, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mGridView = (GridView) view.findViewById(R.id.mainmenu_grid);
			mGallery = (GalleryInViewPager) view.findViewById(R.id.mainmenu_gallery);
			mCycleLayout = (LinearLayout) view.findViewById(R.id.mainmenu_cycle_layout);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			initGallery();

			// The menus are filled in onResume, which follows.
			mMenuAdapter = new MainMenuAdapter(getActivity(), null);
			mGridView.setAdapter(mMenuAdapter);
			mMenuAdapter.setGridList(mGridView);
			mMenuAdapter.startbarUpdate();
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// In delete mode a tap only leaves that mode and opens nothing.
					if (mDelEnable) {
						setDelEnable(false);
						return;
					}
					MainMenuData data = (MainMenuData) mMenuAdapter.getItem(position);
					// The login flag is true only for entries typed TYPE_NEED_LOGIN.
					getBaseActivity().startActivity(data.mTarget, false,
							data.mType == Const.TYPE_NEED_LOGIN, 0, 0, null);
				}
			});
			// 长按进入删除状态
			mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					setDelEnable(true);
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});

			// Created on the main thread in onViewCreated, so messages posted to the static field
			// are handled on that thread.
			outMainMenuHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						// The position indexes the adapter's current list, so position 3 removes
						// the id of the fourth entry now showing.
						MainMenuData data = (MainMenuData) mMenuAdapter.getItem(msg.getData().getInt("position"));
						Set<String> set = getMenuSet();
						set.remove(String.valueOf(data.mTextResId));
						// commit stores the set before refreshMenu reads it back.
						SharedPreferencesHandler.putStringSet(getEditor(), "maindata", set).commit();
						refreshMenu();
					}
				}
			};
			mMenuHandler = outMainMenuHandler;
		}

		@Override
		public void onResume() {
			super.onResume();
			// 从添加功能页面返回时刷新菜单
			refreshMenu();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGallery.stopAutoScroll();
			if (mMenuHandler != null) {
				// Dropping pending messages keeps a queued deletion from running against a
				// destroyed fragment.
				mMenuHandler.removeCallbacksAndMessages(null);
				if (outMainMenuHandler == mMenuHandler) {
					outMainMenuHandler = null;
				}
			}
		}

		private void setDelEnable(boolean enable) {
			mDelEnable = enable;
			mMenuAdapter.setDelEnable(enable);
		}

		private void refreshMenu() {
			mMenuAdapter.setMenus(getMenuData());
			mMenuAdapter.notifyDataSetChanged();
		}

		/**
		 * 已添加到主菜单的功能（菜单文字资源id），首次使用时为默认菜单
		 */
		private Set<String> getMenuSet() {
			Set<String> set = SharedPreferencesHandler.getStringSet(getSharedPreferences(), "maindata", null);
			if (set == null) {
				// On first use the default ids are saved at once, so later reads and deletions
				// work on the same set.
				set = new HashSet<String>(MainMenuList.key);
				SharedPreferencesHandler.putStringSet(getEditor(), "maindata", set).commit();
			}
			return set;
		}

		/**
		 * 默认菜单，加上用户添加的功能，最后是添加功能菜单
		 */
		private ArrayList<MainMenuData> getMenuData() {
			Set<String> set = getMenuSet();
			// The last entry of getListData is the add-function entry; it is taken off here and
			// put back after the user's entries.
			ArrayList<MainMenuData> menus = MainMenuList.getListData();
			MainMenuData addMenu = menus.remove(menus.size() - 1);
			for (MainMenuData data : MainMenuList.getListDataTest()) {
				// Only deletable entries whose id is in the set are added, in getListDataTest
				// order rather than the order they were added.
				if (data.candelete != 0 && set.contains(String.valueOf(data.mTextResId))) {
					menus.add(data);
				}
			}
			menus.add(addMenu);
			return menus;
		}

		/**
		 * 顶部图片取自缓存目录，没有缓存图片时显示默认图片
		 */
		private void initGallery() {
			ArrayList<GalleryData> images = new ArrayList<GalleryData>();
			// A null path, or a path that is not a readable directory, gives no files and so an
			// empty image list.
			File[] files = Const.MAIN_TOP_IMAGE_PATH == null ? null : new File(Const.MAIN_TOP_IMAGE_PATH).listFiles();
			if (files != null) {
				for (File file : files) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					// Files that do not decode as images are skipped.
					if (bitmap != null) {
						images.add(new GalleryData(bitmap, (String) null));
					}
				}
			}
			final GalleryImageAdapter adapter = new GalleryImageAdapter(mContext, images);
			mGallery.setAdapter(adapter);
			// One dot per gallery item; the dots get images only when an item is selected.
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView cycle = new ImageView(mContext);
				cycle.setPadding(4, 0, 4, 0);
				mCycleLayout.addView(cycle);
			}
			mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// Marks the dot at the selected position as current; this relies on gallery
					// positions matching dot indices one to one.
					for (int i = 0; i < mCycleLayout.getChildCount(); i++) {
						((ImageView) mCycleLayout.getChildAt(i)).setImageResource(
								i == position ? R.drawable.mainmenu_cycle_cur : R.drawable.mainmenu_cycle_other);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
}
