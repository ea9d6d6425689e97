/*
 * Small helpers for null-or-empty checks, UTC timestamps and a connectivity check that never
 * throws.
 */
package com.igaworks.v2.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String toSafeString(Object o) {
		// Null becomes "" rather than the text "null".
		return o == null ? "" : o.toString();
	}

	/** UTC time in the format that ServerApi uses for its own dates. */
	public static String formatTime(long timeMillis) {
		// Builds a new formatter on each call, because SimpleDateFormat is not thread-safe and
		// callers run on several threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// Fixed at UTC, so the output does not depend on the device's zone; 0 gives
		// 1970-01-01T00:00:00.000Z.
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return format.format(new Date(timeMillis));
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			// Any failure, such as a missing service, counts as no network.
			return false;
		}
	}
}
