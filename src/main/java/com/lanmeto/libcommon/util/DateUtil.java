package com.lanmeto.libcommon.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * 日期转换为 yyyy-MM-dd HH:mm
	 * @param date
	 * @return
	 */
	public static String formatDateTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}
	
	/**
	 * 日期转换为 yyyy-MM-dd
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	/***
	 * 得到年份
	 * @param date
	 * @return
	 */
	public static int getYear(Date date) {
		// Fields are formatted in the default time zone and parsed back, so month "03" becomes 3.
		return Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
	}
	
	/**
	 * 得到月份
	 * @param date
	 * @return
	 */
	public static  int getMonth(Date date) {
		return Integer.parseInt(new SimpleDateFormat("MM").format(date));
	}
	
	/**
	 * 得到日
	 * @param date
	 * @return
	 */
	public static int getDay(Date date) {
		return Integer.parseInt(new SimpleDateFormat("dd").format(date));
	}
	
	@SuppressLint("SimpleDateFormat")
	public static long getEndOfDayMillis(int year, int month, int day) {
		SimpleDateFormat f = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Month is 1-based, and unpadded numbers are accepted. The result is the last whole second
		// of that day in the default time zone.
		String str = year + "-" + month + "-" + day+" 23:59:59" ;
		Date date=null;
	 try {
		 date=f.parse(str);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	return date.getTime();
	}
	
	/**
	 * 根据视频长度计算 16:09 or 01:35:45
	 * @param videoLength
	 * @return
	 */
	public static String formatDuration(int videoLength) {
		// Zero or negative lengths stay "00:00".
		String dateTime = "00:00";
		Date date = null;
		SimpleDateFormat sdf = null;
		try {

			// Lengths are in milliseconds. Formatting in GMT makes the formatter
			// show elapsed time, so 5,445,000 ms gives 01:30:45.
			if (videoLength > 0 && videoLength >= 1000 * 60 * 60) {
				sdf = new SimpleDateFormat("HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				date = new Date(videoLength);
				dateTime = sdf.format(date);
			
			} else if (videoLength > 0 && videoLength < 1000 * 60 * 60) {
				// Under an hour only minutes and seconds are shown, so 95,000 ms gives 01:35.
				sdf = new SimpleDateFormat("mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				date = new Date((videoLength));
				dateTime = sdf.format(date);
				
			}
		} catch (Throwable throwable) {
			throw throwable;
		}
		return dateTime;

	}
	
}
