/*
 * Three independent checks report whether the process shows signs of hooking frameworks. One scans
 * the current call stack, one scans the list of installed packages, and one scans this process's
 * memory map. Each returns true on its first match after logging what it found, and the last two
 * also return false when an exception occurs. They share no state and can be called in any order.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velmera.media.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;

/**
 * Hook异常检测
 */
public final class HookDetector {

    /**
     * 检测堆栈是否存在Hook痕迹
     */
    public static boolean checkStackForHooks() {
        try {
            // Throwing and catching an exception gives the method a snapshot of its own call
            // stack.
            throw new Exception("Deteck hook");
        } catch (Exception e) {
            // Two frames of the class named here count as a hook sign; one frame alone does not,
            // so counting stops at 2.
            int zygoteInitCallCount = 0;
            for (StackTraceElement stackTraceElement : e
                    .getStackTrace()) {
                if ("com.android.internal.os.ZygoteInit".equals(stackTraceElement
                        .getClassName())) {
                    zygoteInitCallCount++;
                    if (zygoteInitCallCount == 2) {
                        Logger.iInner("HookCheck","Substrate is active on the device.");
                        return true;
                    }
                }

                // Each of the remaining checks needs both the class name and the method name to
                // match, so a frame from the same class in another method is ignored.
                if ("com.saurik.substrate.MS$2".equals(stackTraceElement
                        .getClassName()) && "invoke".equals(stackTraceElement
                        .getMethodName())) {
                    Logger.iInner("HookCheck","A method on the stack trace has been hooked using Substrate.");
                    return true;
                }

                if ("de.robv.android.xposed.XposedBridge".equals(stackTraceElement
                        .getClassName()) && "main".equals(stackTraceElement
                        .getMethodName())) {
                    Logger.iInner("HookCheck","Xposed is active on the device.");
                    return true;
                }

                if ("de.robv.android.xposed.XposedBridge".equals(stackTraceElement
                        .getClassName()) && "handleHookedMethod".equals(stackTraceElement
                        .getMethodName())) {
                    Logger.iInner("HookCheck","A method on the stack trace has been hooked using Xposed.");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测安装列表中是否存在Hook框架
     */
    public static boolean checkInstalledHookApps(Context context) {
        try {
            List<ApplicationInfo> packages;
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // Only packageName is compared, against two fixed package names; the first match
            // returns true.
            packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            if (packages == null) {
                return false;
            }
            for (ApplicationInfo packageInfo : packages) {
                if ("de.robv.android.xposed.installer".equals(packageInfo.packageName)) {
                    Logger.iInner("HookCheck", "Xposeded fonund on device");
                    return true;
                }
                if ("com.saurik.substrate".equals(packageInfo.packageName)) {
                    Logger.iInner("HookCheck", "CydiaSubstrate fonund on device");
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, including a null context, prints the message and falls through to
            // false.
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * 检测maps文件是否存在痕迹
     */
    public static boolean checkProcessMapsForHooks() {
        HashSet<String> lib = new HashSet<String>();
        // Each line of /proc/<pid>/maps describes one memory mapping of this process, and the
        // mapped file path is the last space-separated field.
        String map = "/proc/" + android.os.Process.myPid() + "/maps";
        // try-with-resources closes the reader on every return path.
        try (BufferedReader reader = new BufferedReader(new FileReader(map))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The line is lowercased first, so the match ignores case. This check runs on
                // every line, not only on library lines.
                if (line.toLowerCase().contains("frida")) {
                    // Frida is mapped into this process
                    Logger.iInner("HookCheck","frida found: " + line);
                    return true;
                }
                // Only lines ending in .so or .jar are kept. The text after the last space is
                // taken as the path, and the set drops repeated mappings of the same file.
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ") + 1;
                    lib.add(line.substring(n));
                }
            }
            // Library paths are checked only after the whole file has been read and the per-line
            // check found nothing.
            for (String entry : lib) {
                if (entry.contains("com.saurik.substrate")) {
                    Logger.iInner("HookCheck","Substrate shared object found: " + entry);
                    return true;
                }

                if (entry.contains("XposedBridge.jar")) {
                    Logger.iInner("HookCheck","Xposed JAR found: " + entry);
                    return true;
                }
            }

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return false;
    }
}
