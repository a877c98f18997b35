package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's action callback.
 */
public interface IActionCallBack {
    void callback(boolean result);
}
