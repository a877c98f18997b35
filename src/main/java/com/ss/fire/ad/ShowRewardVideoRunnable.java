package com.ss.fire.ad;

/**
 * Shared instance that shows a reward video under the name "reward" each time it runs.
 */
public class ShowRewardVideoRunnable implements Runnable {
    public static final ShowRewardVideoRunnable INSTANCE = new ShowRewardVideoRunnable();

    @Override
    public final void run() {
        AdManager.ShowRewardVideo("reward");
    }
}
