/*
 * Shows a non-cancelable privacy dialog and blocks the caller until a result is set. showDialog
 * spins a nested Looper.loop(); endDialog dismisses the dialog, stores the result and posts a
 * message whose handler throws, unwinding that loop so showDialog can return the stored value.
 */
package com.ss.fire.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvatia.wdyy.wdwm.ff.R;

public class PrivacyDialog extends Dialog {

    public static String APP_PRIVACY = "app_privacy";
    public static String APP_VERSION_CODE = "app_version_code";

    public static boolean isCheckPrivacy;
    public static long versionCode;
    public static long currentVersionCode;

    public Context mContext = null;

    public int dialogResult;

    // 自定义Handler
    public Handler mHandler = null;

    public PrivacyDialog(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacy);

        mContext = context;

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Only usable after showDialog, which creates mHandler; the result is stored before the
     * message is sent so it is already set when the nested loop exits.
     */
    public void endDialog(int result) {
        // 关闭dialog
        dismiss();

        //设置dialog消息
        setDialogResult(result);

        // 弹窗消失，导致阻塞解除
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    public void setDialogResult(int result) {
        dialogResult = result;
    }

    public int showDialog() {

        // The Handler binds to the calling thread's looper, and throwing from handleMessage is the
        // only exit from the loop started below.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 手动的打断异常
                throw new RuntimeException();
            }
        };
        super.show();
        try{
            Looper.getMainLooper();
            // Keeps dispatching the thread's events, including the dialog's own input, until the
            // handler's RuntimeException ends it and is caught here.
            Looper.loop();
        } catch(RuntimeException e){}
        return dialogResult;
    }


}
