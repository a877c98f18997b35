/*
 * Checks AutoTask timing on Robolectric's paused main looper by counting AutoTask log lines. Debug
 * logging is switched on in each test and off again after it.
 */
package com.ss.fire;

import static org.junit.Assert.assertEquals;

import com.ss.fire.utils.Utils;

import org.junit.After;
import org.junit.Test;

public class AutoTaskTest extends LaunchedApp {
    @After
    public void quiet() {
        Utils.DEBUG_ENABLE = false;
    }

    @Test
    public void queuedTasksFirstRunAfterTheirDelayThenRepeatEveryInterval() {
        Utils.DEBUG_ENABLE = true;
        idle(28_000);
        assertEquals(0, count(Utils.uTag, "AutoTask asb"));
        idle(1_000);
        assertEquals(1, count(Utils.uTag, "AutoTask asb"));
        idle(10_000);
        assertEquals(2, count(Utils.uTag, "AutoTask asb"));
        idle(20_000);
        assertEquals(1, count(Utils.uTag, "AutoTask aains"));
        assertEquals(1, count("AdsManager", "showInteractionAd interaction"));
        idle(60_000);
        assertEquals(2, count(Utils.uTag, "AutoTask aains"));
        assertEquals(1, count("AdsManager", "showInteractionAd interaction"));
        assertEquals(1, count("AdsManager", "preloadVideoAd"));
        idle(30_000);
        assertEquals(2, count("AdsManager", "preloadVideoAd"));
        idle(150_000);
        assertEquals(3, count("AdsManager", "preloadVideoAd"));
    }

    @Test
    public void aTaskWithARepeatCountStopsAfterIt() {
        Utils.DEBUG_ENABLE = true;
        AutoTask.TaskInfo info = new AutoTask.TaskInfo();
        info.interval = 1000;
        info.repeat = 2;
        info.taskName = "once_more";
        AutoTask.AddTask(info, 0);
        AutoTask.StartTask(activity);
        idle(10_000);
        assertEquals(2, count(Utils.uTag, "AutoTask once_more"));
    }
}
