package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/** The SHA-1 of the host app's signing certificate. */
public final class AppSignatureHelper {

    private AppSignatureHelper() {
    }

    /** Upper-case hex bytes joined by ':', e.g. "AB:01:..."; "" when the app has no signature. */
    @SuppressWarnings("deprecation")
    public static String getSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed when there are several.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                // %02X formats a negative byte unsigned, so -1 prints as FF; every byte gives two
                // digits.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure is logged as a warning and gives "", the same as no signature.
            AdLogger.logWarning("getSha1 error", e);
            return "";
        }
    }
}
