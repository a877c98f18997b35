package b.c.b.a.a.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the WeChat pay helper (the WeChat SDK is not part of this project). A pay call is
 * logged and answered on the main looper PAY_TIME_MS later, as the user pays in the pay app:
 * not paid (code -2), unless a test's own call to answerPaid(true) says paid (code 0).
 */
public class b_2 {
    public static final String TAG = "WxPay";
    public static Activity mActivity;
    public static String mAppId;
    private static a_2 mListener;
    public static final long PAY_TIME_MS = 1000;
    private static boolean mAnswerPaid = false;

    public static void a(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
    }

    public static void a(a_2 listener) {
        mListener = listener;
    }

    public static void answerPaid(boolean paid) {
        mAnswerPaid = paid;
    }

    public static void b(final String orderInfo) {
        Log.i(TAG, "pay " + orderInfo);
        final int code = mAnswerPaid ? 0 : -2;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mListener != null) {
                mListener.OnPay(code, JSON.parseObject(orderInfo).getString("out_trade_no"), orderInfo, "");
            }
        }, PAY_TIME_MS);
    }
}
