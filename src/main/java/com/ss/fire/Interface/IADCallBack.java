/*
 * Callbacks that an ad show reports through; each one is given the ad type it concerns.
 */
package com.ss.fire.Interface;

public interface IADCallBack {
    void onOpenResult(boolean bSucc, String adType);

    void onError(String adType);

    void onClicked(String adType);

    void onClose(String adType);
}
