/*
 * Base for SherlockFragmentActivity screens that reports resume and pause to the Umeng analytics
 * agent and checks a server JSON reply's common return code. checkCommonReturn gives true only
 * when the code is "true". Code "1002" also replaces the saved token id, logs out through
 * AppManager and opens LoginActivity. Any other code, or any exception while reading the reply,
 * gives false.
 */
package com.cn7782.safe.android;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * activity的基类(友盟统计处理)
 */
public class BaseSherlockFragmentActivity extends SherlockFragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// 收集并分析使用统计数据
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 检查返回值是否合法
	 * 
	 * @param response
	 * @return
	 */
	public boolean checkCommonReturn(JSONObject response) {
		boolean b = true;
		String common_return="";

		try {
			common_return = JsonUtil.getCommonReturn(response);
			if (!"true".equals(common_return)) {
				if ("1002".equals(common_return)) {
					// 重新登录
					ToastUtil.showMessage(this, "密码错误,请重新登录");
					BaseApplication.getInstance().saveTokenId("");
					AppManager.getAppManager().logoutApp(this);
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 将activity置于节目顶层
					startActivity(intent);
					b = false;
				} else {
					b = false;
				}
			}
		} catch (Exception e) {
			b = false;
		}
		return b;
	}
}
