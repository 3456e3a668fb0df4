/*
 * Turns an "HH:mm" time into today's epoch milliseconds for attendance alarms: five minutes before
 * it for the start time, five minutes after it for the end time.
 */
package com.cn7782.safe.android.util;

import com.cn7782.safe.android.util.log.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KQTimeUtil {
	public static long getBeginTime(String stime){
		Date d=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
		String date=sdf.format(d);
		Date date2=null;
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			// For "09:00" the text is "<today> 09:00:00"; parse matches only yyyy/MM/dd HH:mm and
			// ignores the trailing ":00". An unparsable time leaves date2 null, so the getTime
			// call below throws NullPointerException.
			date2=sdf2.parse(date + " " + stime + ":00");
			date2=new Date(date2.getTime()-5*60*1000);//提前5分钟打卡
			LogUtil.e("coder", "上班闹钟时间:" + date2.toLocaleString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LogUtil.e("coder", "date2.getTime():"+date2.getTime());
		return date2.getTime();
	}
	public static long getEndTime(String stime){
		Date d=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
		String date=sdf.format(d);
		Date date2=null;
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			date2=sdf2.parse(date + " " + stime + ":00");
			date2=new Date(date2.getTime()+5*60*1000);//5分钟之后才打卡
			LogUtil.e("coder", "下班闹钟时间: " + date2.toLocaleString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date2.getTime();
	}
}
