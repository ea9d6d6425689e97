package com.unity3d.ads;

/** Stand-in for the Unity Ads listener (not served): the callbacks that AdApi's callers get. */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
}
