package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's reward video callback.
 */
public interface IRewardVideoCallBack {
    void onPlayStart(String platform, double ecpm);

    void onPlayEnd(String platform, double ecpm);

    void onPlayCancel(String platform, double ecpm);

    void onError(String platform, String msg);

    void onReward(String platform, String rewardName, double ecpm);

    void onLoadVideoDone(String adUnitId);

    void onClick(String adUnitId, double ecpm);

    void onClose(String adUnitId, double ecpm);
}
