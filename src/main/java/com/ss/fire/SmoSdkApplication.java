package com.ss.fire;

import android.app.Application;

/**
 * The application; the running instance is reachable from code that has no context at hand.
 */
public class SmoSdkApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static SmoSdkApplication mInstance;

    public static SmoSdkApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
