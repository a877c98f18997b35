package com.ss.lib_ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.ASDKConfig;

import java.util.List;

/**
 * Stand-in for the ad SDK (not part of this project). Preloads only log. A show is logged and
 * answered later on the main looper, as the SDK does: the ad opens at once and closes AD_TIME_MS
 * later. A reward video plays on the first platform of PLATFORMS that the caller did not exclude.
 * While ASDKConfig is disabled nothing is shown and the show calls return false.
 */
public class AdsManager {
    public static final String TAG = "AdsManager";
    public static final String[] PLATFORMS = {"csj", "gdt", "topon"};
    public static final long AD_TIME_MS = 5000;
    private static final double ECPM = 10.0;
    private static AdsManager mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static AdsManager GetInstance() {
        if (mInstance == null) {
            mInstance = new AdsManager();
        }
        return mInstance;
    }

    private boolean shows(String what) {
        Log.i(TAG, what + (ASDKConfig.isEnable() ? "" : " skipped: SDK disabled"));
        return ASDKConfig.isEnable();
    }

    public void preloadSplashAd(String name, Activity activity) {
        Log.i(TAG, "preloadSplashAd " + name);
    }

    public void preloadVideoAd(Activity activity, int width, int height) {
        Log.i(TAG, "preloadVideoAd");
    }

    public void preLoadInteraction(String name, Activity activity) {
        Log.i(TAG, "preLoadInteraction " + name);
    }

    public void preloadNativeAd(String name, Activity activity, int width, int height) {
        Log.i(TAG, "preloadNativeAd " + name);
    }

    public boolean showRewardVideo(Activity activity, final IRewardVideoCallBack callBack, String placementId,
                                   String rewardName, List<String> exPlatforms) {
        String chosen = null;
        for (String p : PLATFORMS) {
            if (exPlatforms == null || !exPlatforms.contains(p)) {
                chosen = p;
                break;
            }
        }
        if (chosen == null || !shows("showRewardVideo " + placementId + " on " + chosen)) {
            return false;
        }
        final String platform = chosen;
        mHandler.post(() -> callBack.onPlayStart(platform, ECPM));
        mHandler.postDelayed(() -> {
            callBack.onReward(platform, rewardName, ECPM);
            callBack.onPlayEnd(platform, ECPM);
            callBack.onClose(placementId, ECPM);
        }, AD_TIME_MS);
        return true;
    }

    public void showInteractionAd(final String name, Activity activity, int width, int height,
                                  final IInteractionCallBack callBack) {
        if (shows("showInteractionAd " + name)) {
            mHandler.post(() -> callBack.OnShow(name, ECPM));
            mHandler.postDelayed(() -> callBack.OnClose(name, ECPM), AD_TIME_MS);
        }
    }

    public void showInteractionVideoAd(Activity activity, int width, int height,
                                       final IInteractionCallBack callBack, boolean reInit) {
        final String name = "interaction_video";
        if (shows("showInteractionVideoAd reInit=" + reInit)) {
            mHandler.post(() -> {
                callBack.OnShow(name, ECPM);
                callBack.OnVideoStart(name, ECPM);
            });
            mHandler.postDelayed(() -> {
                callBack.OnVideoEnd(name, ECPM);
                callBack.OnClose(name, ECPM);
            }, AD_TIME_MS);
        }
    }

    public void showSplash(String name, Activity activity, String extra, int logoRes, ISpashCallBack callBack) {
        showSplashAd("showSplash " + name, callBack);
    }

    public void showPreSplash(String name, Activity activity, String extra, int logoRes, ISpashCallBack callBack) {
        showSplashAd("showPreSplash " + name, callBack);
    }

    private void showSplashAd(String what, final ISpashCallBack callBack) {
        if (shows(what)) {
            mHandler.post(() -> {
                callBack.onSplashAdLoaded();
                callBack.onSplashAdShow(ECPM);
            });
            mHandler.postDelayed(() -> callBack.onSplashAdDismiss(ECPM), AD_TIME_MS);
        }
    }
}
