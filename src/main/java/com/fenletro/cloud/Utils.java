/*
 * Static helpers for camera firmware and time: a feature check that compares version strings, plus
 * conversions between timestamps, durations, dotted IPv4 text and parsed dates.
 */
package com.fenletro.cloud;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	public enum Function {
		INFO, PLAY_BACK, NETWORK, OSD, OTHER, SDCARD, MEMORY, ALARM, ALARM_ACTION, PLAN_VIDEO, DATE_TIME, PHOTE, RECORDING, PUSHTASK, OLD_RECORD_MODE, NEW_RECORD_MODE, GUEST_PASSWORD, OINFO_PARAM, DELETE
	};

	/**
	 * 
	 * @param firmwareVersion
	 *            摄像机的固件版本号
	 * @param function
	 *            功能
	 * @return 固件是否支持该功能
	 */
	public static boolean hasFunction(String firmwareVersion,
			Function function) {
		boolean hasfunction = false;
		if (TextUtils.isEmpty(firmwareVersion)) {
			return false;
		}
		// Versions are compared as plain strings, character by character, so the check holds only
		// for equally padded versions. For example, 13.06.02.00.00 is above 13.06.01.00.00 and
		// enables PLAY_BACK, but a version equal to a threshold is not enough.
		switch (function) {
		case INFO:
		case NETWORK:
		case OSD:
		case OTHER:
		case DELETE:
			if (firmwareVersion.compareTo("13.01.01.00.00") > 0) {
				hasfunction = true;
			}
			break;
		case PLAY_BACK:
		case SDCARD:
		case MEMORY:
		case ALARM:
		case ALARM_ACTION:
		case PLAN_VIDEO:
		case DATE_TIME:
		case PHOTE:
		case RECORDING:
		case NEW_RECORD_MODE:
			if (firmwareVersion.compareTo("13.06.01.00.00") > 0) {
				hasfunction = true;
			}
			break;
		case PUSHTASK:
		case OINFO_PARAM:
			if (firmwareVersion.compareTo("13.09.01.00.00") > 0) {
				hasfunction = true;
			}
			break;
		case OLD_RECORD_MODE:
			// OLD_RECORD_MODE is the window up to and including 13.06.01.00.00, so no version has
			// both it and NEW_RECORD_MODE.
			if (firmwareVersion.compareTo("13.01.01.00.00") > 0
					&& firmwareVersion.compareTo("13.06.01.00.00") <= 0) {
				hasfunction = true;
			}
			break;
		case GUEST_PASSWORD:
			if (firmwareVersion.compareTo("13.10.01.00.00") > 0) {
				hasfunction = true;
			}
			break;
		}
		return hasfunction;
	}

	/**
	 * 将时间戳（秒）转化成yyyy-MM-dd HH:mm:ss的格式
	 * 
	 * @param time
	 * @return
	 */
	public static String paserTime(long time) {
		SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return mformat.format(new Date(time * 1000));
	}

	/**
	 * 将毫秒转化成0：00：00的格式
	 * 
	 * @param ms
	 * @return
	 */
	public static String msToTime(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// GMT keeps the duration from being shifted by the local zone; HH wraps at 24 hours, so
		// 90,061,000 ms gives 01:01:01.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(ms);
	}

	/**
	 * 将ip地址转化
	 * 
	 * @param i
	 * @return
	 */
	public static String intToIp(int i) {
		// The lowest byte comes first, so 0x0100A8C0 gives 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 把时间日期转化为时间戳 （毫秒） 格式：y/M/d H:m:s
	 */
	public static long dateToMs(String strDate) {
		SimpleDateFormat mFormat = new SimpleDateFormat("y/M/d H:m:s");

		Date date = null;
		try {
			date = mFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Unparsable text yields 0 after the stack trace is printed.
		if (date == null) {
			return 0;
		} else {
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(date);
			return mCalendar.getTimeInMillis();
		}
	}
}
