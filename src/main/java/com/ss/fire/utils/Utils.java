/*
 * Static helpers shared by the SDK: debug-gated logging under one tag, a holder for the Activity
 * passed to Init, main-thread dispatch, process-name and channel lookup, and a runtime-permission
 * check. showToast uses the Activity stored by Init, so Init must run first.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.bytedance.hume.readapk.HumeSDK;

import java.util.Iterator;
import java.util.List;

public class Utils {
    public static String uTag = "wj_smo";
    /**
     * False by default, which silences i, e and w; Trace logs regardless.
     */
    public static boolean DEBUG_ENABLE;

    public static Activity unityActivity;
    /**
     * Stores the Activity used by showToast and returned by getUnityActivity; it stays referenced
     * until Init is called again.
     */
    public static void Init(Activity activity)
    {
        unityActivity = activity;
    }

    public static Activity getUnityActivity() {
        return unityActivity;
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    public static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void i(String msg) {
        if (DEBUG_ENABLE) {
            Log.i(uTag, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG_ENABLE) {
            Log.e(uTag, msg);
        }
    }

    public static void w(String msg) {
        if (DEBUG_ENABLE) {
            Log.w(uTag, msg);
        }
    }

    public static void Trace(String msg){
        // Logs the message followed by the current call stack, captured from a new Throwable, at
        // debug level.
        Log.d(uTag, msg + "trace:" + Log.getStackTraceString(new Throwable()));
    }

    public static void showToast(String msg)
    {
        Toast.makeText(unityActivity, msg, Toast.LENGTH_SHORT).show();
    }
    public static long getCurTime() {
        // Whole seconds since the epoch; the milliseconds are truncated by integer division.
        return System.currentTimeMillis()/1000;
    }
    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(false, runnable);
    }
    /**
     * Runs the task inline when already on the main thread, unless forcePost asks to defer it to a
     * later turn of the main loop; from any other thread it is always posted.
     */
    public static void runOnUiThread(boolean forcePost, Runnable runnable) {
        if (forcePost || Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(runnable);
            return;
        }
        runnable.run();
    }
    /**
     * Finds this process by matching its pid among the running app processes; returns an empty
     * string for a null Context or when no entry matches.
     */
    public static String getProcessName(Context context) {
        if(context == null) return "";
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = processInfoList.iterator();
        while(i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if(info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }

        return "";
    }

    /**
     * Priority is HumeSDK channel, then the APP_CHANNEL meta-data, then "default"; for example,
     * meta-data "a" with an empty HumeSDK channel yields "a".
     */
    public static String getChannelId(Context context){
        String channelId = "default";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getString("APP_CHANNEL", channelId);
            Log.i("Utils", "APP_CHANNEL:" + channelId);
            String humeChannel = HumeSDK.getChannel(context);
            if (!TextUtils.isEmpty(humeChannel)) {
                channelId = humeChannel;
                Log.i("Utils", "HumeSDK channel:" + channelId);
            }
        } catch (Exception e){
            // Any exception, including one thrown after the meta-data was read, discards what was
            // found and returns "default".
            channelId = "default";
        }
        return channelId;
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED and logs the inputs behind the decision
     * through the debug-gated i.
     */
    public static int CheckSelfPermission(Context context, String permission) {
        int targetSdkVersion = 0;
        boolean grant = false;

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, targetSdkVersion stays 0, which selects the
            // PermissionChecker path on API 23 and later.
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Before API 23 permissions are granted at install time, so they always count as granted
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grant = true;
        } else {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    grant = true;
                }
            } else {
                // Apps targeting below API 23 are checked through PermissionChecker, which also
                // takes app-op state into account rather than the plain permission flag alone.
                if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
                    grant = true;
                }
            }
        }

        i("CheckSelfPermission:" + permission + " grant=" + String.valueOf(grant)
                + " SDK_INIT=" + String.valueOf(Build.VERSION.SDK_INT) + " targetSdkVersion" + String.valueOf(targetSdkVersion));

        if (grant) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            return PackageManager.PERMISSION_DENIED;
        }
    }

}
