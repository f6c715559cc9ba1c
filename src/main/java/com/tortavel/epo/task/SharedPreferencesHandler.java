package com.tortavel.epo.task;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesHandler {
	//自定义分隔符
	final static String regularEx=":";
	/**
	 * 从SharedPreferences中读取支持Set<String> 的方法  
	 * @param pre
	 * @param values
	 * @param defaultReturnValues
	 * @return
	 */
	public static Set<String> getStringSet(SharedPreferences pre, String values,
			Set<String> defaultReturnValues) {
		Set<String> result = defaultReturnValues;
		String tempStr = pre.getString(values, "");
		if(tempStr !=null&&!tempStr.equals("")){
			// The stored form is "a:b:". split drops the trailing empty piece and the check below
			// drops other empty pieces, so items must not contain ":".
			String[] temp = tempStr.split(regularEx);
			if(temp.length > 0){
				result = new HashSet<String>();
				for (String s : temp) {
					if(s!=null&&!s.equals("")){
						result.add(s);
					}
				}
			}
		}
		return result;
	}
	/**
	 * 往SharedPreferences中写入支持Set<String> 的方法  
	 * @param editor
	 * @param keys
	 * @param addSet
	 */
	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String keys, Set<String> addSet) {
		// {a, b} becomes "a:b:" in set iteration order. An empty set writes "", a null set writes
		// nothing, and the editor is returned uncommitted.
		String tempStr = "";
		if(addSet!=null){
			for (Object item : addSet.toArray()) {
				tempStr += item.toString();
				tempStr += regularEx;
			}
			editor.putString(keys, tempStr);
		}

		return editor;
	}
}
