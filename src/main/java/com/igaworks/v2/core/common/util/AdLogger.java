package com.igaworks.v2.core.common.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * The SDK's logger. Priorities are android.util.Log's; only those at or above the level set
 * through AdBrixRm.setLogLevel are printed.
 */
public class AdLogger {
	private static int level = Log.VERBOSE;

	public static void setLevel(int priority) {
		level = priority;
	}

	public static void log(Context context, String tag, String msg, int priority) {
		if (priority >= level) {
			Log.println(priority, tag, msg);
		}
	}

	/** The flag is the caller's; every message goes through the same level check. */
	public static void log(Context context, String tag, String msg, int priority, boolean flag) {
		log(context, tag, msg, priority);
	}

	public static void log(String tag, JSONObject params) {
		log(null, tag, String.valueOf(params), Log.VERBOSE);
	}
}
