/*
 * Hosts the Unity player as the app's main screen and links it to ad, payment, analytics and
 * download helpers. onCreate builds a fresh player and stores this instance in the static activity
 * field for GetInstance. It then sets up the SDKs, registers three repeating AutoTask jobs and
 * preloads several ad kinds; one second later init registers the ad callback. Ad events then pass
 * from AdManager through that callback into AdResultCallUnity, AdClickedCallUnity and AdClosed.
 * These either send Unity messages or call the listener that Unity registered through
 * setUnityVideoAdListener. Lifecycle and input events are forwarded to the player, and key events
 * are gated by keyEnabled.
 */
package com.talretix.unitybridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import b.b.a.c_2;

import com.google.extra.GameHelper;
import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.google.unity.ads.UnityRewardedAdCallback;
import com.pelvatia.wdyy.wdwm.ff.p.GamePay;
import com.ss.ASDKConfig;
import com.ss.fire.AutoTask;
import com.ss.fire.Interface.IADCallBack;
import com.ss.fire.ad.AdManager;
import com.ss.fire.utils.DownloadUtils;
import com.ss.fire.utils.StoreInfo;
import com.ss.fire.utils.UMengEvent;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.AdsManager;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity {
    public final static String TAG = "MainActivity.Unity";
    /**
     * When false, onKeyDown and onKeyUp return false without passing the key to Unity;
     * setKeyEnable sets it back to true, and nothing in this class sets it to false.
     */
    public boolean keyEnabled = true;



    /**
     * Static, so it outlives a single activity instance; onCreate quits any player left by an
     * earlier instance before creating a new one.
     */
    public static UnityPlayer mUnityPlayer;
    public Button mAdbtn;
    /**
     * Assigned in onCreate and returned by GetInstance; applicationExit finishes the activity
     * through it.
     */
    public static MainActivity activity;
    public static String AdName = "defult";
    public long nRewardLastTime = 0;
    public long nRewardCD = 120;//激励广告冷却时间

    public long nVideoAdLastTime = 0;
    public long nVideoAdCD = 120;//视频广告冷却时间


    public String cur_channel = "";
    /**
     * Cleared by the first onActivityResult with request code 100, so the log in that branch runs
     * at most once per instance.
     */
    public boolean bFirstSplash = true;


    public UnityRewardedAdCallback mUnityCallBack = null;
    /**
     * onChannelRewarded reports finished rewarded ads to this listener; while it is null, a
     * completed reward reaches Unity by no other path here.
     */
    public UnityRewardBasedVideoAdListener mAdListener = null;

    // Message 210 leaves the app; on vivo the task is moved to the back instead of finishing
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 210) {
                if (Build.BRAND.equalsIgnoreCase("vivo")) {
                    moveTaskToBack(false);
                } else if (!isFinishing()) {
                    // The isFinishing check means a second message 210 that arrives after
                    // finishing has begun does nothing.
                    finish();
                }
            }
        }
    };

    /**
     * Returns null until the first onCreate has run.
     */
    public static  MainActivity GetInstance() {
        return  activity;
    }

    public void setUnityCallBack(UnityRewardedAdCallback cb) {
        Utils.i("setUnityCallBack");
        mUnityCallBack = cb;
    }

    public void setUnityVideoAdListener(UnityRewardBasedVideoAdListener listener) {
        Utils.i("setUnityVideoAdListener");
        mAdListener = listener;
    }

    /**
     * INVISIBLE hides the button but keeps its space in the layout; nothing happens if
     * AddPayButton has not created it yet.
     */
    public void RemoveAdButton()
    {
        if(mAdbtn != null) {
           mAdbtn.setVisibility(View.INVISIBLE);
        }

    }
    private void AdClickedCallUnity(String adType) {
        Utils.i("AdClickedCallUnity(" + adType + ")");
        // Sends the ad type string to the Unity object "ADManager", method "AdClicked".
        UnityPlayer.UnitySendMessage("ADManager", "AdClicked", adType);
    }

    /**
     * Only a successful "reward" result has an effect, which is a call to onChannelRewarded; for
     * example (false, "reward") or (true, "interstitialvideo") are only logged.
     */
    public void AdResultCallUnity(boolean bResult, String adType) {
        Utils.i("AdResultCallUnity(" + bResult + "," + adType +")");
        switch (adType) {
            case "reward":
                if(bResult) //播放完成
                {
                    onChannelRewarded(bResult);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the ad type to a close callback on the Unity object "IronSourceEvents": "reward" gives
     * onRewardedVideoAdClosed and "interstitialvideo" gives onInterstitialAdClosed; any other type
     * leaves method empty, so no message is sent.
     */
    private void AdClosed(String adType) {
        Utils.i("MainActivity.AdClosed(" + adType + ")");
        String method= "";
        switch (adType) {
            case "reward":
                method= "onRewardedVideoAdClosed";
                break;
            case "interstitialvideo":
                method= "onInterstitialAdClosed";
                break;
        }

        if(!TextUtils.isEmpty(method)) {
            UnityPlayer.UnitySendMessage("IronSourceEvents", method, "");
        }
    }

    public void ShowSplash () {
        Utils.i("展示开屏");
        // The 500 ms delay is posted through the player view, so mUnityPlayer must already have
        // been created by onCreate.
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.ShowPreSplash();
            }
        },500);
    }

    public void AddPayButton() {
        // Creating and adding a view must happen on the UI thread, so the work is posted there and
        // the method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GamePay.Init(MainActivity.this, new GamePay.IPayResult() {
                    @Override
                    public void OnPayResult(int result, String msg) {
                        Utils.i("OnPayResult(" + result + "," + msg + ")");
                        // Result 0 is treated as success: StoreInfo.SetAdEnable is called and the
                        // button is hidden on the UI thread; any other code is only logged.
                        if (result == 0) {
                            StoreInfo.SetAdEnable();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RemoveAdButton();
                                }
                            });
                        }
                    }
                });
                mAdbtn = new Button(MainActivity.this);
                mAdbtn.setText("去广告");
                mAdbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GamePay.get_goods_info();
                    }
                });
                // Placed over the player at its natural size in the top right corner; each call
                // adds another button and replaces the reference in mAdbtn.
                addContentView(mAdbtn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
        });
    }

    public void applicationExit() {
        Utils.i("applicationExit");
        // finish only schedules teardown, and System.exit ends the process right after, so later
        // callbacks such as onDestroy are not reached.
        activity.finish();
        System.exit(0);
    }

    public void exposure (String name ,String payload) {
        // Records a custom analytics event, with the payload string as its value.
        MobclickAgent.onEvent(this, name, payload);
    }
    public boolean mIsDownload = false;
    public void  downloadApp(final String url) {
        Utils.i("downloadApp(" + url + ")");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task is given the application context rather than the activity, and "s" is
                // passed as is.
                DownloadUtils.GetInstance().AddDownLoadTask(getApplicationContext(),url,"s");
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Because the field is static, a relaunched activity can find the previous instance's
        // player; that player is quit before a new one is made, so only one player is bound to the
        // current activity.
        if (this.mUnityPlayer == null) {
            Log.i("DG_UnityPlayerActivity", "mUnityPlayer == null");
            this.mUnityPlayer = new UnityPlayer(this);
        } else {
            Log.i("DG_UnityPlayerActivity", "mUnityPlayer.quit()");
            this.mUnityPlayer.quit();
            this.mUnityPlayer = new UnityPlayer(this);
        }
        setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();
        super.onCreate(bundle);
        // From here on, GetInstance returns this instance.
        activity=this;
        Utils.i("MainActivity onCreate");
        c_2.a(this);


        // init runs one second later through the player's handler, so the ad callback it registers
        // is not in place during that first second.
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        },1000);


        // Sets up the SDKs in this order: utils, ads, game helper, analytics. When
        // StoreInfo.IsAdEnable returns false, ASDKConfig and its foreground notification are then
        // disabled.
        Utils.Init(MainActivity.this);
        AdManager.Init(MainActivity.this);
        GameHelper.getInstance().init(MainActivity.this);
        UMengEvent.SdkInit();

        if(StoreInfo.IsAdEnable() == false)
        {
            ASDKConfig.setEnable(false);
            ASDKConfig.SetForegroundNotifyDisable(true);
        }


        AutoTask.TaskInfo info = new AutoTask.TaskInfo();
        // All three tasks use repeat -1; max_interval and delta are set only on this one, and its
        // initial AddTask argument equals its 150 s interval.
        info.interval = 150*1000;
        info.repeat = -1;
        info.max_interval = 150*1000;
        info.delta = 0;
        info.taskName = "aprv";
        AutoTask.AddTask(info,info.interval);

        AutoTask.TaskInfo info2 = new AutoTask.TaskInfo();
        info2.interval = 10*1000;
        info2.repeat = -1;
        info2.taskName = "asb";
        // Here the value passed to AddTask (30 s) differs from the task's 10 s interval, unlike
        // the other two tasks.
        AutoTask.AddTask(info2,30*1000);

        AutoTask.TaskInfo info3 = new AutoTask.TaskInfo();
        info3.interval = 1*60*1000;
        info3.repeat = -1;
        info3.taskName = "aains";
        AutoTask.AddTask(info3,info3.interval);

        // Starts the scheduler only after all three tasks have been added.
        AutoTask.StartTask(MainActivity.this);


        // Preloads run at the end of onCreate and do not wait for the delayed init.
        AdsManager.GetInstance().preloadSplashAd("hot_splash",MainActivity.this);
        AdsManager.GetInstance().preloadVideoAd(MainActivity.this,0,0);
        AdsManager.GetInstance().preLoadInteraction("interaction_sdk",MainActivity.this);
        AdsManager.GetInstance().preloadNativeAd("native_sdk",MainActivity.this,100,0);
    }


    private void AlertDialog(final String message) {
    }
    public void  setKeyEnable() {
        this.keyEnabled=true;
    }
    @Override
    public void onNewIntent(Intent intent)
    {
        // setIntent makes getIntent return the newest intent; the player receives it only if it
        // exists.
        setIntent(intent);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.newIntent(intent);
        }
        Log.i("DG_UnityPlayerActivity","onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.i("onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
        // Only request code 100 is handled, and only the first time; other results are just
        // logged.
        if(requestCode == 100) {
        if(bFirstSplash) {
            bFirstSplash = false;
            Utils.i("开屏完成 执行其他预加载");
            }
        }


    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press only logs and the activity stays open.
        Utils.i("onBackPressed");
    }

    // ACTION_MULTIPLE key events are injected straight into Unity.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // When keys are disabled, false is returned without injecting the event, so the system's
        // default handling applies.
        if(this.keyEnabled == false)
        {
            return false;
        }
        // The event goes to Unity and is also passed to super, so both receive it.
        this.mUnityPlayer.injectEvent(event);
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(this.keyEnabled == false)
        {
            return false;
        }
        this.mUnityPlayer.injectEvent(event);
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch goes straight to the player, and its return value tells Android whether the
        // event was consumed.
        return this.mUnityPlayer.injectEvent(event);
    }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return this.mUnityPlayer.injectEvent(event);
    }
    @Override public void onDestroy ()
    {

        super.onDestroy();

    }
    @Override
    public void onRestart()
    {
        super.onRestart();
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The analytics session is paused together with the player; onResume mirrors both steps.
        MobclickAgent.onPause(this);
        if(mUnityPlayer != null) {
            this.mUnityPlayer.pause();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        if(mUnityPlayer != null) {
            this.mUnityPlayer.resume();
        }
    }
    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }
    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is passed on as low memory; other trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            this.mUnityPlayer.lowMemory();
        }
    }
    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }
    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Registers a single callback with AdManager: open results go to AdResultCallUnity with the
     * same success flag, clicks go to AdClickedCallUnity, closes go to AdClosed, and errors are
     * dropped.
     */
    public void init(){
        AdManager.SetAdCallBack(new IADCallBack() {
            @Override
            public void onOpenResult(boolean bSucc, String adType) {
                if(bSucc) {
                    AdResultCallUnity(true, adType);
                }else{
                    AdResultCallUnity(false, adType);
                }
            }

            @Override
            public void onError(String adType) {
            }

            @Override
            public void onClicked(String adType) {
                 AdClickedCallUnity(adType);
            }

            @Override
            public void onClose(String adType) {
                AdClosed(adType);
            }
        });


    }

    /**
     * bSucc is not read. When a listener is set, it receives a reward named "Reward" with amount
     * 1.0, followed by completion, in that order.
     */
    public void onChannelRewarded(boolean bSucc) {
        if(mAdListener !=null) {
            mAdListener.onAdRewarded("Reward", 1.0f);
            mAdListener.onAdCompleted();
        }
    }
}
