package com.velmera.adx.hotfix;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reads the Wi-Fi MAC address.
 */
public final class MacAddressUtils {

    /**
     * Hardware address of wlan0 as "aa:bb:cc:dd:ee:ff"; "" when there is no such interface, it has
     * no address, or the lookup fails.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 counts, matched ignoring case.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // The first wlan0 decides: with no address the result is "".
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02x writes each byte as two lowercase unsigned digits, e.g. 0x0A gives "0a"
                    // and 0xF0 gives "f0"; colons go only between bytes.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Throwable t) {
            // Any Throwable is logged, and the method falls through to "".
            AdLogger.logError(t);
        }
        return "";
    }
}
