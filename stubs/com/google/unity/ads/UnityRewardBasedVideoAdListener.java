package com.google.unity.ads;

/**
 * Stand-in for the Unity ads plug-in's reward listener, which the Unity game implements.
 */
public interface UnityRewardBasedVideoAdListener {
    void onAdRewarded(String type, float amount);

    void onAdCompleted();
}
