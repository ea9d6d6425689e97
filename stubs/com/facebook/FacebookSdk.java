package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's core (facebook-core 4.42.0 is served, but it needs the Android
 * support library's LocalBroadcastManager, which Maven Central does not serve): reads the app id
 * from the manifest as the SDK does and logs it.
 */
public final class FacebookSdk {
    private static String applicationId;

    public static synchronized void sdkInitialize(Context applicationContext) {
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            applicationId = info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        Log.i("FacebookSdk", "sdkInitialize: " + applicationId);
    }
}
