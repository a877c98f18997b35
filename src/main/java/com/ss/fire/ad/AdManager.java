/*
 * Wraps the ads SDK singleton for a Unity game as static state: splash and hot-start splash
 * screens, timed interstitials, interstitial videos and reward videos. Show methods store the
 * requesting name, check shared flags such as mIsStartedVideo and mostly post the SDK call to the
 * UI thread. The three listener objects then update those flags and timestamps, and forward
 * results to the IADCallBack set through SetAdCallBack or, for reward videos played to the end, to
 * the IActionCallBack. Init should run first so that the stored screen size and boot time are
 * real. All times are whole seconds from getCurTime.
 */
package com.ss.fire.ad;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ss.fire.Interface.IADCallBack;
import com.ss.fire.utils.StoreInfo;
import com.ss.fire.utils.UMengEvent;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.AdsManager;
import com.ss.lib_ads.IActionCallBack;
import com.ss.lib_ads.IInteractionCallBack;
import com.ss.lib_ads.IRewardVideoCallBack;
import com.ss.lib_ads.ISpashCallBack;
import com.pelvatia.wdyy.wdwm.ff.R;

import java.util.ArrayList;

public class AdManager {

    public static Context mContext;
    public static boolean mPreloaded = false;
    /**
     * Set while either a reward video or an interstitial video is playing, so each one blocks
     * requests for the other and also blocks plain interstitials.
     */
    public static boolean mIsStartedVideo = false;
    public static boolean mIsStartedInteractionAD = false;
    /**
     * Receives callback(true) when a reward video plays to its end; only a non-null argument to
     * the IActionCallBack overload of ShowRewardVideo replaces it.
     */
    public static IActionCallBack mCallBack = null;
    /**
     * Platforms the SDK is told to skip on the next reward request. onError retries fill it; it is
     * cleared once a video starts, ends, is cancelled or closed, or when the fallback platform
     * fails.
     */
    public static ArrayList<String> mExPlatform;
    public static IADCallBack mADCallBack = null;
    /**
     * Screen size in pixels passed to interstitial video requests; the defaults of 100 remain
     * until Init runs.
     */
    public static int mWidth = 100;
    public static int mHeight = 100;

    /**
     * Minimum gap in seconds between plain interstitials, compared against getCurTime values; 300
     * means five minutes.
     */
    public static long nInteractionCD = 300L;
    public static long nRewardVideoCD = 40L;
    public static long nInterVideoCD = 40L;
    public static long nNoAdCD = 30L;
    /**
     * True from an interstitial video request until its OnClose; a new request made while it is
     * still true counts as a show that never closed.
     */
    public static boolean bInterVideoShow;
    public static int nCurInterVideoShowFail = 0;
    /**
     * Once nCurInterVideoShowFail reaches this value, the next interstitial video request asks the
     * SDK to re-initialise.
     */
    public static int nInterVideoShowFailLimit = 2;

    /**
     * Zero until the first show, so the first interstitial always passes the cooldown check,
     * because epoch seconds far exceed 300.
     */
    public static long nInteractionLastTime;
    public static long nRewardVideoLastTime;
    public static long nInterVideoLastTime;
    public static long nAppBootTime;
    /**
     * Names given by the game for the current interstitial video and reward video; callbacks
     * report these names rather than the SDK's adName.
     */
    public static String InterVideoAdName = "";
    public static String RewardAdName = "";

    public static int nShowBanner = 0;
    /**
     * Created on the first showLoadingDialog and reused afterwards, so it stays bound to the
     * activity that was current at that moment.
     */
    public static ProgressDialog mProgressDialog;

