package com.lorsalin.framelibs.Global.SharePreferencesUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;

/**
 * Stores every value as a JSON string in one private preferences file, so callers must parse what
 * getParam returns.
 */
public class SharedPreferencesUtils {
	/**
	 * 保存在手机里面的文件名
	 */
	private static final String FILE_NAME = "share_date";

	/**
	 * 存储对象
	 * @param context
	 * @param key	存储的名称
	 * @param object 存储的对象
	 */
	public static void setParam(Context context, String key, Object object) {

		// The empty anonymous subclass is how AbstractGson is instantiated here; the object is
		// serialized before the file is opened.
		String json = new AbstractGson() {
		}.toJson(object);
		// 取得SharedPreferences对象
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// 取得SharedPreferences对象的编辑器器
		SharedPreferences.Editor editor = sp.edit();
		// 将以json数据保存
		editor.putString(key, json);
		// 提交所有存入的数据
		editor.commit();

	}

	/**
	 * 获取存储的对象
	 * @param context
	 * @param key	存储对象的名称
	 * @return  返回json字符串
	 */
	public static String getParam(Context context, String key) {
		// 取得SharedPreferences对象
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// 返回值，取得以json保存的String类型数据
		return sp.getString(key, "");

	}

	/**
	 * 判断是否包含该类型的对象
	 * @param context
	 * @param key
	 * @return
	 */
	public static Boolean isContains(Context context, String key) {

		// All methods open the same file by name, so keys from setParam are visible to isContains
		// and removed by delParam.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// On a false check the method returns a null Boolean, and unboxing that into a boolean
		// throws.
		if (null != sp) {
			return sp.contains(key);
		}

		return null;

	}
	/**
	 * 清除所有存储的对象
	 * @param context
	 */
	public static void delParam(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// 取得SharedPreferences对象的编辑器器
		SharedPreferences.Editor editor = sp.edit();

		// Clears every key in the file, not just keys written by setParam.
		editor.clear();
		editor.commit();
	}

}
