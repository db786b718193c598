/*
 * Names a file after its URL. The name is UrlHasher.md5 of the URL plus the lowercased extension
 * of the last path segment, when it has one.
 */
package com.velmera.adx.hotfix;

import android.text.TextUtils;

import java.util.Locale;

public final class FileNameUtils {

    public static String buildFileName(String url) {
        String suffix = "";
        if (!TextUtils.isEmpty(url)) {
            int queryIndex = url.indexOf('?');
            int hashIndex = url.indexOf('#');
            int endIndex = url.length();
            if (queryIndex >= 0) endIndex = queryIndex;
            // Query and fragment are cut at whichever of ? or # comes first.
            if (hashIndex >= 0 && hashIndex < endIndex) endIndex = hashIndex;

            String path = url.substring(0, endIndex);
            int dotIndex = path.lastIndexOf('.');
            int slashIndex = path.lastIndexOf('/');
            // The dot must lie in the last segment and not end it. "/v1.2/file" gives no suffix,
            // "/a/Clip.MP4?t=1" gives "mp4", and "x.jpeg2" is too long.
            if (dotIndex != -1 && dotIndex > slashIndex && dotIndex != path.length() - 1) {
                String ext = path.substring(dotIndex + 1);
                if (ext.length() <= 4 && ext.matches("[A-Za-z0-9]+")) {
                    suffix = ext.toLowerCase(Locale.US);
                }
            }
        }

        String base = UrlHasher.md5(url);
        // When the hash is empty, the URL's hashCode is used instead, or 0 for null.
        if (TextUtils.isEmpty(base)) {
            base = String.valueOf(url == null ? 0 : url.hashCode());
        }
        if (!TextUtils.isEmpty(suffix)) {
            return base + "." + suffix;
        }
        return base;
    }
}
