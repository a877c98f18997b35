/*
 * Tests DownloadUtils through MainActivity.downloadApp against Robolectric's DownloadManager
 * shadow. A URL asked for twice is enqueued once, and the test sets the request's final status and
 * sends ACTION_DOWNLOAD_COMPLETE. A successful download starts an install intent with an APK
 * content URI from the file provider, and a failed one starts nothing. In both tests no completion
 * receiver is left registered at the end.
 */
package com.ss.fire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import com.ss.fire.LaunchedApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadUtilsTest extends LaunchedApp {
    private static final String URL = "https://apps.example/game.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls downloadApp twice for one URL. The request count then equals the size of the id map,
     * which shows the repeat was not enqueued. The helper then gives that request the wanted
     * status, sends the completion broadcast and idles so the receiver runs.
     */
    private void finishDownload(String url, int status) {
        activity.downloadApp(url);
        activity.downloadApp(url);
        assertEquals("正在下载安装包...", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = DownloadUtils.GetInstance().downloadManager;
        assertEquals(DownloadUtils.GetInstance().mApkDownloadId.size(), shadowOf(manager).getRequestCount());
        shadowOf(shadowOf(manager).getRequest(DownloadUtils.GetInstance().mApkDownloadId.get(url))).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(0);
    }

    @Test
    public void aFinishedDownloadIsInstalledThroughTheFileProviderAndAgainOnARepeatedCall() {
        finishDownload(URL, DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.pelvatia.wdyy.wdwm.ff.fileprovider/download/s", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Asking again for a URL that has finished downloading starts the install at once. A
        // second finished download gives the same content URI as the first.
        activity.downloadApp(URL);
        assertEquals(install.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        finishDownload(URL + 2, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(install.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        // Each completed download started exactly one install intent, and none is left over.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }

    @Test
    public void aFailedDownloadStopsListeningWithoutBreakingLaterTasks() {
        finishDownload(URL, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app).getNextStartedActivity());
        activity.downloadApp(URL);
        finishDownload(URL + 2, DownloadManager.STATUS_FAILED);
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }
}
