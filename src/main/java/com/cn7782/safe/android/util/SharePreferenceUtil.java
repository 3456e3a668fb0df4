/*
 * Stores and reads the signed-in user's profile, group fields, location switches and assorted
 * flags through Android SharedPreferences, always in private mode. Most methods use one main file,
 * while auto-refresh flags and read event ids sit in two separate files, so a key written by one
 * method family is not seen by another. Every write opens an editor and calls commit, which saves
 * synchronously on the calling thread. Getters return a fixed default for a missing key, so
 * callers cannot tell an unset value from a stored one equal to that default.
 */
package com.cn7782.safe.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cn7782.safe.android.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SharePreferenceUtil {

	/**
	 * Main file, shared by the profile, login, location and generic key-value methods.
	 */
	private static final String SHAREPREFERENCE_NAME = "share_pref";
	/**
	 * Separate file used only by the two auto-refresh flag methods.
	 */
	private static final String SHAREPREFERENCE_AUTOREFRESH = "share_pref_autorefresh";
	private static final String SHAREPREFERENCE_KQ_TIME="share_pref_KQ";
	/**
	 * File holding the semicolon-joined lists of read event ids, one list per caller-supplied key.
	 */
	private static final String SHAREPREFERENCE_READFLAG ="share_pref_read_flag";
	
	/**
	 * Writes the profile and group fields in one commit; these keys are the ones the getters below
	 * read, so a renamed key must also change there and in clearPreferenceInfo.
	 */
	public static void savePreferenceInfo(Context context,String userId,
										  String groupId,String groupAccount,int isAdmin,String founderName,
										  int accountStatus,String userName,long birth,String user_mobile,String user_email,
										  String user_picture,int user_gender,String companyName) {
		Log.i("注册时的admin", isAdmin+"");
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("my_user_id", userId);

		editor.putString("group_id", groupId);
		editor.putString("group_account", groupAccount);
		editor.putInt("isadmin", isAdmin);
		editor.putString("founderName", founderName);

		editor.putInt("account_status", accountStatus);
		editor.putString("my_user_name", userName);

		editor.putString("my_user_mobile", user_mobile);
		editor.putLong("my_user_birth", birth);
		editor.putString("my_user_email", user_email);
		editor.putString("my_user_picture", user_picture);
		editor.putInt("my_user_gender", user_gender);

		Log.i("新增保存字段", "公司名称："+companyName);
		editor.putString("my_company_name", companyName);

		// commit applies all puts above together; until it runs none of them are visible to the
		// getters.
		editor.commit();
	}
	
	/**
	 * Resets session fields instead of removing them: strings become empty and numbers zero, so
	 * getters return the same values as on a fresh install. Location status goes back to true,
	 * matching the getLocStatus default, and the two daka time longs are zeroed. my_user_mobile
	 * and upload_loc_toggle are not written here and keep their values.
	 */
	public static void clearPreferenceInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("my_user_id", "");
		editor.putString("group_id", "");
		editor.putString("group_account", "");
		editor.putInt("isadmin", 0);
		editor.putString("founderName", "");
		editor.putInt("account_status", 0);
		editor.putString("my_user_email", "");
		editor.putString("my_user_name", "");
		editor.putInt("my_user_gender", 0);
		editor.putLong("my_user_birth", 0);
		editor.putString("my_user_picture", "");
		editor.putString("my_company_name", "");
		editor.putBoolean("my_location_status", true);
		editor.putLong("daka_bengin_time", 0);
		editor.putLong("daka_end_time", 0);
		editor.commit();
	}
	
	/**
	 * Like the getters below, reads one key from the main file and falls back to an empty string,
	 * or 0 for numbers, when the key was never saved.
	 */
	public static String getMyUser_Id(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String user_id = sp.getString("my_user_id", "");
		return user_id;
	}

	public static String getGroup_Id(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String id = sp.getString("group_id", "");
		return id;
	}

	public static String getGroup_Account(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String account = sp.getString("group_account", "");
		return account;
	}

	public static String getFounderName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String founderName = sp.getString("founderName", "");
		return founderName;
	}

	public static int getAccount_Status(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		int status = sp.getInt("account_status", 0);
		return status;
	}

	/**
	 * Raw stored admin value; getIsAdmin maps the same key to a boolean.
	 */
	public static int getIsAdminInt(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		int isAdmin = sp.getInt("isadmin", 0);

		return isAdmin;
	}

	public static boolean getIsAdmin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		int isAdmin = sp.getInt("isadmin", 0);

		// Any non-zero value counts as admin, so 1 and 2 both give true; a missing key reads as 0
		// and gives false.
		if (isAdmin==0){
			return false;
		} else {
			return true;
		}
	}

	public static String getMy_User_Picture(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String strUserPicture = sp.getString("my_user_picture", "");
		return strUserPicture;
	}
	
	public static String getMy_User_NAME(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String userName = sp.getString("my_user_name", "");
		return userName;
	}

	public static String getMy_User_EMAIL(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String userEmail = sp.getString("my_user_email", "");
		return userEmail;
	}

	public static String getMy_User_MOBILE(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String user_mobile = sp.getString("my_user_mobile", "");
		return user_mobile;
	}

	/**
	 * 0 is returned both when no birth was saved and after clearPreferenceInfo.
	 */
	public static long getMy_User_BIRTH(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		long user_birth = sp.getLong("my_user_birth", 0);
		return user_birth;
	}

	public static String getMy_User_Company(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		String my_company_name = sp.getString("my_company_name", "");
		return my_company_name;
	}

	public static int getMy_User_GENDER(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		int userGender = sp.getInt("my_user_gender", 0);
		return userGender;
	}

	/**
	 * Updates only personal fields, the admin value and the company name; group id, group account,
	 * founder name and account status keep what was stored before.
	 */
	public static void saveMyInfoToPreferenceInfo(Context context, String user_id, String user_email, String user_name,int user_gender, long user_birth,String user_picture,String user_mobile,int user_role_isadmin,String companyName) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("my_user_id", user_id);
		editor.putString("my_user_email", user_email);
		editor.putString("my_user_name", user_name);
		editor.putInt("my_user_gender", user_gender);
		editor.putLong("my_user_birth", user_birth);
		editor.putString("my_user_picture", user_picture);
		editor.putString("my_user_mobile", user_mobile);
		editor.putInt("isadmin", user_role_isadmin);
		editor.putString("my_company_name", companyName);
		editor.commit();
	}

	/**
	 * Writes the same set of keys as savePreferenceInfo, so after login every profile getter has a
	 * fresh value.
	 */
	public static void saveLoginInfoToPreferenceInfo(Context context, String user_id, String user_email, String user_name,
												int user_gender, long user_birth,String user_picture,String user_mobile,
												int user_role_isadmin,String group_id,
												String group_account,String founderName,int account_status,String companyName) {
		Log.i("登陆之后保存的数据", "公司名称："+companyName);
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("my_user_id", user_id);
		editor.putString("my_user_email", user_email);
		editor.putString("my_user_name", user_name);
		editor.putInt("my_user_gender", user_gender);
		editor.putLong("my_user_birth", user_birth);
		editor.putString("my_user_picture", user_picture);
		editor.putString("my_user_mobile", user_mobile);
		editor.putInt("isadmin", user_role_isadmin);
		editor.putString("group_id", group_id);
		editor.putString("group_account", group_account);
		editor.putString("founderName", founderName);
		editor.putInt("account_status", account_status);
		editor.putString("my_company_name", companyName);
		editor.commit();
	}
	
	/**
	 * Generic int setter on the main file; the logged commit result is false when the write
	 * failed. Writing key isadmin here changes what getIsAdmin returns.
	 */
	public static void saveIntToPreferenceInfo(Context context,String key,int value){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		boolean resutl=editor.commit();
		LogUtil.d("coder", "saveIntToPreferenceInfo保存的操作结果:"+resutl);
	}
	
	public static void saveKQTime(Context context,String beginTime,String endTime,String workDay){
		Log.i("登陆之后保存的数据", "公司名称："+"");
		context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Also reset to true by clearPreferenceInfo.
	 */
	public static void saveLocStatus(Context context,boolean status){
		Log.i("CK", "保存获取定位状态："+ status);
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("my_location_status", status);
		editor.commit();
	}
	
	public static boolean getLocStatus(Context context){
		Log.i("CK", "得到保存的定位状态");
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so location counts as on until false is saved.
		boolean locationStatus = sp.getBoolean("my_location_status", true);
		return locationStatus;
	}
	
	/**
	 * Uses its own key, separate from my_location_status, though the log text is the same.
	 */
	public static void saveLocUploadFlag(Context context,boolean status){
		Log.i("CK", "保存获取定位状态："+ status);
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("upload_loc_toggle", status);
		editor.commit();
	}
	
	public static boolean getLocUploadFlag(Context context){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean uploadFlag = sp.getBoolean("upload_loc_toggle", true);
		return uploadFlag;
	}
	
	/**
	 * Generic long setter; getSharePrefernceLong reads it back and gives 0 for a missing key.
	 */
	public static void  saveSharePrefernceLong(Context context,String key ,long value){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static long getSharePrefernceLong(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		long result = sp.getLong(key, 0);
		return result;
	}
	
	public static void saveSharePrefernceStr(Context context,String key,String value){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Missing key gives an empty string.
	 */
	public static String getSharePrefernceStr(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	public static void saveSharePrefernceBool(Context context,String key,boolean value){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean getSharePrefernceBool(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Missing keys read as true here, unlike getBoolFlagToAutoRefresh, which defaults to
		// false; a key stored with another type makes getBoolean throw ClassCastException.
		return sp.getBoolean(key, true);
	}

	/**
	 * Writes to the auto-refresh file, so the same key can hold a different value here than in the
	 * main file.
	 */
	public static void saveBoolFlagToAutoRefresh(Context context,String key,boolean value){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_AUTOREFRESH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolFlagToAutoRefresh(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_AUTOREFRESH, Context.MODE_PRIVATE);
		// Missing flag reads as false.
		return sp.getBoolean(key, false);
	}
	/*
	 * 
	 * 保存哪些EventId已经被阅读过了
	 */
	public static void saveEventIdTOReadFlag(Context context,String key,String eventId){
		// The map serves only as a membership test over the split stored string.
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_READFLAG, Context.MODE_PRIVATE);
		String allStr=sp.getString(key, "");
		// Splitting an empty stored value yields one empty element, so the map then holds an
		// empty-string key.
		String[] strArrays=allStr.split(";");
		for (int i = 0; i < strArrays.length; i++) {
			map.put(strArrays[i], strArrays[i]);
		}
		// An id already present is not written again, so this method stores each id at most once
		// per key.
		if (map.containsKey(eventId)) {
			LogUtil.e("coder", "------已经包含了这个id  不需要重复的保存-------");
			return;
		}
		//如果没有的话:在已经保存的字符串之后继续拼接上
		SharedPreferences.Editor editor = sp.edit();
		StringBuffer sb=new StringBuffer();
		// A semicolon is always put first: saving 12 into an empty list stores ";12", then saving
		// 34 gives ";12;34".
		sb.append(allStr).append(";").append(eventId);
		editor.putString(key, sb.toString()); 
		editor.commit();
	}
	/**
	 * Each stored id is both key and value. For ";12;34" the keys are "", "12" and "34", and for a
	 * missing key only "" is present, so callers should use containsKey.
	 */
	public static Map<String, String> getEventIdsFromReadFlag(Context context,String key){
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_READFLAG, Context.MODE_PRIVATE);
		String allStr=sp.getString(key, "");
		String[] strArrays=allStr.split(";");
		for (int i = 0; i < strArrays.length; i++) {
			map.put(strArrays[i], strArrays[i]);
		}
		return map;
	}
}
