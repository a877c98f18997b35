/*
 * Tests Utils under Robolectric: the channel id, which is "official" unless the APK file carries a
 * zip comment; the permission check; running work on the main thread either at once or by posting;
 * and logging gated by the static DEBUG_ENABLE switch.
 */
package com.ss.fire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelComesFromTheManifestUnlessTheApkCarriesOne() throws Exception {
        // No APK with a comment exists yet, so the channel is "official".
        assertEquals("official", Utils.getChannelId(app));
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // An empty archive is enough, because only the zip comment of the file at sourceDir is
            // read for the channel.
            zip.setComment("toutiao_01");
        }
        // Pointing sourceDir at the temp file makes it the app's APK; the second lookup must read
        // it again, since a cached first answer would fail the assertion.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("toutiao_01", Utils.getChannelId(app));
    }

    @Test
    public void permissionIsDeniedUntilGranted() {
        // Robolectric grants no runtime permission by default, so CAMERA starts denied.
        assertEquals(PackageManager.PERMISSION_DENIED, Utils.CheckSelfPermission(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, Utils.CheckSelfPermission(app, Manifest.permission.CAMERA));
    }

    @Test
    public void uiWorkRunsAtOnceOnTheMainThreadAndIsPostedFromOthers() throws Exception {
        List<String> ran = new ArrayList<>();
        // The test runs on the main thread, so this task runs immediately.
        Utils.runOnUiThread(() -> ran.add("main"));
        // From another thread the task is only posted to the main looper, which does not run it
        // until the test idles that looper.
        Thread other = new Thread(() -> Utils.runOnUiThread(() -> ran.add("posted")));
        other.start();
        other.join();
        // Passing true forces a post even on the main thread, so "forced" also waits.
        Utils.runOnUiThread(true, () -> ran.add("forced"));
        assertEquals(List.of("main"), ran);
        // Idling runs the posted tasks in posting order, giving main, posted, forced.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("main", "posted", "forced"), ran);
    }

    @Test
    public void logsOnlyWhenDebugIsEnabled() {
        // DEBUG_ENABLE is static and shared by all tests, so it is set back to false afterwards;
        // while it is off, i must log nothing.
        Utils.i("hidden");
        Utils.DEBUG_ENABLE = true;
        Utils.e("shown");
        Utils.DEBUG_ENABLE = false;
        // Exactly one entry under uTag, and that entry being "shown", proves both the suppression
        // and the output.
        assertEquals(1, ShadowLog.getLogsForTag(Utils.uTag).size());
        assertTrue(ShadowLog.getLogsForTag(Utils.uTag).get(0).msg.equals("shown"));
    }
}
