/*
 * Tests AdManager through the AdsManager, MobclickAgent and UnityPlayer log lines and through what
 * the Unity listener received. Cases cover rewarded videos, coin callbacks, platform fallback on
 * errors, interstitial cooldown, interstitial-video reInit counting and splashes. Idling
 * AD_TIME_MS lets a shown ad finish and report back.
 */
package com.ss.fire.ad;

import static com.ss.lib_ads.AdsManager.AD_TIME_MS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.ASDKConfig;
import com.ss.fire.LaunchedApp;
import com.ss.fire.utils.StoreInfo;
import com.ss.lib_ads.IActionCallBack;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AdManagerTest extends LaunchedApp {
    /**
     * Prefix of the Unity message sent when an ad closes.
     */
    private static final String UNITY_CLOSED = "UnitySendMessage(IronSourceEvents, ";

    /**
     * The loading dialog shows at once and is dismissed when the posted show runs on idle(0). When
     * the ad ends, Unity gets the reward and then completion, and one closed message is sent.
     */
    @Test
    public void rewardVideoShowsLoadingDialogPlaysAndRewardsUnity() {
        AdManager.ShowRewardVideo("reward");
        assertTrue(AdManager.mProgressDialog.isShowing());
        idle(0);
        assertFalse(AdManager.mProgressDialog.isShowing());
        assertTrue(AdManager.mIsStartedVideo);
        assertTrue(logs("MobclickAgent").contains("onEvent reward_ad_page_show"));
        idle(AD_TIME_MS);
        assertEquals(List.of("onAdRewarded(Reward, 1.0)", "onAdCompleted()"), unity);
        assertEquals(1, count(UnityPlayer.TAG, UNITY_CLOSED + "onRewardedVideoAdClosed, )"));
        assertFalse(AdManager.mIsStartedVideo);
    }

    @Test
    public void rewardRunnableRewardsUnity() {
        ShowRewardVideoRunnable.INSTANCE.run();
        idle(AD_TIME_MS);
        assertEquals(List.of("onAdRewarded(Reward, 1.0)", "onAdCompleted()"), unity);
    }

    /**
     * While a video plays, a second request never reaches the SDK. With ASDKConfig disabled, no
     * dialog is even created.
     */
    @Test
    public void rewardIsSkippedWhileAVideoPlaysAndDialogStaysHiddenWhenSdkRefuses() {
        AdManager.mIsStartedVideo = true;
        AdManager.ShowRewardVideo("reward");
        assertEquals(0, count("AdsManager", "showRewardVideo"));
        AdManager.mIsStartedVideo = false;
        ASDKConfig.setEnable(false);
        AdManager.ShowRewardVideo("reward");
        assertEquals(null, AdManager.mProgressDialog);
    }

    /**
     * The null callback keeps the earlier one, so both requests report to it and the list ends
     * with two trues.
     */
    @Test
    public void coinVideoCallsBackTrueAtPlayEndAndNullKeepsThePreviousCallback() {
        List<Boolean> results = new ArrayList<>();
        IActionCallBack callBack = results::add;
        AdManager.ShowRewardVideo(callBack);
        AdManager.ShowRewardVideo((IActionCallBack) null);
        assertSame(callBack, AdManager.mCallBack);
        idle(AD_TIME_MS);
        assertEquals(List.of(true, true), results);
        assertTrue(unity.contains("onAdCompleted()"));
    }

    /**
     * Each onError adds the failing platform to mExPlatform and retries on the next platform, csj
     * then gdt then topon. Topon's error ends the chain, clears the list and shows a toast instead
     * of retrying, and no click reaches Unity.
     */
    @Test
    public void failedPlatformsAreExcludedUntilToponEndsTheChainWithAToast() {
        AdManager.ShowRewardVideo("reward");
        AdManager.mRewardVideoCallBack.onError("csj", "no fill");
        assertEquals(List.of("csj"), AdManager.mExPlatform);
        AdManager.mRewardVideoCallBack.onError("gdt", "no fill");
        assertEquals(List.of("csj", "gdt"), AdManager.mExPlatform);
        // Four AdsManager lines are logged before the test body runs, so the three retries are
        // entries 4 to 6.
        assertEquals(List.of("showRewardVideo YOUR_REWARD_PLACEMENT_ID on csj", "showRewardVideo YOUR_REWARD_PLACEMENT_ID on gdt",
                "showRewardVideo YOUR_REWARD_PLACEMENT_ID on topon"), logs("AdsManager").subList(4, 7));
        AdManager.mRewardVideoCallBack.onError("topon", "no fill");
        assertTrue(AdManager.mExPlatform.isEmpty());
        assertEquals(3, count("AdsManager", "showRewardVideo"));
        assertEquals("奖励正在休息中，待会再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(UnityPlayer.TAG, "AdClicked"));
    }

    /**
     * After StoreInfo.SetAdEnable, the reward is granted at once without any show call, and none
     * of the splash paths logs a line containing show, even after an ad's full time.
     */
    @Test
    public void adsOffGivesTheRewardAtOnceAndSkipsSplashes() {
        StoreInfo.SetAdEnable();
        AdManager.ShowRewardVideo("reward");
        assertEquals(List.of("onAdRewarded(Reward, 1.0)", "onAdCompleted()"), unity);
        AdManager.ShowSplash();
        AdManager.ShowPreSplash();
        activity.ShowSplash();
        idle(AD_TIME_MS);
        assertEquals(0, count("AdsManager", "show"));
    }

    /**
     * Clicks reach ADManager.AdClicked with the current ad name field, and closes reach
     * IronSourceEvents. The interaction ad's click sends no UnitySendMessage.
     */
    @Test
    public void closeAndClickOfEachAdTypeReachUnity() {
        AdManager.InterVideoAdName = "interstitialvideo";
        AdManager.mInteractionVideoCallBack.OnClick("x", 1);
        AdManager.mInteractionVideoCallBack.OnClose("x", 1);
        AdManager.RewardAdName = "reward";
        AdManager.mRewardVideoCallBack.onClick("x", 1);
        AdManager.mRewardVideoCallBack.onClose("x", 1);
        AdManager.mInteractionAdCallBack.OnClick("x", 1);
        assertEquals(List.of("UnitySendMessage(ADManager, AdClicked, interstitialvideo)",
                UNITY_CLOSED + "onInterstitialAdClosed, )", "UnitySendMessage(ADManager, AdClicked, reward)",
                UNITY_CLOSED + "onRewardedVideoAdClosed, )"), logs(UnityPlayer.TAG).stream()
                .filter(m -> m.startsWith("UnitySendMessage")).collect(Collectors.toList()));
    }

    /**
     * The second call is skipped while the first ad is showing. Once the ad is closed, a last show
     * 300 getCurTime units ago is still too recent, while 301 is enough. Even then, a playing
     * video blocks the show until mIsStartedVideo is cleared.
     */
    @Test
    public void interstitialShowsThenWaitsOutItsCooldownAndSkipsWhileAnAdShows() {
        AdManager.ShowInteractionAd();
        idle(0);
        assertTrue(AdManager.mIsStartedInteractionAD);
        assertTrue(logs("MobclickAgent").contains("onEvent inter_ad_page_show"));
        AdManager.ShowInteractionAd();
        idle(AD_TIME_MS);
        assertFalse(AdManager.mIsStartedInteractionAD);
        AdManager.nInteractionLastTime = AdManager.getCurTime() - 300;
        AdManager.ShowInteractionAd();
        assertEquals(1, count("AdsManager", "showInteractionAd"));
        AdManager.nInteractionLastTime = AdManager.getCurTime() - 301;
        AdManager.mIsStartedVideo = true;
        AdManager.ShowInteractionAd();
        assertEquals(1, count("AdsManager", "showInteractionAd"));
        AdManager.mIsStartedVideo = false;
        AdManager.ShowInteractionAd();
        assertEquals(2, count("AdsManager", "showInteractionAd"));
    }

    @Test
    public void interstitialVideoShowsAndItsCloseReachesUnity() {
        AdManager.ShowInteractionVideoAd("interstitialvideo");
        idle(0);
        assertTrue(AdManager.mIsStartedVideo);
        assertTrue(logs("MobclickAgent").contains("onEvent inter_video_ad_page_show"));
        AdManager.ShowInteractionVideoAd("interstitialvideo");
        idle(AD_TIME_MS);
        assertEquals(1, count("AdsManager", "showInteractionVideoAd"));
        assertEquals(1, count(UnityPlayer.TAG, UNITY_CLOSED + "onInterstitialAdClosed, )"));
        AdManager.LoadInteractionVideoAd();
        assertEquals(1, count("AdsManager", "showInteractionVideoAd reInit=true"));
    }

    /**
     * Four requests that are never closed log reInit false, false, true and true, and they leave
     * nCurInterVideoShowFail at 1. Running the posted work on idle(0) then brings the counter to
     * 0.
     */
    @Test
    public void unclosedInterstitialVideoRequestsAskForReInitAtTheLimitThenCountFromOne() {
        for (int i = 0; i < 4; i++) {
            AdManager.ShowInteractionVideoAd("interstitialvideo");
        }
        assertEquals(List.of("showInteractionVideoAd reInit=false", "showInteractionVideoAd reInit=false",
                "showInteractionVideoAd reInit=true", "showInteractionVideoAd reInit=true"),
                logs("AdsManager").subList(4, 8));
        assertEquals(1, AdManager.nCurInterVideoShowFail);
        idle(0);
        assertEquals(0, AdManager.nCurInterVideoShowFail);
    }

    /**
     * activity.ShowSplash posts its hot splash 500 ms later. At 499 ms only the two direct calls
     * have logged, and one more millisecond adds the second hot_splash line.
     */
    @Test
    public void splashesShowAndMainActivityRunsTheHotSplashHalfASecondLater() {
        AdManager.ShowSplash();
        AdManager.ShowPreSplash();
        activity.ShowSplash();
        idle(499);
        assertEquals(List.of("showSplash splash", "showPreSplash hot_splash"), logs("AdsManager").subList(4, 6));
        idle(1);
        assertEquals(2, count("AdsManager", "showPreSplash hot_splash"));
    }
}