    /**
     * getRealMetrics includes system bars, so a 1080x2400 display gives mWidth 1080 and mHeight
     * 2400 even when the app window is smaller. The unclosed-show counter is also reset here.
     */
    public static void Init(Context context) {


        mContext = context;
        nAppBootTime = getCurTime();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);

        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        nCurInterVideoShowFail = 0;

    }

    /**
     * Listener for interstitial video and reward video results; a null listener turns forwarding
     * off, because every use checks for null.
     */
    static public void SetAdCallBack(IADCallBack callback) {
        mADCallBack = callback;
    }

    /**
     * OnShow marks an interstitial as on screen and restarts its cooldown; OnClose and
     * OnShowFailed clear the flag so that ShowInteractionAd can run again.
     */
    public static IInteractionCallBack mInteractionAdCallBack = new IInteractionCallBack() {
        @Override
        public void OnVideoStart(String adName, double ecpm) {
        }

        @Override
        public void OnVideoEnd(String adName, double ecpm) {
        }

        @Override
        public void OnShow(String adName, double ecpm) {
            Utils.i("插屏OnShow:" + adName);
            mIsStartedInteractionAD = true;
            nInteractionLastTime = getCurTime();
            UMengEvent.InterAdPageShow();
        }

        @Override
        public void OnClose(String adName, double ecpm) {
            Utils.i("插屏OnClose:" + adName);
            mIsStartedInteractionAD = false;
        }

        @Override
        public void OnShowFailed(String adName) {
            Utils.i("插屏OnShowFailed:" + adName);
            mIsStartedInteractionAD = false;
        }

        @Override
        public void OnClick(String adName, double ecpm) {
            Utils.i("插屏OnClick:" + adName);
        }

        @Override
        public void OnNoAd(String adName) {
            Utils.i("插屏OnNoAd");
        }
    };

    /**
     * Interstitial video listener; it shares mIsStartedVideo with the reward listener, so an open
     * interstitial video also blocks reward videos.
     */
    public static IInteractionCallBack mInteractionVideoCallBack = new IInteractionCallBack() {
        @Override
        public void OnVideoStart(String adName, double ecpm) {
        }

        @Override
        public void OnVideoEnd(String adName, double ecpm) {
        }

        @Override
        public void OnShow(String adName, double ecpm) {
            Utils.i("插屏视频OnShow");
            mIsStartedVideo = true;
            nInterVideoLastTime = getCurTime();
            // A real show proves the SDK works, so the count of unclosed shows starts over.
            nCurInterVideoShowFail = 0;
            UMengEvent.InterVideoAdPageShow();
            if (mADCallBack != null) {
                mADCallBack.onOpenResult(true, InterVideoAdName);
            }
        }

        @Override
        public void OnClose(String adName, double ecpm) {
            Utils.i("插屏视频OnClose");
            // Clearing bInterVideoShow keeps the next request from being counted as unclosed.
            bInterVideoShow = false;
            nCurInterVideoShowFail = 0;
            mIsStartedVideo = false;
            if (mADCallBack != null) {
                mADCallBack.onClose(InterVideoAdName);
            }
        }

        @Override
        public void OnShowFailed(String adName) {
            Utils.i("插屏视频OnShowFailed");
            if (mADCallBack != null) {
                mADCallBack.onOpenResult(false, InterVideoAdName);
            }
        }

        @Override
        public void OnClick(String adName, double ecpm) {
            Utils.i("插屏视频OnClick");

            if (mADCallBack != null) {
                mADCallBack.onClicked(InterVideoAdName);
            }
        }

        @Override
        public void OnNoAd(String adName) {
            Utils.i("插屏视频OnNoAd");
        }
    };
    /**
     * Start and end events drive mIsStartedVideo and the loading spinner. onReward reports success
     * to mADCallBack, and onPlayEnd also pays out through mCallBack.
     */
    public static IRewardVideoCallBack mRewardVideoCallBack = new IRewardVideoCallBack() {


        @Override
        public void onPlayStart(String platform, double ecpm) {
            // Clearing the exclusions once playback starts lets later requests try every platform
            // again.
            if (mExPlatform != null)
                mExPlatform.clear();
            mIsStartedVideo = true;
            Utils.i("onPlayStart");
            hideLoadingDialog();
            UMengEvent.RewardAdPageShow();
        }

        @Override
        public void onPlayEnd(String platform, double ecpm) {
            if (mExPlatform != null)
                mExPlatform.clear();
            mIsStartedVideo = false;

            Utils.i("onPlayEnd");
            hideLoadingDialog();
            if (mCallBack != null) {
                mCallBack.callback(true);
            }
        }

        @Override
        public void onPlayCancel(String platform, double ecpm) {
            if (mExPlatform != null)
                mExPlatform.clear();
            mIsStartedVideo = false;
            Utils.i("onPlayCancel");
            hideLoadingDialog();
        }

        @Override
        public void onError(String platform, String msg) {
            Utils.i("视频加载失败" + platform + "==" + msg);
            hideLoadingDialog();
            // Retries only for errors raised before playback started. If platform A fails, A is
            // added and ShowRewardVideo runs again with A excluded; if B then fails, B is added as
            // well. This continues until the named fallback fails, which clears the list and shows
            // a toast instead of retrying.
            if (!mIsStartedVideo) {


                // Retry with the failed platform excluded, unless the fallback platform failed too
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mExPlatform == null)
                            mExPlatform = new ArrayList<String>();
                        if (TextUtils.equals(platform, "topon")) {
                            mExPlatform.clear();
                            Utils.showToast("奖励正在休息中，待会再试");
                        } else {
                            mExPlatform.add(platform);
                            // mIsStartedVideo is already false in this branch, so the busy check
                            // does not block the retry, which reuses the last requested name.
                            ShowRewardVideo(RewardAdName);
                        }
                    }
                });

            }
            mIsStartedVideo = false;
            if (mADCallBack != null) {
                // The listener hears about every error, including errors that are followed by an
                // automatic retry.
                mADCallBack.onError(RewardAdName);
            }
        }

        @Override
        public void onReward(String platform, String rewardName, double ecpm) {
            Utils.i("onReward(" + platform + "," + rewardName + ")");
            // Reward success reaches mADCallBack on the SDK's reward event, not when playback
            // ends.
            if (mADCallBack != null) {
                mADCallBack.onOpenResult(true, RewardAdName);
            }

        }

        @Override
        public void onLoadVideoDone(String adUnitId) {
            Utils.i("onLoadVideoDone");
        }

        @Override
        public void onClick(String adUnitId, double ecpm) {
            Utils.i("onClick");
            if (mADCallBack != null) {
                mADCallBack.onClicked(RewardAdName);
            }
        }

        @Override
        public void onClose(String adUnitId, double ecpm) {
            Utils.i("激励视频OnClose");
            if (mExPlatform != null)
                mExPlatform.clear();
            hideLoadingDialog();
            mIsStartedVideo = false;
            if (mADCallBack != null) {
                mADCallBack.onClose(RewardAdName);
            }
        }
    };

    /**
     * Requests an interstitial video with the re-initialise flag always set, whereas
     * ShowInteractionVideoAd sets it only after repeated unclosed shows.
     */
    public static void LoadInteractionVideoAd() {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.GetInstance().showInteractionVideoAd(Utils.getUnityActivity(), mWidth, mHeight, mInteractionVideoCallBack, true);
                Utils.i("LoadInteractionVideoAd 从后台切回前台超过30分钟则从新初始化并加载");
            }
        });

    }


    /**
     * Runs on the caller's thread. With a last show time of 1000, a call at 1301 shows an ad (301
     * > 300), while a call at 1300 is skipped and only logged.
     */
    public static void ShowInteractionAd() {
        long now = getCurTime();
        if (mIsStartedInteractionAD) {
            return;
        }
        if (mIsStartedVideo) {
            return;
        }

        if (now - nInteractionLastTime > nInteractionCD) {
            AdsManager.GetInstance().showInteractionAd("interaction", Utils.getUnityActivity(), 100, 100, mInteractionAdCallBack);
            // Stamped here as well as in OnShow, so repeated calls are throttled even if OnShow
            // never arrives.
            nInteractionLastTime = getCurTime();
            Utils.i("ShowInteractionAd 播放插屏");

        } else {
            Utils.i("ShowInteractionAd 插屏广告冷却时间未到 nInteractionLastTime=" + String.valueOf(nInteractionLastTime) + " curTime=" + String.valueOf(now));
        }
    }

    public static void ShowInteractionVideoAd(String strName) {
        // The name is stored before the busy check, so a skipped request still changes the name
        // that later callbacks report.
        InterVideoAdName = strName;
        if (mIsStartedVideo) {
            Utils.i("视频正在播放中..");
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First request with no open show: the count stays 0. A second without a close: 1.
                // A third: 2, which meets the limit of 2 and re-initialises, after which the count
                // is set to 1. The next unclosed request then reaches 2 and re-initialises again.
                if (bInterVideoShow) {
                    nCurInterVideoShowFail++;
                }
                // Too many shows without a close: ask the SDK to re-initialise
                boolean bReInit = false;
                if (nCurInterVideoShowFail >= nInterVideoShowFailLimit) {
                    bReInit = true;
                }
                AdsManager.GetInstance().showInteractionVideoAd(Utils.getUnityActivity(), mWidth, mHeight, mInteractionVideoCallBack, bReInit);
                bInterVideoShow = true;
                Utils.i("游戏结束播放插屏视频广告ShowInteractionVideoAd nCurInterVideoShowFail=" + String.valueOf(nCurInterVideoShowFail) + " nInterVideoShowFailLimit=" + String.valueOf(nInterVideoShowFailLimit) + " bReInit=" + String.valueOf(bReInit));

                if (bReInit) {
                    nCurInterVideoShowFail = 1;
                }
            }
        });
    }

    /**
     * Both splash methods do nothing when ads are disabled; their listeners only log and change no
     * state here.
     */
    public static void ShowSplash() {
        Utils.i("ShowSplash");
        if (!StoreInfo.IsAdEnable()) {
            return;
        }
        AdsManager.GetInstance().showSplash("splash", Utils.getUnityActivity(), "", R.drawable.kaipinglogo, new ISpashCallBack() {
            @Override
            public void onSplashAdClick(double ecpm) {

            }

            @Override
            public void onSplashAdShow(double ecpm) {

            }

            @Override
            public void onSplashAdDismiss(double ecpm) {

            }

            @Override
            public void onSplashAdLoaded() {
                Utils.i("onSplashAdLoaded:");
            }

            @Override
            public void onSplashNoAdError(String msg) {
                Utils.i("onSplashNoAdError:" + msg);
            }

            @Override
            public void onSplashAdTick(long ecpm) {

            }
        });

    }

    public static void ShowPreSplash() {
        Utils.i("ShowPreSplash");
        if (!StoreInfo.IsAdEnable()) {
            return;
        }
        AdsManager.GetInstance().showPreSplash("hot_splash", Utils.getUnityActivity(), "", R.drawable.kaipinglogo, new ISpashCallBack() {
            @Override
            public void onSplashAdClick(double ecpm) {

            }

            @Override
            public void onSplashAdShow(double ecpm) {

            }

            @Override
            public void onSplashAdDismiss(double ecpm) {

            }

            @Override
            public void onSplashAdLoaded() {
                Utils.i("ShowPreSplash onSplashAdLoaded:");
            }

            @Override
            public void onSplashNoAdError(String msg) {
                Utils.i("ShowPreSplash onSplashNoAdError:" + msg);
            }

            @Override
            public void onSplashAdTick(long ecpm) {

            }
        });

    }

    /**
     * When ads are disabled, the listener is told the video succeeded, so the game grants the
     * reward without showing anything. Otherwise the name is kept for callbacks and onError
     * retries, and the request is skipped while any video plays.
     */
    public static void ShowRewardVideo(String strName) {
        if (!StoreInfo.IsAdEnable()) {
            if (mADCallBack != null) {
                mADCallBack.onOpenResult(true, strName);
            }
            return;
        }
        RewardAdName = strName;
        // Captured before posting, so nRewardVideoLastTime holds the request time rather than the
        // time the runnable ran.
        long now = getCurTime();
        if (mIsStartedVideo) {
            Utils.i("视频正在播放中..");
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("AdManager", "ShowRewardVideo1");
                boolean bShow = AdsManager.GetInstance().showRewardVideo(Utils.getUnityActivity(), mRewardVideoCallBack, "YOUR_REWARD_PLACEMENT_ID", "YOUR_REWARD_PLACEMENT_ID", mExPlatform);
                Utils.i("游戏结束播放视频ShowRewardVideo: " + String.valueOf(bShow) + " callback:" + String.valueOf(mCallBack));
                // The spinner appears only when the SDK accepted the request; the reward listener
                // hides it on start, end, cancel, error and close.
                if (bShow) {
                    showLoadingDialog("播放视频..");
                    nRewardVideoLastTime = now;
                }
            }
        });
    }

    /**
     * Whole seconds since the epoch; every cooldown and timestamp in this class uses this unit.
     */
    public static long getCurTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static void showLoadingDialog(String message) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(Utils.getUnityActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(message);
        // Cancelable, so the user can dismiss the spinner with the back button.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public static void hideLoadingDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * True only on the thread that owns the main looper.
     */
    public static boolean isMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    /**
     * Reward path for coin rewards; a null callBack keeps the previous mCallBack. Unlike the named
     * overload, it skips the ad-enabled and busy checks and shows no spinner. Its onError retries
     * go through the named overload with the last RewardAdName.
     */
    public static void ShowRewardVideo(IActionCallBack callBack) {
        if (callBack != null)
            mCallBack = callBack;

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("AdManager", "ShowRewardVideo2");
                boolean bShow = AdsManager.GetInstance().showRewardVideo(Utils.getUnityActivity(), mRewardVideoCallBack, "YOUR_COIN_REWARD_PLACEMENT_ID", "YOUR_COIN_REWARD_PLACEMENT_ID", mExPlatform);
                Utils.i("奖励金币播放视频ShowRewardVideo: " + String.valueOf(bShow) + " callback:" + String.valueOf(mCallBack));
            }
        });
    }
}
