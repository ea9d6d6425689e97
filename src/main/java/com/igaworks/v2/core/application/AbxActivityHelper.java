package com.igaworks.v2.core.application;

import android.app.Activity;
import android.content.Context;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.SdkCore;

/** The SDK's hooks for the app: initialisation and the session's start and end. */
public class AbxActivityHelper {
	public static void initializeSdk(Context context, String appKey, String secretKey) {
		SdkCore.getInstance().initialize(context.getApplicationContext(), appKey);
	}

	/** A session starts: recorded as an event. */
	public static void onResume(Activity activity) {
		AdBrixRm.event("session_start");
	}

	/** A session ends: what is queued is uploaded. */
	public static void onPause(Activity activity) {
		SdkCore.getInstance().flushEvents();
	}
}
