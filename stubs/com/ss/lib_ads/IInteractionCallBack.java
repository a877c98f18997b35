package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's interstitial callback.
 */
public interface IInteractionCallBack {
    void OnVideoStart(String adName, double ecpm);

    void OnVideoEnd(String adName, double ecpm);

    void OnShow(String adName, double ecpm);

    void OnClose(String adName, double ecpm);

    void OnShowFailed(String adName);

    void OnClick(String adName, double ecpm);

    void OnNoAd(String adName);
}
