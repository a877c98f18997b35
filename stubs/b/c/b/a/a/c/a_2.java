package b.c.b.a.a.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the Alipay helper (the Alipay SDK is not part of this project). A pay call is
 * logged and answered on the main looper PAY_TIME_MS later, as the user pays in the pay app:
 * not paid (code 6001), unless a test's own call to answerPaid(true) says paid (code 0).
 */
public class a_2 {
    public static final String TAG = "AliPay";
    private static c_2 mListener;
    public static final long PAY_TIME_MS = 1000;
    private static boolean mAnswerPaid = false;

    public static void a(c_2 listener) {
        mListener = listener;
    }

    public static void answerPaid(boolean paid) {
        mAnswerPaid = paid;
    }

    public static void a(final String orderInfo, Activity activity) {
        Log.i(TAG, "pay " + orderInfo);
        final int code = mAnswerPaid ? 0 : 6001;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mListener != null) {
                mListener.OnPay(code, JSON.parseObject(orderInfo).getString("out_trade_no"), orderInfo, "");
            }
        }, PAY_TIME_MS);
    }
}
