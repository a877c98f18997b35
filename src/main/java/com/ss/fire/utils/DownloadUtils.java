/*
 * Downloads APK files through the system DownloadManager and opens the package installer when a
 * download finishes, tracking each download by its url in a process-wide singleton.
 * AddDownLoadTask is the entry point: the first call for a url stores the Context and enqueues the
 * download, while later calls query the existing download's status instead. Each enqueue registers
 * a download-complete receiver that calls checkStatus, which installs finished files and
 * unregisters receivers of finished or failed downloads. The four url-keyed maps and the lazily
 * fetched DownloadManager are the state these methods share.
 */
package com.ss.fire.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DownloadUtils {

    public static DownloadUtils mInstance;

    /**
     * All four maps are keyed by the url given to AddDownLoadTask and hold, in order, the
     * DownloadManager id, the absolute destination path, the Context used for system calls, and
     * the completion receiver; once a url has an id it is treated as already requested.
     */
    public HashMap<String, Long> mApkDownloadId = new HashMap<>();
    public HashMap<String, String> mApkDownloadFilePath = new HashMap<>();
    public HashMap<String, Context> mApkDownloadContext = new HashMap<>();
    public HashMap<String, BroadcastReceiver> mApkDownloader = new HashMap<>();

    /**
     * Fetched from the first download's Context in downloadAPK; AddDownLoadTask's repeat branch
     * and checkStatus both query it and depend on an earlier downloadAPK having set it.
     */
    public DownloadManager downloadManager;

    public static DownloadUtils GetInstance() {
        if (mInstance == null) {
            mInstance = new DownloadUtils();
        }

        return mInstance;
    }

    /**
     * Every registered receiver calls this on any download-complete broadcast, so it rechecks all
     * tracked urls rather than only the one that finished.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        for (String url : mApkDownloadId.keySet()) {
            // A finished download's receiver is removed, so it is installed only once
            if (mApkDownloadId.get(url) != null && mApkDownloader.get(url) != null) {
                // One Query object is reused, with its id filter replaced for each url before
                // querying.
                query.setFilterById(mApkDownloadId.get(url));
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            // Still in progress: the receiver stays registered so a later
                            // broadcast can check again.
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            installAPK(url);
                            // falls through: a finished download stops listening either way
                        case DownloadManager.STATUS_FAILED:
                        {
                            // The receiver is unregistered through the Context stored for the same
                            // url; remove also drops it from the map, so the guard above skips
                            // this url from then on.
                            if (mApkDownloadContext.get(url) != null) {
                                mApkDownloadContext.get(url).unregisterReceiver(mApkDownloader.remove(url));
                            }

                            break;
                        }
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Requires AddDownLoadTask to have stored a Context for the url first; without one nothing is
     * enqueued or registered.
     */
    private void downloadAPK(String url, String fileName) {
        if (mApkDownloadContext.get(url) == null) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // The file goes to the app-specific external Downloads directory, and its absolute path is
        // recorded so installAPK can locate it later.
        File file = new File(mApkDownloadContext.get(url).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        request.setDestinationUri(Uri.fromFile(file));
        mApkDownloadFilePath.put(url, file.getAbsolutePath());

        // Created only once, from whichever Context starts the first download, and reused for
        // every later url.
        if(downloadManager == null){
            downloadManager = (DownloadManager) mApkDownloadContext.get(url).getSystemService(Context.DOWNLOAD_SERVICE);
        }

        if(downloadManager != null){
            Toast toast = Toast.makeText(mApkDownloadContext.get(url), "正在下载安装包...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            // The id is stored only when a DownloadManager was obtained, so the receiver below can
            // be registered for a url that has no id.
            mApkDownloadId.put(url, downloadManager.enqueue(request));
        }


        // Each url gets its own receiver, but each one reacts to every completion broadcast and
        // hands off to checkStatus.
        mApkDownloader.put(url, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkStatus();
            }
        });

        mApkDownloadContext.get(url).registerReceiver(mApkDownloader.get(url), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns without action unless both a Context and a non-empty destination path are recorded
     * for the url, which downloadAPK sets up.
     */
    private void installAPK(String url)  {

        if (mApkDownloadContext.get(url) == null || TextUtils.isEmpty(mApkDownloadFilePath.get(url))) {
            return;
        }

        String filePath = mApkDownloadFilePath.get(url);

        setPermission(filePath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the install screen start from a Context that is not an
        // Activity, such as an application Context.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //7.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file1 = new File(filePath);
            // On API 24 and later the file is shared through a content Uri; the authority, package
            // name plus ".fileprovider", has to match a FileProvider declared for the app or
            // getUriForFile throws.
            Uri apkUri =
                    FileProvider.getUriForFile(mApkDownloadContext.get(url), mApkDownloadContext.get(url).getPackageName()+ ".fileprovider", file1);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }else {
            install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }

        mApkDownloadContext.get(url).startActivity(install);
    }

    /**
     * Runs chmod as a separate process and does not wait for it, so installAPK builds and starts
     * the install intent right away; an IOException from exec is only printed.
     */
    private void setPermission(String absolutePath) {
        String command = "chmod 777 " + absolutePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call for a url enqueues a download; any later call with the same url only inspects
     * the download already recorded for it.
     */
    public void AddDownLoadTask(Context context, String url, String fileName){
        if (mApkDownloadId.get(url) == null) {
            mApkDownloadContext.put(url, context);
            downloadAPK(url, fileName);
        }else{
            // On repeat calls the Context argument is ignored and the one stored by the first call
            // stays in use.
            long DownLoadId = mApkDownloadId.get(url);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(DownLoadId);
            Cursor cursor = downloadManager.query(query);
            if(cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // A finished download is offered for install again on each such call, even
                        // if checkStatus already installed it.
                        installAPK(url);

                        break;
                    case DownloadManager.STATUS_FAILED:
                    {
                        // The failed download's id stays in the map, so later calls for this url
                        // keep landing in this branch rather than enqueuing a fresh download.
                        if (mApkDownloadContext.get(url) != null && mApkDownloader.get(url) != null) {
                            mApkDownloadContext.get(url).unregisterReceiver(mApkDownloader.remove(url));
                        }

                        break;
                    }
                }
            }
            cursor.close();
        }
    }
}
