package com.cn7782.safe.android.api;

import org.json.JSONObject;

/**
 * Implemented by callers to receive the parsed reply object, its message text and its code for one
 * request.
 */
public interface ApiCallBack {
    void onGetResult(JSONObject jsonObj,String respMsg,int respCode);
}
