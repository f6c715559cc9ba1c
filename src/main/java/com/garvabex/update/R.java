package com.garvabex.update;

/**
 * resource，常量类 R
 * 
 *
 */
public final class R {
	public static final class drawable {
		public static final int black_background = 2130837896;
		public static final int border = 2130837520;
		public static final int bt_background = 2130837521;
		public static final int bt_background_press = 2130837522;
		public static final int btn_custom_drawable = 2130837525;
		public static final int btn_disable_drawable = 2130837906;
		public static final int btn_normal_drawable = 2130837904;
		public static final int btn_pressed_drawable = 2130837905;
		public static final int button_background = 2130837536;
		public static final int expandableitem_normal_drawable = 2130837910;
		public static final int expandableitem_pressed_drawable = 2130837911;
		public static final int listitem_normal_drawable = 2130837912;
		public static final int listitem_pressed_drawable = 2130837913;
		public static final int mainmenu_gallery_background = 2130837901;
		public static final int mainmenu_gridview_background = 2130837902;
		public static final int menuitem_background = 2130837900;
		public static final int navigation_btn_normal_drawable = 2130837907;
		public static final int navigation_btn_pressed_drawable = 2130837909;
		public static final int navigation_btn_selected_drawable = 2130837908;
		public static final int scrollview_background = 2130837899;
		public static final int tablelayout_divider_drawable = 2130837903;
		public static final int titlebar_background = 2130837898;
		public static final int transparent_background = 2130837897;
		public static final int white_background = 2130837895;
	}

	public static final class id {
		public static final int button_cancle = 2131231548;
		public static final int button_update = 2131231547;
		public static final int progressBar1 = 2131231549;
		public static final int progressBarUpdate = 2131231550;
		public static final int updateMessageTV = 2131231545;
		public static final int update_linerLayout = 2131231546;
	}
	
	public static final class layout {
		public static final int prompt_update = 2130903181;
	}

	public static final class string {
		public static final int app_name = 2131099649;
		public static final int hello = 2131099648;
	}
}
