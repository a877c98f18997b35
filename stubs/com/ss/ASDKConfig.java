package com.ss;

/**
 * Stand-in for the ad SDK's global switches (the SDK is not part of this project).
 */
public class ASDKConfig {
    private static boolean mEnable = true;
    private static boolean mForegroundNotifyDisable = false;

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static boolean isEnable() {
        return mEnable;
    }

    public static void SetForegroundNotifyDisable(boolean disable) {
        mForegroundNotifyDisable = disable;
    }
}
