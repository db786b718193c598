/*
 * Derives a short name from a path or URL. It uses the last segment without its extension, or a
 * lowercase MD5 hex digest of the whole input.
 */
package com.velmera.adx.hotfix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NameUtils {

    // Returns the last path segment without its extension, or else an MD5 hex of the input.
    public static String baseNameOrHash(String src) {
        if (src == null || src.isEmpty()) {
            return "";
        }
        try {
            // With no '/', lastIndexOf gives -1, so the whole string is kept.
            String n = src.substring(src.lastIndexOf('/') + 1);
            int dot = n.lastIndexOf('.');
            // "a/video.mp4" gives "video", but "a/video" or "a/.cache" fall through to hashing.
            if (dot > 0) {
                n = n.substring(0, dot);
                return n;
            }
        } catch (Exception ignore) {
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(src.getBytes());
            byte[] digest = md.digest();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                String h = Integer.toHexString(b & 0xff);
                // Pads single-digit values so each byte gives two characters, for example 0x0a
                // gives "0a".
                if (h.length() == 1) {
                    hex.append('0');
                }
                hex.append(h);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(src.hashCode());
        }
    }
}
