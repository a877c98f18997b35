package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's splash callback.
 */
public interface ISpashCallBack {
    void onSplashAdClick(double ecpm);

    void onSplashAdShow(double ecpm);

    void onSplashAdDismiss(double ecpm);

    void onSplashAdLoaded();

    void onSplashNoAdError(String msg);

    void onSplashAdTick(long ecpm);
}
