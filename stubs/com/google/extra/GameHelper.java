package com.google.extra;

import android.app.Activity;

/**
 * Stand-in for a game helper library (not part of this project): it keeps the activity.
 */
public class GameHelper {
    private static GameHelper mInstance;
    public Activity mActivity;

    public static GameHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GameHelper();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }
}
