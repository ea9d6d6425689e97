package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad (its served SDK loads a DEX at run time). */
public interface Ad {
    String getPlacementId();
}
