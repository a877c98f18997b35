package com.talretix.unitybridge;

import com.ss.fire.LaunchedApp;
import com.ss.fire.ad.AdManager;
import com.ss.lib_ads.AdsManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/**
 * The start: launches MainActivity under Robolectric, lets its delayed init run, then does what the
 * Unity game does for one reward video and prints what Unity received.
 */
public class StartApp extends LaunchedApp {
    @Test
    public void start() {
        AdManager.ShowRewardVideo("reward");
        // Waiting AD_TIME_MS lets the stub's delayed reward, play end and close reach Unity before
        // anything is printed.
        idle(AdsManager.AD_TIME_MS);
        for (String call : unity) {
            System.out.println("Unity listener: " + call);
        }
        for (String message : logs(UnityPlayer.TAG)) {
            System.out.println("Unity player: " + message);
        }
    }
}
