package com.vungle.ads;

/** Stand-in for the Vungle SDK's listener (not served): what VungleMgr listens to. */
public interface RewardedAdListener {
    void onAdLoaded(String placementId);

    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed);

    void onError(String placementId, int errorCode);
}
