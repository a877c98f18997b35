package com.bytedance.hume.readapk;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Stand-in for the channel reader SDK (not part of this project): the channel is the APK file's
 * zip comment, null when there is none or the file can't be read.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
