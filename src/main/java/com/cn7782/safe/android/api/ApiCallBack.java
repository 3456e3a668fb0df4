package com.cn7782.safe.android.api;

import org.json.JSONObject;

/**
 * Implemented by callers to receive the parsed reply object, the request key it answers and its
 * code (1 for a reply, 0 for a failed request) for one request.
 */
public interface ApiCallBack {
    void onGetResult(JSONObject jsonObj,String apiName,int errorCode);
}
