/*
 * Passes info and error messages to android.util.Log, under a default tag unless one is given. A
 * null message is logged as the text "null", and anything Log throws is swallowed.
 */
package com.fenletro.util;

import android.util.Log;

/**
 * Logging for the whole app. Safe from any thread; it never throws.
 */
public class MLog {
	private static final String TAG = "mcld";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		try {
			Log.i(tag, String.valueOf(msg));
		} catch (Throwable e) {
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		try {
			Log.e(tag, String.valueOf(msg));
		} catch (Throwable e) {
		}
	}
}
