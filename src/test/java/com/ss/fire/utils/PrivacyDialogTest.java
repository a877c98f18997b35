/*
 * Checks that PrivacyDialog.showDialog blocks its thread until endDialog is called, returns the
 * value given to endDialog, and leaves the dialog no longer showing.
 */
package com.ss.fire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    @Test
    public void showDialogBlocksUntilEndDialogAndReturnsItsResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays carry the result and the dialog out of the lambda, which may only
        // capture effectively final locals; -1 means no result arrived.
        int[] result = {-1};
        PrivacyDialog[] dialog = new PrivacyDialog[1];
        Thread thread = new Thread(() -> {
            Looper.prepare();
            dialog[0] = new PrivacyDialog(activity);
            // endDialog(2) is posted to this thread's own looper before showDialog starts, so the
            // test passes only if showDialog keeps that looper running while it waits.
            new Handler(Looper.myLooper()).post(() -> dialog[0].endDialog(2));
            result[0] = dialog[0].showDialog();
        });
        thread.start();
        // The join waits at most ten seconds, so a showDialog that never returns fails the
        // assertion with -1 instead of hanging the run.
        thread.join(10_000);
        assertEquals(2, result[0]);
        assertFalse(dialog[0].isShowing());
    }
}
