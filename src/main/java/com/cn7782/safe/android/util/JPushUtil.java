/*
 * Registers a JPush alias for the device, passing null for the tag set.
 */
package com.cn7782.safe.android.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.cn7782.safe.android.util.log.LogUtil;

public class JPushUtil {
	/*
	 * 为极光推送设置存储的alias和tags
	 */
	public static void setAliasAndTags(Context context, String alias) {
		LogUtil.e("coder", "aliasId:" + alias);
		
		JPushInterface.setAliasAndTags(context, alias, null);
	}
}
