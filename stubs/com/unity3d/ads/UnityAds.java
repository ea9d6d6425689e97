package com.unity3d.ads;

/** Stand-in for Unity Ads (not served): only the finish states. */
public class UnityAds {
    public enum FinishState { SKIPPED, COMPLETED }
}
