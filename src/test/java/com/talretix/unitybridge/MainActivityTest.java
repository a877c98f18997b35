/*
 * Tests MainActivity using the launched activity, its controller and the looper and log helpers
 * inherited from LaunchedApp. Start-up is checked through singletons and log lines: the activity
 * is registered with MainActivity, Utils and AdManager, the Unity player sits in the content view
 * and is resumed, ads are preloaded, analytics start and the ad SDK is on, and the ad callback is
 * registered one second later. The other tests cover the stored no-ad flag, lifecycle and input
 * forwarding to the player, the back key, message 210 and exposure events.
 */
package com.talretix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ss.ASDKConfig;
import com.ss.fire.LaunchedApp;
import com.ss.fire.ad.AdManager;
import com.ss.fire.utils.StoreInfo;
import com.ss.fire.utils.Utils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends LaunchedApp {
    @Test
    public void startPutsPlayerOnScreenRegistersAdCallbackAfterOneSecondAndPreloads() {
        assertSame(activity, MainActivity.GetInstance());
        assertSame(activity, Utils.getUnityActivity());
        assertSame(activity, AdManager.mContext);
        assertSame(activity.findViewById(android.R.id.content), MainActivity.mUnityPlayer.getParent());
        assertTrue(logs(UnityPlayer.TAG).contains("resume"));
        // Each preload must be logged, three of them with their placement names: hot_splash,
        // interaction_sdk and native_sdk.
        assertTrue(logs("AdsManager").containsAll(java.util.List.of("preloadSplashAd hot_splash", "preloadVideoAd",
                "preLoadInteraction interaction_sdk", "preloadNativeAd native_sdk")));
        assertTrue(logs("MobclickAgent").contains("init com.pelvatia.wdyy.wdwm.ff"));
        assertTrue(ASDKConfig.isEnable());

        // mADCallBack is static, so it is cleared and a second activity is launched to watch the
        // delayed registration from the start.
        AdManager.mADCallBack = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The callback must still be unset after idle(999) and set after one more idle(1), which
        // pins the delay at exactly one second.
        idle(999);
        assertNull(AdManager.mADCallBack);
        idle(1);
        assertTrue(AdManager.mADCallBack != null);
    }

    @Test
    public void storedNoAdFlagTurnsTheAdSdkOff() {
        // SetAdEnable stores the no-ad flag; the relaunched activity must read it and turn the ad
        // SDK off.
        StoreInfo.SetAdEnable();
        relaunch();
        assertFalse(ASDKConfig.isEnable());
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        controller.pause().resume();
        activity.onWindowFocusChanged(false);
        activity.onLowMemory();
        // A RUNNING_CRITICAL trim reaches the player as a second lowMemory, so lowMemory appears
        // twice in the expected sequence.
        activity.onTrimMemory(MainActivity.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onConfigurationChanged(new Configuration());
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // With keyEnabled false, onKeyUp returns false and sends nothing, so injectEvent is logged
        // twice: once for the key down and once for the touch.
        activity.keyEnabled = false;
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(String.join(",", logs(UnityPlayer.TAG)).contains(
                "pause,resume,windowFocusChanged(false),lowMemory,lowMemory,configurationChanged,injectEvent"));
        assertEquals(2, count(UnityPlayer.TAG, "injectEvent"));
    }

    @Test
    public void backDoesNothingAndMessage210Leaves() {
        // Back is swallowed, so the activity does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Message 210 on mHandler finishes the activity once the main looper runs it.
        activity.mHandler.sendEmptyMessage(210);
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exposureIsSentAsAnAnalyticsEvent() {
        // exposure passes the event id and the JSON label through to the analytics onEvent.
        activity.exposure("shop_banner", "{\"id\":3}");
        assertTrue(logs("MobclickAgent").contains("onEvent shop_banner {\"id\":3}"));
    }
}
