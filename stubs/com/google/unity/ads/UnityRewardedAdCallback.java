package com.google.unity.ads;

/**
 * Stand-in for the Unity ads plug-in's rewarded-ad callback, which the Unity game implements.
 */
public interface UnityRewardedAdCallback {
}
