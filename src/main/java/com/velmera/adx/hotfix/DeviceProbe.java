package com.velmera.adx.hotfix;

import android.os.Build;

import com.velmera.adx.model.ProcFile;

import org.json.JSONObject;

/**
 * Emulator signs: build fields, qemu traces in /proc files, emulator system properties and pipes.
 */
public final class DeviceProbe {

    /** Pipes that only an emulator provides. */
    public static final String[] pipePaths = {"/dev/socket/qemud", "/dev/qemu_pipe"};

    /** Property and a value part that marks an emulator. */
    private static final String[][] EMULATOR_PROPERTIES = {
            {"ro.hardware", "goldfish"}, {"ro.hardware", "ranchu"}, {"ro.hardware", "vbox86"},
            {"ro.product.device", "generic"}, {"ro.product.model", "sdk"}, {"ro.kernel.qemu.gles", "1"}};

    /**
     * True when the build fields name an emulator image (generic, sdk, goldfish, ranchu,
     * Genymotion).
     */
    public static boolean checkBuild() {
        String all = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.PRODUCT
                + "|" + Build.HARDWARE + "|" + Build.BRAND + "|" + Build.DEVICE).toLowerCase();
        return all.contains("generic") || all.contains("emulator") || all.contains("google_sdk")
                || all.contains("goldfish") || all.contains("ranchu") || all.contains("genymotion")
                || all.contains("sdk_gphone");
    }

    /**
     * True when the file can be read and names the goldfish (qemu) driver.
     */
    public static boolean hasQemuFile(String path) {
        try {
            return ProcFile.readFileText(path).toLowerCase().contains("goldfish");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True when any emulator property is set to a value that contains its marker.
     */
    public static boolean checkSystemProperty() {
        for (String[] prop : EMULATOR_PROPERTIES) {
            String value = DeviceInfo.getSystemProperty(prop[0]);
            if (value != null && value.contains(prop[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The build fields the emulator checks look at.
     */
    public static JSONObject getDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("brand", Build.BRAND);
            obj.put("model", Build.MODEL);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("device", Build.DEVICE);
            obj.put("product", Build.PRODUCT);
            obj.put("hardware", Build.HARDWARE);
            obj.put("fingerprint", Build.FINGERPRINT);
        } catch (Throwable t) {
            System.err.println(t.getMessage());
        }
        return obj;
    }
}
