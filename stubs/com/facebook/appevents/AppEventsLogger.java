package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's app-events logger (see com.facebook.FacebookSdk): logs the activation. */
public class AppEventsLogger {
    public static void activateApp(Context applicationContext) {
        Log.i("FacebookSdk", "activateApp: " + applicationContext.getPackageName());
    }
}
