/*
 * Sends POST requests to one fixed terminal endpoint through the loopj asynchronous client,
 * sending the payload as the form field jsonparam. Each payload is the header object JsonUtil
 * builds for the request key, with the caller's JSON added under that same key. Three overloads
 * hand the reply straight to a caller's loopj handler. The ApiCallBack overloads and postFile
 * instead wrap the reply in a JsonHttpResponseHandler that reports the response, the key (or URL)
 * and a code: 1 on success, 0 on failure. Those wrappers share the static response and errorCode
 * fields, and each wrapper sits in pending from hold until one of its callbacks runs.
 */
package com.cn7782.safe.android.http;

import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncHttpClientUtil {
	/**
	 * Passed to setTimeout on every client created here, in milliseconds, so 18000 means 18
	 * seconds.
	 */
	private static final int TIMEOUT = 18000;
	/**
	 * Last JSON object delivered by any onSuccess in this class. Failure callbacks pass it on
	 * unchanged, so before the first success they pass this empty object.
	 */
	private static JSONObject response = new JSONObject();
	/**
	 * Code from the most recent callback of any request: 1 after onSuccess, 0 after onFailure.
	 */
	private static int errorCode = 1;
	/** loopj hands a reply to its handler through a weak reference: each is held here until its reply is in. */
	private static final java.util.Set<AsyncHttpResponseHandler> pending = java.util.Collections.synchronizedSet(new java.util.HashSet<AsyncHttpResponseHandler>());

	/**
	 * Any exception while building or posting is only logged, and this method then passes nothing
	 * to the handler.
	 */
	public static void request(final String requestKey, JSONObject jsonObject, AsyncHttpResponseHandler asyncHttpResponseHandler){

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT);
		
		try {
			RequestParams requestParams = new RequestParams();
			// For key k, the header object gains an extra member k holding jsonObject, and the
			// whole object is serialized into one string.
			requestParams.put("jsonparam", JsonUtil.getHeadJsonObjectForKey(requestKey).put(requestKey, jsonObject).toString());
			LogUtil.d("request", "requestKey："+requestKey);
			LogUtil.d("request", ""+requestParams.toString());
			asyncHttpClient.post("http://www.server.example/phone/terminal", requestParams, asyncHttpResponseHandler);
		} catch (Exception e) {
			LogUtil.e("AsyncHttpClientUtil1", e.getLocalizedMessage());
		}
	}

	/**
	 * Works like the JSONObject overload, except that the value stored under requestKey is a JSON
	 * array.
	 */
	public static void request(final String requestKey, JSONArray jsonObject, AsyncHttpResponseHandler asyncHttpResponseHandler){

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT);
		
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("jsonparam", JsonUtil.getHeadJsonObjectForKey(requestKey).put(requestKey, jsonObject).toString());
			LogUtil.d("request", "requestKey："+requestKey);
			LogUtil.d("request", ""+requestParams.toString());
			asyncHttpClient.post("http://www.server.example/phone/terminal", requestParams, asyncHttpResponseHandler);
		} catch (Exception e) {
			LogUtil.e("AsyncHttpClientUtil2", e.getLocalizedMessage());
		}
	}

	/**
	 * 功能描述：有文件上传
	 */
	public static void request(final String requestKey, JSONObject jsonObject, AsyncHttpResponseHandler asyncHttpResponseHandler, File file){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT);
		
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("jsonparam", JsonUtil.getHeadJsonObjectForKey(requestKey).put(requestKey, jsonObject).toString());
			// Attaches the file as the multipart part named header. RequestParams.put with a File
			// throws FileNotFoundException when the file is absent, and the catch below only logs
			// it.
			requestParams.put("header", file);
			LogUtil.d("request", "requestKey："+requestKey);
			LogUtil.d("request", "-has---file--:"+requestParams.toString());
			asyncHttpClient.post("http://www.server.example/phone/terminal", requestParams, asyncHttpResponseHandler);
		} catch (Exception e) {
			LogUtil.e("AsyncHttpClientUtil3", e.getLocalizedMessage());
		}
	}

	/**
	 * Sends the same envelope as the first overload but adapts the reply for ApiCallBack. If
	 * building or posting throws, only a log line is written and apiCallBack is not called.
	 */
	public static void request(final String requestKey, JSONObject jsonObject, final ApiCallBack apiCallBack){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT);
		
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("jsonparam", JsonUtil.getHeadJsonObjectForKey(requestKey).put(requestKey, jsonObject).toString());
			LogUtil.d("request", "requestKey："+requestKey);
			LogUtil.d("request", ""+requestParams.toString());
			// hold registers the anonymous handler in pending before loopj receives it, so it
			// stays reachable until one of its callbacks removes it.
			asyncHttpClient.post("http://www.server.example/phone/terminal", requestParams, hold(new JsonHttpResponseHandler(){

				@Override
				public void onFailure(Throwable throwable, String s) {
					// Leaves pending first, then records code 0 and reports the stored response,
					// which is the last success from any request.
					pending.remove(this);
					errorCode = 0;
					LogUtil.e("error", s + throwable.toString());
					super.onFailure(throwable, s);
					apiCallBack.onGetResult(response, requestKey, errorCode);
				}

				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse) {
					// Converts the JSON error body to text and routes it to the string overload,
					// so both failure paths report the same way. A null body becomes the text
					// "null".
					onFailure(throwable, String.valueOf(errorResponse));
				}

				@Override
				public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					// The reply is stored in the shared field before it is reported, so later
					// failures from any request pass this object.
					pending.remove(this);
					errorCode = 1;
					response = arg1;
					apiCallBack.onGetResult(response, requestKey, errorCode);
				}
			}));
		} catch (Exception e) {
			LogUtil.e("AsyncHttpClientUtil1", e.getLocalizedMessage());
		}
	}

	/**
	 * 功能描述：有文件上传
	 */
	public static void request(final String requestKey, JSONObject jsonObject, final ApiCallBack apiCallBack, File file){
		// File-upload variant of the ApiCallBack overload. Unlike that overload, an exception here
		// also calls apiCallBack with code 0.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT);
		
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("jsonparam", JsonUtil.getHeadJsonObjectForKey(requestKey).put(requestKey, jsonObject).toString());
			requestParams.put("header", file);
			LogUtil.d("request", "requestKey："+requestKey);
			LogUtil.d("request", "-has---file--:"+requestParams.toString());
			asyncHttpClient.post("http://www.server.example/phone/terminal", requestParams, hold(new JsonHttpResponseHandler(){
				@Override
				public void onFailure(Throwable throwable, String s) {
					pending.remove(this);
					errorCode = 0;
					LogUtil.e("error", s + throwable.toString());
					super.onFailure(throwable, s);
					apiCallBack.onGetResult(response, requestKey, errorCode);
				}

				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse) {
					onFailure(throwable, String.valueOf(errorResponse));
				}

				@Override
				public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					pending.remove(this);
					errorCode = 1;
					response = arg1;
					apiCallBack.onGetResult(response, requestKey, errorCode);
				}
			}));
		} catch (Exception e) {
			LogUtil.e("AsyncHttpClientUtil3", e.getLocalizedMessage());
			// Reports code 0 directly without changing errorCode, passing whatever response is
			// currently stored.
			apiCallBack.onGetResult(response, requestKey, 0);
		}
	}

	/**
	 * Posts to a caller-given URL instead of the fixed endpoint. The JSON is always wrapped under
	 * the offline_voice_upload_info key, and the file goes in the part named filename. The
	 * callbacks pass requestUrl where the other overloads pass the key.
	 */
	public static void postFile(final String requestUrl, JSONObject jsonObject,final ApiCallBack apiCallBack, File file){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT);
		
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("jsonparam", JsonUtil.getHeadJsonObjectForKey("offline_voice_upload_info").put("offline_voice_upload_info", jsonObject).toString());
			requestParams.put("filename", file);
			LogUtil.d("request", "requestUrl："+requestUrl);
			LogUtil.d("request", "-has---file--:"+requestParams.toString());
			asyncHttpClient.post(requestUrl, requestParams, hold(new JsonHttpResponseHandler(){
				@Override
				public void onFailure(Throwable throwable, String content) {
					pending.remove(this);
					errorCode = 0;
					LogUtil.e("response", content + throwable.toString());
					super.onFailure(throwable, content);
					apiCallBack.onGetResult(response, requestUrl, errorCode);
				}

				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse) {
					onFailure(throwable, String.valueOf(errorResponse));
				}

				@Override
				public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					pending.remove(this);
					errorCode = 1;
					response = arg1;
					apiCallBack.onGetResult(response, requestUrl, errorCode);
				}
			}));
		} catch (Exception e) {
			LogUtil.e("AsyncHttpClientUtil3", e.getLocalizedMessage());
			apiCallBack.onGetResult(response, requestUrl, 0);
		}
	}

	/**
	 * Adds the handler to the synchronized set and returns it, so the call can wrap the handler
	 * inline as the argument to post.
	 */
	private static AsyncHttpResponseHandler hold(AsyncHttpResponseHandler handler) {
		pending.add(handler);
		return handler;
	}
}
