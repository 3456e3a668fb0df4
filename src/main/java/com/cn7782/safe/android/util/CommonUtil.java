/*
 * Static helpers for the app's screens and maps. The type-code methods turn server codes into text
 * from string resources, each with its own fallback for unlisted codes. The bank and ATM checks
 * sort map place names using a '|'-separated key list. The geometry helpers measure distance in
 * metres and fit a Baidu MapView around a set of points. Other helpers save push read-flags and
 * user details through SharePreferenceUtil, and launch call or SMS intents. The methods share no
 * mutable state apart from the DEF_ constants read by GetDistance.
 */
package com.cn7782.safe.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.MyPoiInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CommonUtil {
	private static final double EARTH_RADIUS = 6378137.0;
	/**
	 * The DEF_ constants are used only by GetDistance; they are static but not final, so
	 * reassigning one changes every later distance.
	 */
	static double DEF_PI = 3.14159265359; // PI
	static double DEF_2PI= 6.28318530712; // 2*PI
	static double DEF_PI180= 0.01745329252; // PI/180.0
	static double DEF_R =6370693.5; // radius of earth

	/**
	 * 保存推送消息到SharePreference中
	 * 
	 * @param context
	 * @param event_type
	 * @param post_time
	 * @param user_id
	 * @param post_id
	 */
	public static void saveReadIdToFlag(Context context, String event_type,
			String post_time, String user_id, String post_id) {
		// Message age in milliseconds. post_time must be a decimal epoch-millisecond string, or
		// Long.parseLong throws NumberFormatException. 259200000 ms is 72 hours, so only messages
		// from other users that are younger than three days are recorded, each type under its own
		// preference key. Any other event type is ignored.
		long timeOut = System.currentTimeMillis() - Long.parseLong(post_time);
		if (event_type.equals("T_REPORT") && !SharePreferenceUtil.getMyUser_Id(context).equals(user_id)
				&& timeOut < 259200000L) {
			SharePreferenceUtil.saveEventIdTOReadFlag(context, "eventreadid",
					post_id);
		} else if (event_type.equals("T_NOTICE") && !SharePreferenceUtil.getMyUser_Id(context).equals(user_id)
				&& timeOut < 259200000L) {
			SharePreferenceUtil.saveEventIdTOReadFlag(context,
					"eventnoticereadid", post_id);
		} else if (event_type.equals("T_SHARE") && !SharePreferenceUtil.getMyUser_Id(context).equals(user_id)
				&& timeOut < 259200000L) {
			SharePreferenceUtil.saveEventIdTOReadFlag(context,
					"eventfxreadid", post_id);
		}
	}

	/**
	 * 保存推送消息到SharePreference中
	 * 
	 * @param context
	 * @param event_type
	 * @param post_time
	 * @param user_id
	 * @param post_id
	 */
	public static void saveReadIdToFlag(Context context, String event_type,
			String post_time, String user_id, ImageView imgUnRead,String post_id) {
		// Same rules as the overload above. On a match the unread marker is also set to GONE; when
		// nothing is recorded the view is left as it was.
		long timeOut = System.currentTimeMillis() - Long.parseLong(post_time);
		if (event_type.equals("T_REPORT") && !SharePreferenceUtil.getMyUser_Id(context).equals(user_id)
				&& timeOut < 259200000L) {
			SharePreferenceUtil.saveEventIdTOReadFlag(context, "eventreadid",
					post_id);
			imgUnRead.setVisibility(View.GONE);
		} else if (event_type.equals("T_NOTICE") && !SharePreferenceUtil.getMyUser_Id(context).equals(user_id)
				&& timeOut < 259200000L) {
			SharePreferenceUtil.saveEventIdTOReadFlag(context,
					"eventnoticereadid", post_id);
			imgUnRead.setVisibility(View.GONE);
		} else if (event_type.equals("T_SHARE") && !SharePreferenceUtil.getMyUser_Id(context).equals(user_id)
				&& timeOut < 259200000L) {
			SharePreferenceUtil.saveEventIdTOReadFlag(context,
					"eventfxreadid", post_id);
			imgUnRead.setVisibility(View.GONE);
		}
	}

	/**
	 * Codes 2 and 7 share one title and 5 and 6 share another; any other code falls back to the
	 * default colleague-picker title.
	 */
	public static String getSelPerTitleStrByFrom(int from) {
		String titleStr;
		if (from == 2) {
			titleStr = "选择任务接收人";
		} else if (from == 4) {
			titleStr = "选择审批人";
		} else if (from == 5) {
			titleStr = "选择抄送";
		} else if (from == 6) {
			titleStr = "选择抄送";
		} else if (from == 7) {
			titleStr = "选择任务接收人";
		} else if (from == 8) {
			titleStr = "选择上司";
		} else {
			titleStr = "选择同事";
		}
		return titleStr;
	}

	public static int daysBetween(Date smdate, Date bdate)
			throws ParseException {
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so 23:59 and 00:01 on
		// the next day count as 1 day, not 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = sdf.parse(sdf.format(smdate));
		Date date1 = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date1);
		long time2 = cal.getTimeInMillis();
		// Rounding instead of truncating absorbs 23- or 25-hour days at daylight-saving changes.
		// The result is negative when bdate falls before smdate.
		long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));

		return Integer.parseInt(String.valueOf(between_days));
	}

	/*
	 * 获得举报的文字
	 */
	public static String getReportStrByType(Context context, String type) {
		String typeStr;
		// Putting the constant first makes a null type fall to the default; TYPE_5 and any unknown
		// code both give report_type5.
		if ("TYPE_1".equals(type)) {
			typeStr = context.getString(R.string.report_type1);
		} else if ("TYPE_2".equals(type)) {
			typeStr = context.getString(R.string.report_type2);
		} else if ("TYPE_3".equals(type)) {
			typeStr = context.getString(R.string.report_type3);
		} else if ("TYPE_4".equals(type)) {
			typeStr = context.getString(R.string.report_type4);
		} else if ("TYPE_5".equals(type)) {
			typeStr = context.getString(R.string.report_type5);
		} else if ("TYPE_6".equals(type)) {
			typeStr = context.getString(R.string.report_type6);
		} else if ("TYPE_7".equals(type)) {
			typeStr = context.getString(R.string.report_type7);
		} else if ("TYPE_8".equals(type)) {
			typeStr = context.getString(R.string.report_type8);
		} else {
			typeStr = context.getString(R.string.report_type5);
		}
		return typeStr;
	}

	/*
	 * 获得公告的文字
	 */
	public static String getNoticeTypeStrByType(Context context, String type) {
		String typeStr;
		// Null and unknown codes fall back to notice_type6, the same text as TYPE_6.
		if ("TYPE_1".equals(type)) {
			typeStr = context.getString(R.string.notice_type1);
		} else if ("TYPE_2".equals(type)) {
			typeStr = context.getString(R.string.notice_type2);
		} else if ("TYPE_3".equals(type)) {
			typeStr = context.getString(R.string.notice_type3);
		} else if ("TYPE_4".equals(type)) {
			typeStr = context.getString(R.string.notice_type4);
		} else if ("TYPE_5".equals(type)) {
			typeStr = context.getString(R.string.notice_type5);
		} else if ("TYPE_6".equals(type)) {
			typeStr = context.getString(R.string.notice_type6);
		} else {
			typeStr = context.getString(R.string.notice_type6);
		}
		return typeStr;
	}

	/*
	 * 获得审批记录为空的提示文字
	 */
	public static String getApprEmptyStrByType(Context context, String appr_type) {
		// Approval types other than these two, and null, give the empty string.
		String emptyStr = "";
		if ("TYPE_QJ".equals(appr_type)) {
			emptyStr = context.getString(R.string.appr_qj_empty_tip);
		} else if ("TYPE_BX".equals(appr_type)) {
			emptyStr = context.getString(R.string.appr_bx_empty_tip);
		}
		return emptyStr;
	}

	/*
	 * 获得报销列表为空的提示文字
	 */
	public static String getBXEmptyStrByType(Context context, String leave_state) {
		String emptyStr = "";
		// States other than PASS, APPRING and REJECT, including null, give the empty string.
		if ("PASS".equals(leave_state)) {
			emptyStr = context.getString(R.string.bx_pass_empty_tip);
		} else if ("APPRING".equals(leave_state)) {
			emptyStr = context.getString(R.string.bx_appring_empty_tip);
		} else if ("REJECT".equals(leave_state)) {
			emptyStr = context.getString(R.string.bx_reject_empty_tip);
		}
		return emptyStr;
	}

	/*
	 * 获得请假列表为空的提示文字
	 */
	public static String getQJEmptyStrByType(Context context, String leave_state) {
		String emptyStr = "";
		// Same state codes as the reimbursement variant above, but read from the leave-request
		// strings.
		if ("PASS".equals(leave_state)) {
			emptyStr = context.getString(R.string.qj_pass_empty_tip);
		} else if ("APPRING".equals(leave_state)) {
			emptyStr = context.getString(R.string.qj_appring_empty_tip);
		} else if ("REJECT".equals(leave_state)) {
			emptyStr = context.getString(R.string.qj_reject_empty_tip);
		}
		return emptyStr;
	}

	/*
	 * 获得请假的文字
	 */
	public static String getLeaveTypeStr(Context context, String leave_type) {
		// The default is a hard-coded literal, not a resource, so it is not localized; it applies
		// to null and unknown codes.
		String str = "事假";
		if ("TYPE_SJ".equals(leave_type)) {
			str = context.getString(R.string.qj_type1);
		} else if ("TYPE_BJ".equals(leave_type)) {
			str = context.getString(R.string.qj_type2);
		} else if ("TYPE_NJ".equals(leave_type)) {
			str = context.getString(R.string.qj_type3);
		} else if ("TYPE_OTHER".equals(leave_type)) {
			str = context.getString(R.string.qj_type4);
		}
		return str;
	}

	/*
	 * 获得报销的文字
	 */
	public static String getBXTypeStrByType(Context context, String bx_type) {
		// Starting from bx_type8 makes unknown codes read like TYPE_8. equals is called on the
		// argument, so a null code throws NullPointerException.
		String bxTypeStr = context.getString(R.string.bx_type8);
		if (bx_type.equals("TYPE_1")) {
			bxTypeStr = context.getString(R.string.bx_type1);
		} else if (bx_type.equals("TYPE_2")) {
			bxTypeStr = context.getString(R.string.bx_type2);
		} else if (bx_type.equals("TYPE_3")) {
			bxTypeStr = context.getString(R.string.bx_type3);
		} else if (bx_type.equals("TYPE_4")) {
			bxTypeStr = context.getString(R.string.bx_type4);
		} else if (bx_type.equals("TYPE_5")) {
			bxTypeStr = context.getString(R.string.bx_type5);
		} else if (bx_type.equals("TYPE_6")) {
			bxTypeStr = context.getString(R.string.bx_type6);
		} else if (bx_type.equals("TYPE_7")) {
			bxTypeStr = context.getString(R.string.bx_type7);
		} else if (bx_type.equals("TYPE_8")) {
			bxTypeStr = context.getString(R.string.bx_type8);
		}
		return bxTypeStr;
	}

	// /////////////////////////通過eventType 獲取到文本

	public static String getEventTypeStrByEventType(Context context,
			String eventType) {
		String eventTypeStr;
		// equals is called on eventType, so null throws; unknown types fall back to the report
		// text.
		if (eventType.equals("T_CHECK_ATTENDANCE")) {
			eventTypeStr = context.getString(R.string.kq_str);
		} else if (eventType.equals("T_NOTICE")) {
			eventTypeStr = context.getString(R.string.notice_str);
		} else if (eventType.equals("T_REPORT")) {
			eventTypeStr = context.getString(R.string.report_str);
		} else if (eventType.equals("T_SHARE")) {
			eventTypeStr = context.getString(R.string.fx_str);
		} else if (eventType.equals("T_CHECK")) {
			eventTypeStr = context.getString(R.string.qd_str);
		} else {
			eventTypeStr = context.getString(R.string.report_str);
		}
		return eventTypeStr;
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		// True only for MEDIA_MOUNTED; a read-only card reports MEDIA_MOUNTED_READ_ONLY and gives
		// false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static void fitPoints(List<GeoPoint> points, MapView mMapView) {
		// Bounds are in microdegrees (degrees × 10^6) and start at the opposite extremes, so the
		// first point replaces them. nw tracks the largest latitude and smallest longitude; se
		// tracks the reverse.
		int nwLat = -90000000;
		int nwLng = 180000000;

		int seLat = 90000000;
		int seLng = -180000000;

		for (GeoPoint point : points) {
			nwLat = Math.max(nwLat, point.getLatitudeE6());
			nwLng = Math.min(nwLng, point.getLongitudeE6());

			seLat = Math.min(seLat, point.getLatitudeE6());
			seLng = Math.max(seLng, point.getLongitudeE6());
		}

		// The centre is the box midpoint and each span is widened by 10% as a margin. For example,
		// latitudes 30000000 and 31000000 give a centre latitude of 30500000 and a span of
		// 1100000. An empty list keeps the starting bounds, which gives a centre of (0,0).
		GeoPoint center = new GeoPoint((nwLat + seLat) / 2,
				(nwLng + seLng) / 2);
		int spanLatDelta = (int) (Math.abs(nwLat - seLat) * 1.1);
		int spanLngDelta = (int) (Math.abs(seLng - nwLng) * 1.1);

		// Animate to the centre first, then zoom to fit the span, then request a new layout pass.
		mMapView.getController().animateTo(center);
		mMapView.getController().zoomToSpan(spanLatDelta, spanLngDelta);
		mMapView.requestLayout();

	}

	public static void saveMyUserInfo(Context context, String id,
			String groupId, String group_account, int isAdmin,
			String founderName, int account_status, String username, long birth,
			String mobile, String user_email, String user_picture, int user_gender, String company_name) {
		// Preferences are written before the push alias is set. The alias comes from
		// SysUtil.getUniqueId and the tags argument is null.
		SharePreferenceUtil.savePreferenceInfo(context, id, groupId,
				group_account, isAdmin, founderName, account_status,
				username, birth, mobile, user_email, user_picture, user_gender, company_name);
		JPushInterface.setAliasAndTags(context, SysUtil.getUniqueId(context), null);
	}

	/**
	 * 判断是否是指定银行的网点名称
	 * 
	 * @param poiName
	 *            名字
	 * @return
	 */
	public static boolean isOfficalBank(String poiName, String searchKey) {
		if(searchKey != null){
			// split takes a regular expression, so the pipe is escaped. "A| B" gives the keys "A"
			// and " B", and each key is trimmed before matching.
			String[] searchKeys = searchKey.split("\\|");
			for (int i = 0; i < searchKeys.length; i++) {
				Log.d("coder", "----" + searchKeys[i]);
				// Returns true at the first key found in the trimmed name, provided the name
				// mentions neither self-service banking nor ATM. A null searchKey gives false.
				if (poiName.trim().contains(searchKeys[i].trim())
						&& !poiName.trim().contains("自助银行")
						&& !poiName.trim().contains("ATM")) {
					return true;
				}
			}
			
		}

		return false;
	}

	/**
	 * 判断是否是其它银行的网点名称
	 * 
	 * @param poiName
	 *            名字
	 * @return
	 */
	public static boolean isOtherBank(String poiName, String searchKey) {
		// Returns true only when every key is absent from the name and the name is not an ATM or
		// self-service point. Unlike isOfficalBank, poiName is not trimmed.
		if(searchKey !=null){
			String[] searchKeys = searchKey.split("\\|");
			for (int i = 0; i < searchKeys.length; i++) {
				if (poiName.contains(searchKeys[i].trim())) {
					return false;
				}
			}
			return !poiName.contains("自助银行") && !poiName.contains("ATM");
		}
		return false;
	}

	/**
	 * 判断是否是指定银行的ATM的名字
	 * 
	 * @param poiName
	 *            名字
	 * @return
	 */
	public static boolean isOfficalBankATM(String poiName, String searchKey) {
		if(searchKey != null){
			String[] searchKeys = searchKey.split("\\|");
			for (int i = 0; i < searchKeys.length; i++) {
				// Needs at least one key and either ATM marker in the untrimmed name. The marker
				// test repeats for each key but does not depend on it.
				if (poiName.contains(searchKeys[i].trim())
						&& (poiName.contains("自助银行") || poiName.contains("ATM"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断是否是其它银行的ATM的名字
	 * 
	 * @param poiName
	 *            名字
	 * @return
	 */
	public static boolean isOtherBankATM(String poiName, String searchKey) {
		if(searchKey !=null){
			String[] searchKeys = searchKey.split("\\|");
			for (int i = 0; i < searchKeys.length; i++) {
				// Besides missing every key and an ATM marker, the name must also contain "银行".
				if (poiName.contains(searchKeys[i].trim())) {
					return false;
				}
			}
			return (poiName.contains("自助银行") || poiName.contains("ATM"))
					&& poiName.contains("银行");
		}
		return false;
	}

	
	/**
	 * 拨打电话
	 * 
	 * @param context
	 */
	public static void callPhoneNum(Context context, String phoneNumber) {
		// ACTION_CALL places the call at once rather than opening the dialer, and Android requires
		// the CALL_PHONE permission for it.
		Uri uri = Uri.parse("tel:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}

	/**
	 * 发送短信
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public static void smsPhoneNum(Context context, String phoneNumber) {
		// ACTION_SENDTO with the smsto: scheme opens a messaging app addressed to the number;
		// nothing is sent automatically.
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);

		context.startActivity(it);
	}

	/**
	 * 去掉PoiInfo中相同的元素
	 */
	public static List<MyPoiInfo> removeDuplicateWithOrder(
			List<MyPoiInfo> myPoiInfos) {
		// Keyed by name, so the last entry with a given name wins. The result follows the order
		// in which each name first appears. The list passed in is cleared, refilled and returned.
		HashMap<String, MyPoiInfo> map = new LinkedHashMap<String, MyPoiInfo>();
		for (MyPoiInfo myPoiInfo : myPoiInfos) {
			map.put(myPoiInfo.getName(), myPoiInfo);
		}
		myPoiInfos.clear();
		myPoiInfos.addAll(map.values());
		return myPoiInfos;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static double GetDistance(double lon1, double lat1, double lon2,
			double lat2) {
		// Arguments are in degrees and the result is in metres on the DEF_R sphere. The east-west
		// gap is scaled by the cosine of the first latitude only, then combined with the
		// north-south gap by Pythagoras, treating the area between the points as flat.
		double ew1, ns1, ew2, ns2;
		double dx, dy, dew;
		double distance;
		// 角度转换为弧度
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 经度差
		dew = ew1 - ew2;
		// 若跨东经和西经180 度，进行调整
		if (dew > DEF_PI) {
			// Wraps across the 180° meridian. Longitudes 179 and -179 give a 358° gap, which
			// becomes 2°. The reverse order gives -358°, which the next branch also turns into 2°.
			dew = DEF_2PI - dew;
		} else if (dew < -DEF_PI) {
			dew = DEF_2PI + dew;
		}
		// Example: two equator points 1° of longitude apart give dx ≈ 6370693.5 × 0.01745329252 ≈
		// 111190 m and dy = 0.
		dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
		dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
		// 勾股定理求斜边长
		distance = Math.sqrt(dx * dx + dy * dy);
		return distance;
	}

	public static boolean isStartWith800(String phoneNum) {
		// Leading spaces are trimmed before the prefix check.
		return phoneNum.trim().startsWith("800");
	}

	public static String appendHttpUrl(String url) {
		if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
			StringBuffer sb = new StringBuffer(url);
			sb.insert(0, "http://");
			System.out.println(sb);
			url = sb.toString();
		} else {
			System.out.println(url + "------");
		}
		return url;
	}
	
	/**
	 * 隐藏输入框
	 * 
	 * @param context
	 */
	public static void hideInput(Activity context) {
		// Each link in the chain is checked, so a missing activity, focused view or window token
		// skips the call instead of throwing. HIDE_NOT_ALWAYS leaves open a keyboard that was
		// shown with SHOW_FORCED.
		if(context !=null && context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() !=null){
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(context.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 从包含路径的文件名中获取文件名(去掉后缀)
	 * 
	 * @param pathandname
	 *            包含路径的文件名
	 * @return 文件名(不含后缀)
	 */
	public String getFileName(String pathandname) {
		// Gives "b" for "/a/b.jpg". Returns null if there is no '/' or no '.'. Also returns null
		// if the last '.' comes before the last '/', as in "/a.b/c".
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end > start) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}
	
}
