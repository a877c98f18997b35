package b.b.a;

import android.app.Activity;

/**
 * Stand-in for a packed start-up library (not part of this project): it keeps the activity.
 */
public class c_2 {
    public static Activity mActivity;

    public static void a(Activity activity) {
        mActivity = activity;
    }
}
