/*
 * Builds the local path for a downloaded APK. The path is a download directory, created if absent,
 * plus UrlHasher.md5 of the URL and ".apk", so one URL always maps to one file name.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class ApkPathResolver {

    public static String buildApkPath(Context context, String url) {
        // A null or empty URL returns null before any directory is touched.
        if (url == null || url.isEmpty()) {
            return null;
        }

        String downloadDir = null;
        // From Android 10 on, the app-specific external Downloads directory is used, or
        // files/Download in internal storage when that is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (file != null) {
                downloadDir = file.getAbsolutePath();
            } else {
                downloadDir = context.getFilesDir().getAbsolutePath() + "/Download";
            }
        } else {
            String storageRoot = "";
            // Earlier versions use the external storage root plus /Download when storage is
            // mounted. When it is unmounted, path is empty and the internal directory is used.
            boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            String path = mounted ? Environment.getExternalStorageDirectory().getAbsolutePath() : storageRoot;
            if (AppHelper.isEmpty(path)) {
                downloadDir = context.getFilesDir().getAbsolutePath() + "/Download";
            } else {
                storageRoot = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        ? Environment.getExternalStorageDirectory().getAbsolutePath() : storageRoot;
                downloadDir = StringConcat.concat(new StringBuilder(), storageRoot, "/Download");
            }
        }

        if (!downloadDir.endsWith("/")) {
            downloadDir = downloadDir.concat("/");
        }
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = UrlHasher.md5(url);
        return new StringBuilder().append(downloadDir).append(fileName).append(".apk")
                .toString();
    }
}
