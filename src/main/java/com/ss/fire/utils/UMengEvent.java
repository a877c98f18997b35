/*
 * Sends fixed-name analytics events through MobclickAgent, passing the application instance each
 * time. SmoSdkApplication.onCreate must therefore have run first, or a null context is passed.
 * SdkInit starts the agent.
 */
package com.ss.fire.utils;

import com.ss.fire.SmoSdkApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Named analytics events for the ad pages.
 */
public class UMengEvent {
    public static void SdkInit() {
        MobclickAgent.init(SmoSdkApplication.getInstance());
    }

    public static void InterAdPageShow() {
        MobclickAgent.onEvent(SmoSdkApplication.getInstance(), "inter_ad_page_show");
    }

    public static void InterVideoAdPageShow() {
        MobclickAgent.onEvent(SmoSdkApplication.getInstance(), "inter_video_ad_page_show");
    }

    public static void RewardAdPageShow() {
        MobclickAgent.onEvent(SmoSdkApplication.getInstance(), "reward_ad_page_show");
    }
}
