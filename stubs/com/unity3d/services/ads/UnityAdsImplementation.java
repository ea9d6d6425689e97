package com.unity3d.services.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity Ads (an ad service, not rebuilt): no ad is ready unless a test or the example
 * sets ready; showing one uses it up.
 */
public class UnityAdsImplementation {
    public static boolean ready = false;

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        Log.i("UnityAds", "show");
        ready = false;
    }
}
