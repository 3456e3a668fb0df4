/*
 * Uploads the function-usage records stored by the DAO to the server, then clears them if the
 * reply reports success. Each start launches a worker thread that reads every stored record and
 * builds one report. The report holds an event_info entry per record plus host info, and the
 * thread posts it and passes the response text to the handler. The handler runs on the main
 * thread, deletes all records only when the common return value is "true", then stops the service.
 * The DAO created in onCreate is shared by the thread and the handler.
 */
package com.cn7782.safe.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cn7782.safe.android.dao.impl.FunClickEventDaoImpl;
import com.cn7782.safe.android.http.HttpRequest;
import com.cn7782.safe.android.model.FunctionClickModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunEventUploadService extends Service {
	private static final String TAG = "funeventuploadservice";
	private FunClickEventDaoImpl funClickEventDaoImpl;

	/**
	 * Parse errors on the response are swallowed, so a bad or empty reply leaves the records in
	 * place and execution still reaches stopSelf below.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				try {
					String common_return = JsonUtil.getCommonReturn(msg.obj
							.toString());
					if ("true".equals(common_return)) {
						funClickEventDaoImpl.deleteAll();
					}
				} catch (Exception e) {

				}

			}
			// Reached for every message the upload thread sends, whether or not anything was
			// deleted.
			FunEventUploadService.this.stopSelf();
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before onStart, because both the upload thread and the handler use this DAO.
		funClickEventDaoImpl = new FunClickEventDaoImpl(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "-----onStart-----");
		// Each start command starts its own upload thread; the thread itself never touches the
		// service's lifecycle directly.
		sendHisModelToServer();
	}

	/**
	 * Network and database work stay off the main thread; only the response string crosses back,
	 * through msg.obj.
	 */
	private void sendHisModelToServer() {
		new Thread() {

			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					List<FunctionClickModel> functionClickModels = funClickEventDaoImpl
							.find();
					LogUtil.e(TAG, "functionClickModels.size:"
							+ functionClickModels.size());
					JSONObject event_report_infoObject = new JSONObject();
					JSONArray event_infoArray = new JSONArray();

					// Each record becomes one event carrying four name/value/type params: function
					// name, company and user name from shared preferences, and the record's use
					// time.
					for (FunctionClickModel item : functionClickModels) {
						JSONObject event_infoItemObject = new JSONObject();
						event_infoItemObject.put("event_type",
								"OA_FUNC_USE_EVENT");
						// This is the moment the report is built, so all events in one upload
						// share nearly the same time; the record's own time goes in the usetime
						// param.
						event_infoItemObject.put("event_time",
								System.currentTimeMillis());

						JSONArray event_paramArray = new JSONArray();

						JSONObject event_paramItemObject1 = new JSONObject();
						event_paramItemObject1.put("value", item.getFunName());
						event_paramItemObject1.put("name", "功能名称");
						event_paramItemObject1.put("type", "funname");
						event_paramArray.put(event_paramItemObject1);

						JSONObject event_paramItemObject2 = new JSONObject();
						event_paramItemObject2.put("value", SharePreferenceUtil
								.getMy_User_Company(FunEventUploadService.this));
						event_paramItemObject2.put("name", "公司名称");
						event_paramItemObject2.put("type", "companyname");
						event_paramArray.put(event_paramItemObject2);

						JSONObject event_paramItemObject3 = new JSONObject();
						event_paramItemObject3.put("value", item.getUseTime());
						event_paramItemObject3.put("name", "使用时间");
						event_paramItemObject3.put("type", "usetime");
						event_paramArray.put(event_paramItemObject3);

						JSONObject event_paramItemObject4 = new JSONObject();
						event_paramItemObject4.put("value",SharePreferenceUtil.getMy_User_NAME(getApplicationContext()));
						event_paramItemObject4.put("name", "使用者");
						event_paramItemObject4.put("type", "username");
						event_paramArray.put(event_paramItemObject4);

						
						event_infoItemObject.put("event_param", event_paramArray);
						event_infoItemObject.put("event_name", "功能使用情况统计");
						event_infoArray.put(event_infoItemObject);
					}

					event_report_infoObject.put("event_info", event_infoArray);
					event_report_infoObject
							.put("event_host_info",
									JsonUtil.getEvent_host_infoJsonObject(FunEventUploadService.this));

					String response = "";
					// With zero records no request is made, but the empty response is still sent
					// below so the handler stops the service.
					if (functionClickModels.size() > 0) {
						response = HttpRequest.request("event_report_info",
								event_report_infoObject);
					}
					LogUtil.e(TAG, "response:" + response);
					msg.obj = response;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}.start();

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "-----onDestroy-----");
		super.onDestroy();// 不能遗漏

	}
}
