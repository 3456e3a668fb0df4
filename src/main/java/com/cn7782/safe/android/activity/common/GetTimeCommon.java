/*
 * Fetches the attendance work hours for the stored group and turns them into two daily alarms.
 * getAlermTime posts group_id to get_kq_time_info. When the common return is "true", it reads
 * work_begin_time, work_end_time and work_day and saves them to the application's shared
 * preferences. Both the raw strings and the values converted by KQTimeUtil are saved. It then
 * cancels and sets the start and end alarms again. A failed request, or a return other than
 * "true", is only logged or ignored, and earlier saved values stay in place.
 */
package com.cn7782.safe.android.activity.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.constrant.GlobalConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.util.AlarmSetUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.KQTimeUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class GetTimeCommon {
	
	/**
	 * 获取考勤时间并设置上下班闹钟
	 */
	public static void getAlermTime(final Context context){
		Log.i("CK", "获取闹钟时间");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", SharePreferenceUtil.getGroup_Id(context));
			AsyncHttpClientUtil.request("get_kq_time_info", jsonObject,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							Log.e("response", "考勤时间:"+response.toString());
							super.onSuccess(statusCode, response);
							try {
								String common_return = JsonUtil.getCommonReturn(response);
								Log.i("返回结果", response.toString());
								// Any other return value leaves both the preferences and the
								// alarms untouched.
								if ("true".equals(common_return)) { // 获取规定时间成功
									JSONObject json = JsonUtil.getReturnInfoObject(response);
										String beginTime = json.getString("work_begin_time");
										String endTime = json.getString("work_end_time");
										LogUtil.d("coder", "上班时间:" + beginTime);
										LogUtil.d("coder", "下班时间:" + endTime);
										String  workDay = json.getString("work_day");
										LogUtil.d("coder", "工作日" + workDay);

										BaseApplication.getInstance();
										SharedPreferences.Editor editor = BaseApplication.preferences.edit();
										// kq_start_time and kq_end_time hold the
										// KQTimeUtil-converted values, while the _ck keys hold the
										// strings exactly as the server sent them.
										editor.putString("kq_repeat", workDay);
										editor.putString("kq_start_time", KQTimeUtil.getBeginTime(beginTime)+"");
										editor.putString("kq_end_time", KQTimeUtil.getEndTime(endTime)+"");
										editor.putString("kq_start_time_ck", beginTime+"");
										editor.putString("kq_end_time_ck", endTime+"");
										// commit writes synchronously, so the saved times are in
										// place before the alarms below are set.
										editor.commit();
										LogUtil.d("当前时间",System.currentTimeMillis()+"");
										LogUtil.d("开始时间",KQTimeUtil.getBeginTime(beginTime)+"");
										LogUtil.d("结束时间",KQTimeUtil.getEndTime(endTime)+"");
										
										// Clears the notifications under both fixed IDs before new
										// ones are set with the same IDs.
										AlarmSetUtil
												.cancelLocalNotification(
														context,
														GlobalConstant.KQ_START_ALERM_ID);
										AlarmSetUtil
										.cancelLocalNotification(
												context,
												GlobalConstant.KQ_END_ALERM_ID);
										// The times used here are the same converted values saved
										// under kq_start_time and kq_end_time.
										AlarmSetUtil.setAlarmTime(
												context,
												KQTimeUtil
														.getBeginTime(beginTime),
												GlobalConstant.KQ_START_ALERM_ID,
												"");
										AlarmSetUtil.setAlarmTime(
												context,
												KQTimeUtil
														.getEndTime(endTime),
												GlobalConstant.KQ_END_ALERM_ID,
												"");
									}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String responseString) {
							super.onFailure(throwable, responseString);
							// Nothing is saved or scheduled on failure, so alarms from an earlier
							// successful call remain.
							LogUtil.e("coder", "onFailure" + responseString
									+ throwable.toString());

						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});

		} catch (Exception e) {
			// Reached if building the JSON body fails, in which case no request is sent.
			e.printStackTrace();
		}
	}

}
