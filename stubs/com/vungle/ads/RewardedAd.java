package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Vungle SDK's rewarded ad (an ad service, not served): load reports onAdLoaded
 * on the main looper, or onError with loadErrorCode when a test sets one; play reports the start
 * and a completed end.
 */
public class RewardedAd {
    public static int loadErrorCode = 0;

    private final String placementId;
    private RewardedAdListener listener;
    private boolean loaded;

    public RewardedAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final int error = loadErrorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onError(placementId, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(placementId);
                }
            }
        });
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play() {
        if (!loaded) return;
        loaded = false;
        listener.onAdStart(placementId);
        listener.onAdEnd(placementId, true);
    }
}
