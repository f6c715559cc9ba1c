/*
 * Reads and writes string settings in private SharedPreferences, keyed by the enum constant's
 * name(). Two overloads take a preference file name such as "update_backup", and two use the
 * default file "update", which UpdateService fills from the bundled update.xml. A missing key
 * reads as the empty string.
 */
package com.garvabex.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 工具类，获取配置存储值
 * 
 *
 */
public class UpdateSettings {

	private final static String SYSTEM_PREFERENCE_NAME = "update";

	/**
	 * 从指定名称的配置文件中读取配置值
	 * 
	 * @param PreferenceName
	 * @param context
	 * @param Name
	 * @return 配置值
	 */
	public static String getSetting(String PreferenceName, Context context, UpdateSettingsName Name) {
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
		// Keys are the enum names, so renaming an UpdateSettingsName constant leaves values
		// already stored under the old name unread.
		return settings.getString(Name.name(), "");
	}

	public static void setSetting(String PreferenceName, Context context, UpdateSettingsName Name, String Value) {
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Name.name(), Value);
		// commit() writes synchronously on the calling thread before returning; its boolean result
		// is not checked.
		editor.commit();

	}

	public static String getSetting(Context context, UpdateSettingsName Name) {
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences(SYSTEM_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getString(Name.name(), "");
	}

	public static void setSetting(Context context, UpdateSettingsName Name, String Value) {
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences(SYSTEM_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Name.name(), Value);
		editor.commit();
	}
}
