/*
 * Queues ad tasks and then runs them on the main looper. AddTask appends a task and its first
 * delay to two parallel lists, which must stay the same length because StartTask pairs them by
 * index. StartTask hands each entry to schedule and then empties both lists, so a task queued
 * later waits for the next StartTask. schedule posts a runnable that runs the task by name and
 * posts itself again after the task's interval.
 */
package com.ss.fire;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ss.fire.ad.AdManager;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.AdsManager;

import java.util.ArrayList;

/**
 * Timed ad tasks run on the main looper: each queued task first runs after its own delay, then
 * every interval, repeat times in all (-1 for ever).
 */
public class AutoTask {
    /**
     * Only interval, repeat and taskName are read by this class; the other fields are carried but
     * unused here.
     */
    public static class TaskInfo {
        public long interval;
        public int repeat;
        public long max_interval;
        public long delta;
        public String taskName;
    }

    public static final Handler mHandler = new Handler(Looper.getMainLooper());
    public static ArrayList<TaskInfo> mTasks = new ArrayList<TaskInfo>();
    public static ArrayList<Long> mFirstDelays = new ArrayList<Long>();

    public static void AddTask(TaskInfo info, long firstDelay) {
        mTasks.add(info);
        mFirstDelays.add(firstDelay);
    }

    public static void StartTask(final Activity activity) {
        for (int i = 0; i < mTasks.size(); i++) {
            schedule(activity, mTasks.get(i), mFirstDelays.get(i), mTasks.get(i).repeat);
        }
        mTasks.clear();
        mFirstDelays.clear();
    }

    /**
     * left counts the runs still owed. Zero ends the chain, and a negative value is passed on
     * unchanged, so the task never stops. For repeat 2, interval 1000 and first delay 0, runs
     * happen at 0 and 1000 ms; left then reaches 0 and nothing more is posted.
     */
    private static void schedule(final Activity activity, final TaskInfo info, long delay, final int left) {
        if (left == 0) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RunTask(activity, info.taskName);
                schedule(activity, info, info.interval, left < 0 ? left : left - 1);
            }
        }, delay);
    }

    public static void RunTask(Activity activity, String taskName) {
        Utils.i("AutoTask " + taskName);
        switch (taskName) {
            case "aprv":
                AdsManager.GetInstance().preloadVideoAd(activity, 0, 0);
                break;
            case "aains":
                AdManager.ShowInteractionAd();
                break;
            // An unknown name does nothing beyond the log line above.
            default:
                break;
        }
    }
}
