/*
 * Static wrapper around one private SharedPreferences file named by preferencesName. readSetting
 * must run first: it opens the file and the single shared editor, and until then every getter and
 * put dereferences null. All setters go through put, which commits each key at once, while getters
 * read directly with a default per key.
 */
package cn.britenor.weixue.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.britenor.weixue.library.entity.RegInfo;
import cn.britenor.weixue.library.entity.User;
import cn.britenor.weixue.library.utils.MD5Utils;

public class Settings {

	public final static String preferencesName = "MOVINGDOCTOR";

	private static SharedPreferences preferences = null;

	private static SharedPreferences.Editor editor = null;

	private Context context;

	private Settings settings = null;

	private Settings() {
	}

	public static void readSetting(Context context) {
		preferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Writes only String, Boolean, Float, Integer and Long values. A null or any other type,
	 * Double for one, writes nothing yet still commits, so the old value stays. commit is
	 * synchronous, so setUser performs eight separate writes.
	 */
	public static void put(String key, Object val) {

		if (val instanceof String) {
			editor.putString(key, String.valueOf(val));
		} else if (val instanceof Boolean) {
			editor.putBoolean(key, Boolean.valueOf(val.toString()));
		} else if (val instanceof Float) {
			editor.putFloat(key, Float.valueOf(val.toString()));
		} else if (val instanceof Integer) {
			editor.putInt(key, Integer.valueOf(val.toString()));
		} else if (val instanceof Long) {
			editor.putLong(key, Long.valueOf(val.toString()));
		}

		editor.commit();
	}

	/**
	 * Missing keys yield uid 0, empty strings, and -1 for sex, loginTimes and checkStatus.
	 */
	public static User getUser() {
		User user = new User();
		user.setUid(preferences.getInt("uid", 0));
		user.setMobile(preferences.getString("mobile", ""));
		user.setToken(preferences.getString("token", ""));
		user.setRealname(preferences.getString("realname", ""));
		user.setSex(preferences.getInt("sex", -1));
		user.setHeadUrl(preferences.getString("headUrl", ""));
		user.setLoginTimes(preferences.getInt("loginTimes", -1));
		user.setCheckStatus(preferences.getInt("checkStatus", -1));
		return user;
	}

	/**
	 * A null String field, such as a null token, is skipped by put, so the previously stored value
	 * for that key survives.
	 */
	public static void setUser(User user) {
		put("token", user.getToken());
		put("headUrl", user.getHeadUrl());
		put("mobile", user.getMobile());
		put("realname", user.getRealname());
		put("sex", user.getSex());
		put("uid", user.getUid());
		put("loginTimes", user.getLoginTimes());
		put("checkStatus", user.getCheckStatus());
	}

	/**
	 * Stores the value as given under "password", a different key from the "pwd" key used by
	 * setPassword.
	 */
	public static void setPwd(String val) {
		put("password", val);
	}

	public static String getPwd() {
		return preferences.getString("password", "");
	}

	public static void setLogin(boolean val) {
		put("login", val);
	}

	public static boolean getLogin() {
		return preferences.getBoolean("login", false);
	}

	/*
	 * 设置信息关闭
	 */
	public static void setPersonal(boolean val, String key) {

		put(key, val);

	}

	/*
	 * 接受信息的状态
	 */
	public static boolean getPersonal(String hintKey) {

		// Defaults to true, so a key that was never set counts as enabled.
		return preferences.getBoolean(hintKey, true);
	}

	public static void setStatus(String val) {
		put("status", val);
	}

	public static String getStatus() {
		// Falls back to "有空" when no status has been saved; getStatusId falls back to 1 on its
		// own, and the two keys are not kept in step here.
		return preferences.getString("status", "有空");
	}

	public static int getStatusId() {
		return preferences.getInt("statusId", 1);
	}

	public static void setStatusId(int id) {
		Settings.put("statusId", id);
	}

	/*
	 * 设置积分
	 */
	public static void setIntegral(String val) {
		put("integral", val);
	}

	/**
	 * 获取积分
	 */
	public static String getIntegral() {
		return preferences.getString("integral", "");
	}

	public static void setAccount(String account) {
		Settings.put("account", account);
	}

	public static String getAccount() {
		return preferences.getString("account", "");
	}

	public static void setPassword(String pwd) {
		// Stores the result of MD5Utils.GetMD5Code under "pwd" rather than pwd itself, so
		// getPassword returns that derived value, not the text passed in.
		Settings.put("pwd", MD5Utils.GetMD5Code(pwd));
	}

	public static String getPassword() {
		return preferences.getString("pwd", "");
	}

	public static RegInfo getRegInfo() {
		RegInfo regInfo = new RegInfo();
		regInfo.setAcount(preferences.getString("reg_acount", ""));
		regInfo.setPassword(preferences.getString("reg_password", ""));
		regInfo.setRePassword(preferences.getString("reg_repassword", ""));
		return regInfo;
	}

	public static void setRegInfo(RegInfo regInfo) {
		Settings.put("reg_acount", regInfo.getAcount());
		Settings.put("reg_password", regInfo.getPassword());
		Settings.put("reg_repassword", regInfo.getRePassword());
	}

	public static void clearRegInfo() {
		// Writes empty strings instead of removing keys, so getRegInfo afterwards returns "" for
		// each field, the same as for keys never set.
		Settings.put("reg_acount", "");
		Settings.put("reg_password", "");
		Settings.put("reg_repassword", "");
	}

}
