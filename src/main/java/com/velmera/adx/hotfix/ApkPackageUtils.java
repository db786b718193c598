package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ApkPackageUtils {
    /**
     * Returns null for a null path. It also returns null when the archive can't be parsed or when
     * its package name is null or empty.
     */
    public static String extractPackageName(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content://")) {
            File file = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                Uri uri = Uri.parse(path);
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    AdLogger.logWarn("DownloadCache", "extractPackageNameFromContentUri: openInputStream returned null");
                    return null;
                }
                // copy the content to a temporary file so the package manager can parse it
                file = new File(context.getCacheDir(), "tmp_apk_parse.apk");
                // Every call writes to the same file name in the cache directory, so one call's
                // copy replaces the previous one.
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long size = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    // The byte count is used only in the success log line.
                    size += read;
                }
                outputStream.flush();
                // Both streams are closed before parsing so that the whole copy is on disk.
                // Closing them again in finally is quiet and does no harm.
                outputStream.close();
                inputStream.close();
                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (packageArchiveInfo != null && packageArchiveInfo.packageName != null && !packageArchiveInfo.packageName.isEmpty()) {
                    AdLogger.logAll(new Object[]{"DownloadCache", "extractPackageNameFromContentUri: " + packageArchiveInfo.packageName + " | size=" + size + " | uri=" + path});
                    return packageArchiveInfo.packageName;
                }
                AdLogger.logWarn("DownloadCache", "extractPackageNameFromContentUri: parse failed | uri=" + path);
                return null;
            } catch (Exception e) {
                AdLogger.logWarn("DownloadCache", "extractPackageNameFromContentUri error: " + e.getMessage());
                return null;
            } finally {
                // The streams are closed and the temporary copy is deleted on every path,
                // including parse failure and exceptions.
                FileUtils.closeQuietly(outputStream);
                FileUtils.closeQuietly(inputStream);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        // Paths that are not content URIs, including paths to missing files, are handed to the
        // package manager unchecked. A null PackageInfo falls through to the final null.
        try {
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (packageArchiveInfo != null && packageArchiveInfo.packageName != null && !packageArchiveInfo.packageName.isEmpty()) {
                AdLogger.logAll(new Object[]{"DownloadCache", "extractPackageName: " + packageArchiveInfo.packageName + " from " + path});
                return packageArchiveInfo.packageName;
            }
        } catch (Exception e) {
            AdLogger.logWarn("DownloadCache", ErrorFormatter.appendMessage(e, new StringBuilder("extractPackageName failed: ")));
        }
        return null;
    }

    /**
     * A null path or a missing file gives false. So does a path that doesn't end in ".apk", which
     * is rejected before any parsing.
     */
    public static boolean validateApk(Context context, String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("content://")) {
            // A content URI is reported valid without its content being read or parsed.
            AdLogger.logAll(new Object[]{"DownloadCache", "validateApk: content:// URI, skip file validation | uri=".concat(path)});
            return true;
        }
        File file = new File(path);
        if (file.exists() && path.endsWith(".apk")) {
            try {
                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
                // Only a non-null PackageInfo is needed here. Unlike extractPackageName, an empty
                // package name still counts as valid.
                if (packageArchiveInfo != null) {
                    AdLogger.logAll(new Object[]{"DownloadCache", "validateApk: valid | pkg=" + packageArchiveInfo.packageName + " | version=" + packageArchiveInfo.versionName + " | size=" + file.length()});
                    return true;
                }
                AdLogger.logWarn("DownloadCache", "validateApk: packageInfo is null | path=" + path + " | size=" + file.length());
                return false;
            } catch (Exception e) {
                AdLogger.logWarn("DownloadCache", ErrorFormatter.appendMessage(e, new StringBuilder("validateApk: exception | ")));
                return false;
            }
        }
        return false;
    }
}
