/*
 * Starts FunEventUploadService with an explicit intent from the given context; each call sends a
 * new start request.
 */
package com.cn7782.safe.android.util;

import android.content.Context;
import android.content.Intent;

import com.cn7782.safe.android.service.FunEventUploadService;

public class EventReportUtil {

	public static void uploadAllEventToServer(Context context) {
		Intent funIntent = new Intent(context, FunEventUploadService.class);
		context.startService(funIntent);
	}

}
