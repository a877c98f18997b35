/*
 * Base for the app's Robolectric tests. Before each test it resets the static fields of AdManager,
 * DownloadUtils and GamePay, calls ASDKConfig.setEnable(true) and sets answerPaid(false) on both
 * a_2 and b_2. It then builds MainActivity, idles a second and installs a Unity video-ad listener
 * that records each call into unity. The static helpers drive the paused main looper, poll for
 * conditions met on other threads, build WebView requests and read captured log lines.
 */
package com.ss.fire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.pelvatia.wdyy.wdwm.ff.p.GamePay;
import com.ss.ASDKConfig;
import com.ss.fire.ad.AdManager;
import com.ss.fire.utils.DownloadUtils;
import com.talretix.unitybridge.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Launches MainActivity as Android does, after resetting the static state a previous test left. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** What the Unity game's video-ad listener received. */
    protected final List<String> unity = new ArrayList<>();

    @Before
    public void launch() {
        AdManager.mIsStartedVideo = false;
        AdManager.mIsStartedInteractionAD = false;
        AdManager.bInterVideoShow = false;
        AdManager.nInteractionLastTime = 0;
        AdManager.mExPlatform = null;
        AdManager.mCallBack = null;
        AdManager.mADCallBack = null;
        AdManager.mProgressDialog = null;
        ASDKConfig.setEnable(true);
        DownloadUtils.mInstance = null;
        GamePay.setOut_trade_no("");
        b.c.b.a.a.d.b_2.answerPaid(false);
        b.c.b.a.a.c.a_2.answerPaid(false);
        relaunch();
    }

    /**
     * Builds a fresh MainActivity without the resets that launch does first.
     */
    protected void relaunch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // This idle lets work that MainActivity posts at startup run; AutoTaskTest's times include
        // this second.
        idle(1000);
        activity.setUnityVideoAdListener(new UnityRewardBasedVideoAdListener() {
            @Override
            public void onAdRewarded(String type, float amount) {
                unity.add("onAdRewarded(" + type + ", " + amount + ")");
            }

            @Override
            public void onAdCompleted() {
                unity.add("onAdCompleted()");
            }
        });
    }

    /**
     * idleFor advances the fake clock by ms and runs every main-looper task due by then. idle(0)
     * runs only the tasks already due.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds, for answers that come from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep followed by idle(0), about five seconds, before
        // the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A web request for the given URL, as a WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        // Every method call on the proxy returns the parsed Uri, which is the value getUrl must
        // return.
        return (WebResourceRequest) Proxy.newProxyInstance(LaunchedApp.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Matches msg as a substring, so a short msg also counts longer messages. For example, a count
     * of "show" includes every show call.
     */
    public static long count(String tag, String msg) {
        return logs(tag).stream().filter(m -> m.contains(msg)).count();
    }
}
