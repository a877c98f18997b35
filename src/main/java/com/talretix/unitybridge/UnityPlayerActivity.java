/*
 * Hosts a Unity player in a plain activity and offers three ways to add a banner area around it.
 * onCreate lets updateUnityCommandLineArguments rewrite the "unity" intent extra before the player
 * is built, then makes the player the content view. Lifecycle, focus, memory and input events are
 * then passed to the player. inflateBanner, setupBannerContainer and setupExpressContainer use
 * unityPlayer, so they need onCreate to have run first. The two setup helpers size the player to
 * the real display height minus 60 dp and store the inflated banner layout in bannerContainer.
 */
package com.talretix.unitybridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ss.fire.utils.Utils;
import com.unity3d.player.UnityPlayer;
import com.pelvatia.wdyy.wdwm.ff.R;

public class UnityPlayerActivity extends Activity
{
    /**
     * Overwritten by each of addBannerLayers, setupBannerContainer and setupExpressContainer, so
     * it holds the most recently built container.
     */
    public FrameLayout bannerContainer;
    public UnityPlayer unityPlayer;
    public FrameLayout rootLayout;
    public FrameLayout middleLayout;

    /**
     * Nests the banner frame in a middle frame inside a root frame, and adds the root over the
     * existing content at full size.
     */
    public void addBannerLayers() {
        rootLayout=new FrameLayout(this);
        middleLayout=new FrameLayout(this);
        RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // #00000000 is fully transparent, so these layers do not hide the player beneath them.
        middleLayout.setBackgroundColor(Color.parseColor("#00000000"));
        bannerContainer=new FrameLayout(this);
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerContainer.setBackgroundColor(Color.parseColor("#00000000"));
        middleLayout.addView(bannerContainer, blp);
        rootLayout.addView(middleLayout, ml);
        ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(rootLayout, rlp);
    }

    public void inflateBanner() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates activity_banner and attaches it directly to the player view as a child.
        inflater.inflate(R.layout.activity_banner, unityPlayer, true);
    }

    public void setupBannerContainer() {
        // 获取WindowManager服务
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 获取默认显示设备
        Display display = windowManager.getDefaultDisplay();

        // 通过DisplayMetrics获取屏幕信息
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so height is the full physical display
        // height rather than the app window's height.
        display.getRealMetrics(displayMetrics);

        // 获取分辨率
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The player is shrunk by 60 dp to leave room for the banner. At density 3.0, 60 dp is 180
        // px, so on a 2400 px screen the player gets 2220 px. The player then leaves its current
        // parent (the content view) and is placed inside the banner container.
        this.bannerContainer = (FrameLayout)  getLayoutInflater().inflate(R.layout.activity_banner, null);
        // 设置banner容器大小
        bannerContainer.setLayoutParams(new FrameLayout.LayoutParams(width, dpToPx(60)));
        // 设置结构关系
        unityPlayer.setLayoutParams (new FrameLayout.LayoutParams(width,height - dpToPx(60)));
        FrameLayout.LayoutParams ulp = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerContainer.setBackgroundColor(Color.parseColor("#00000000"));
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // the player is first removed from wherever it sits now.
        if (unityPlayer.getParent() != null) {
            ((ViewGroup) unityPlayer.getParent()).removeView(unityPlayer);
        }
        bannerContainer.addView(unityPlayer,ulp);
        // Tags the container with the description "mExpressContainer"; setupExpressContainer sets
        // the same tag.
        bannerContainer.setContentDescription("mExpressContainer");

    }

    /**
     * Unlike setupBannerContainer, this leaves the player in its parent. It puts a new empty frame
     * into the inflated layout's activity_banner_container child, colors it gray, and adds the
     * whole banner over the content.
     */
    public void setupExpressContainer() {
        // 获取WindowManager服务
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 获取默认显示设备
        Display display = windowManager.getDefaultDisplay();

        // 通过DisplayMetrics获取屏幕信息
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        // 获取分辨率
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        FrameLayout container = new FrameLayout(this);
        this.bannerContainer = (FrameLayout)  getLayoutInflater().inflate(R.layout.activity_banner, null);
        FrameLayout placeHolder = this.bannerContainer.findViewById(R.id.activity_banner_container);
        placeHolder.setBackgroundColor(getColor(R.color.bannercolorGray));
        placeHolder.addView(container);
        Utils.i("height=" + height + " dpToPx(60)=" + dpToPx(60));
        // The player leaves 60 dp of the measured display height for the banner.
        unityPlayer.setLayoutParams (new FrameLayout.LayoutParams(width,height - dpToPx(60)));
        bannerContainer.setContentDescription("mExpressContainer");

        FrameLayout.LayoutParams expect = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wrap-content size with bottom-right gravity, so the banner takes only the space its
        // content needs, in that corner.
        expect.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addContentView(bannerContainer, expect);
    }


    @Override
    public void onCreate(Bundle bundle)
    {
        // A window feature must be requested before any content view is set, which happens below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);
        // The extra is rewritten and stored back in the intent before the player is created, so
        // the player sees the updated value through getIntent.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();
    }

    /**
     * Hook for subclasses; here the argument, including null when the extra is absent, is returned
     * unchanged.
     */
    public String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override public void onNewIntent(Intent intent)
    {
        // Keep the latest intent so it can be read after launch, then hand it to the player.
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    // Quit Unity
    @Override public void onDestroy ()
    {
        // The player is destroyed before the activity's own teardown in super.onDestroy.
        unityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override public void onPause()
    {
        super.onPause();
        unityPlayer.pause();
    }

    // Resume Unity
    @Override public void onResume()
    {
        super.onResume();
        unityPlayer.resume();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded as low memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            unityPlayer.lowMemory();
        }
    }

    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    // Force injection of ACTION_MULTIPLE key events by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)     { return unityPlayer.injectEvent(event); }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)       { return unityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)            { return unityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)    { return unityPlayer.injectEvent(event); }

    /**
     * Uses the system display density rather than the activity's resources, and rounds to the
     * nearest pixel: 60 dp at density 3.0 is 180 px, and at 2.625 it is 157.5, which rounds to
     * 158.
     */
    public final int dpToPx(float dp) {
       float density = Resources.getSystem().getDisplayMetrics().density;
       return Math.round(dp * density);
    }
}
