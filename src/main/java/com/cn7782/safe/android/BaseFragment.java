/*
 * Base fragment with two helpers. checkCommonReturn decides whether a server response counts as
 * success and forces a re-login on code "1002". restoreRole swaps a member's admin flag between
 * "1" and "0".
 */
package com.cn7782.safe.android;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ToastUtil;

import org.json.JSONObject;

/**
 * fragment的基类(返回值检查)
 * 
 */
public class BaseFragment extends Fragment {

	/**
	 * 检查返回值是否合法(与 CoderActivity 相同)
	 * 
	 * @param response
	 * @return
	 */
	public boolean checkCommonReturn(JSONObject response) {
		// The result is true only when common_return is "true". A null response, any other code,
		// or an exception while reading all give false.
		boolean b = false;
		String common_return = "";
		if (null != response) {
			try {
				common_return = JsonUtil.getCommonReturn(response);
				if ("true".equals(common_return)) {
					b = true;
				} else if ("1002".equals(common_return)) {
					// 重新登录
					ToastUtil.showMessage(getActivity(), "密码错误,请重新登录");
					// Clears the saved token and finishes every activity tracked by AppManager,
					// then opens LoginActivity; the method still returns false.
					BaseApplication.getInstance().saveTokenId("");
					AppManager.getAppManager().logoutApp(getActivity());
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 将activity置于节目顶层
					startActivity(intent);
				}
			} catch (Exception e) {
				b = false;

			}
		}
		return b;
	}

	/**
	 * 还原角色: a role change flips the member's flag before it is sent; a failed change flips it
	 * back.
	 */
	protected void restoreRole(Member member) {
		// Values other than "1" and "0" are left unchanged.
		if ("1".equals(member.getIsAdmin())) {
			member.setIsAdmin("0");
		} else if ("0".equals(member.getIsAdmin())) {
			member.setIsAdmin("1");
		}
	}
}
