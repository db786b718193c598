/*
 * Collects device risk signals into one JSONObject and passes it to the ReportCallback,
 * synchronously on the calling thread. report runs each probe group whose flag is on (emulator,
 * root, hook, multi-open, debug, VPN) and stores each group's sub-object under its own key, then
 * adds simInstalled. Each group method catches Throwable, so a failing probe loses only that
 * group's keys from the point of failure onward. The outer catch in report means an exception
 * there skips the later steps, but the callback still receives whatever was gathered. Native
 * results come from RiskChecker.INSTANCE, and the rest come from Java-side probe helpers and file
 * checks.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.telephony.TelephonyManager;

import com.velmera.adx.core.risk.RiskChecker;
import com.velmera.media.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class EnvironmentChecker {
    public final Context context;

    // 回调：最终报告
    public final ReportCallback callback;

    // 各探测项开关
    public final EmulatorCheckFlag emulatorConfig;
    /**
     * Unlike the other flags, this one is read through its flag field instead of enabled.
     */
    public final HookCheckFlag hookConfig;
    public final RootCheckFlag rootConfig;
    public final MoreOpenCheckFlag moreOpenConfig;
    public final DebugCheckFlag debugConfig;
    public final VpnCheckFlag vpnConfig;

    /**
     * Called once per report call, even when the report holds no keys.
     */
    public interface ReportCallback {
        void onResult(JSONObject report);
    }

    public EnvironmentChecker(
            Context context,
            EmulatorCheckFlag emulatorConfig,
            HookCheckFlag hookConfig,
            RootCheckFlag rootConfig,
            MoreOpenCheckFlag moreOpenConfig,
            DebugCheckFlag debugConfig,
            VpnCheckFlag vpnConfig,
            ReportCallback callback
    ) {
        this.context = context;
        this.callback = callback;

        this.emulatorConfig = emulatorConfig;
        this.hookConfig = hookConfig;
        this.rootConfig = rootConfig;
        this.moreOpenConfig = moreOpenConfig;
        this.debugConfig = debugConfig;
        this.vpnConfig = vpnConfig;
    }

    public final void report() {
        JSONObject obj = new JSONObject();

        try {
            if (emulatorConfig.enabled) {
                obj.put("emulatorCheck", emulatorCheck());
            }
            if (rootConfig.enabled) {
                obj.put("rootCheck", rootCheck());
            }
            if (hookConfig.flag) {
                obj.put("hookCheck", hookCheck());
            }
            if (moreOpenConfig.enabled) {
                obj.put("moreOpen", moreOpenCheck());
            }
            if (debugConfig.enabled) {
                obj.put("debug", debugCheck());
            }
            if (vpnConfig.enabled) {
                // The VPN object is added even if a probe throws, holding only the keys set before
                // the failure. For example, it holds only capabilityCheck if hasTunnelInterface
                // throws.
                JSONObject vpnObj = new JSONObject();
                try {
                    vpnObj.put("capabilityCheck", VpnDetector.hasVpnTransport(context));
                    vpnObj.put("interfaceCheck", VpnDetector.hasTunnelInterface());
                } catch (Throwable e) {
                    System.err.println(e.getMessage());
                }
                obj.put("vpnCheck", vpnObj);
            }

            // SIM卡检查
            boolean hasSim = false;
            // hasSim stays false when the device lacks the telephony feature, when the service is
            // missing, or when any call throws.
            try {

                PackageManager pm = context.getPackageManager();
                boolean hasTelephony = pm != null
                        && pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

                if (hasTelephony) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        int state = tm.getSimState();
                        // Only ABSENT and UNKNOWN count as no SIM. Every other state, such as
                        // ready or PIN-locked, counts as installed.
                        hasSim = !(state == TelephonyManager.SIM_STATE_ABSENT
                                || state == TelephonyManager.SIM_STATE_UNKNOWN);
                    }
                }
            } catch (Throwable e) {
                System.err.println(e.getMessage());
            }
            obj.put("simInstalled", hasSim);

        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        // The callback runs outside the try, so it runs even after earlier failures. An exception
        // thrown by the callback itself reaches the caller.
        callback.onResult(obj);
    }

    /**
     * Adds keys in a fixed order. If a step throws, the later keys are missing from the returned
     * object.
     */
    public final JSONObject debugCheck() {
        JSONObject debugObj = new JSONObject();

        try {
            // USB调试是否开启
            boolean isAdbDebug = DebugProbe.isAdbEnabled(context);
            debugObj.put("isOpenDebug", isAdbDebug);

            // 是不是debug版本
            boolean isDebuggable = DebugProbe.isDebuggable(context);
            debugObj.put("debugVersionCheck", isDebuggable);

            // 是否调试链接
            boolean isDebug = false;
            // Guarded on its own, so a failure here leaves connectedCheck false and the tracerPid
            // and accessibility results are still recorded.
            try {
                isDebug = Debug.isDebuggerConnected();
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
            debugObj.put("connectedCheck", isDebug);

            // tracerPid检查
            debugObj.put("tracerPidCheck", RiskChecker.INSTANCE.tracerPidCheck());

            // Stores the value as DeviceInfoUtils returns it, without conversion.
            debugObj.put("accessibilityService", DeviceInfoUtils.getEnabledAccessibilityServices(context));
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }

        return debugObj;
    }

    public final JSONObject hookCheck() {
        JSONObject hookObj = new JSONObject();

        try {
            // 安装包检查
            hookObj.put("packageCheck", HookDetector.checkInstalledHookApps(context));
            // 异常检查
            hookObj.put("exceptionCheck", HookDetector.checkStackForHooks());
            // jar检查
            hookObj.put("jarCheck", HookDetector.checkProcessMapsForHooks());

            // 类检查
            boolean classCheck = false;
            // The second class is tried only when loading the first fails. Finding either one sets
            // classCheck to true. Only the first lookup's failure message is printed.
            try {
                Class.forName("de.robv.android.xposed.XC_MethodHook");
                classCheck = true;
            } catch (Exception e) {
                System.err.println(e.getMessage());
                try {
                    Class.forName("de.robv.android.xposed.XposedHelpers");
                    classCheck = true;
                } catch (Exception ignored) {
                }
            }
            hookObj.put("classCheck", classCheck);

            // jni 安装包注入检查
            hookObj.put("packageCheckJni", RiskChecker.INSTANCE.packageCheck());

            // jni 文件检查
            hookObj.put("fileCheckJni", RiskChecker.INSTANCE.fileCheck());

            // jni xhookCheck检查
            hookObj.put("xhookCheckJni", RiskChecker.INSTANCE.xhookCheck());

            // jni substrateCheck检查
            hookObj.put("substrateCheck", RiskChecker.INSTANCE.substrateCheck());

            // jni inlineCheck检查
            hookObj.put("inlineCheck", RiskChecker.INSTANCE.inlineCheck());

            // jni pltCheck检查
            hookObj.put("pltCheck", RiskChecker.INSTANCE.pltCheck());

        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }

        return hookObj;
    }

    public final JSONObject moreOpenCheck() {
        JSONObject openObj = new JSONObject();

        try {
            // 进程信息
            openObj.put("ps", ProcessProbe.listProcesses());

            // 路径信息
            openObj.put("path", ProcessProbe.getProcessPath(context));

            // 虚拟内存
            openObj.put("maps", ProcessProbe.readMaps());

            // 包名检查
            boolean hasDuplicate = false;
            // Counts installed packages whose name equals this app's own. hasDuplicate needs at
            // least two matches, so the usual single entry gives false. Any failure also leaves it
            // false.
            if (context != null) {
                try {
                    String selfPkg = context.getPackageName();
                    PackageManager pm = context.getPackageManager();

                    java.util.List<PackageInfo> list = pm.getInstalledPackages(0);
                    int count = 0;

                    for (PackageInfo pkg : list) {
                        if (selfPkg.equals(pkg.packageName)) {
                            count++;
                        }
                    }
                    hasDuplicate = count > 1;
                } catch (Exception ignored) {
                }
            }
            openObj.put("pkg", hasDuplicate);

            // 是否安装sh
            openObj.put("shell", RiskChecker.INSTANCE.moreOpenCheck());

        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }

        return openObj;
    }

    public final JSONObject rootCheck() {
        JSONObject rootObj = new JSONObject();
        // The native root check runs first, and a throw there skips every file, package, property
        // and mount check.
        try {
            // Native root检查
            rootObj.put("suV", RiskChecker.INSTANCE.rootCheck());

            // 文件检查
            List<String> fileList = new ArrayList<>();
            // fileCheck is true if any listed path exists. The matched paths are logged, but only
            // the boolean goes into the report.
            for (String path : RootProbe.paths) {
                if (new File(path).exists()) {
                    fileList.add(path);
                }
            }
            Logger.iInner("RootCheck", fileList.toString());
            rootObj.put("fileCheck", !fileList.isEmpty());

            // PKG检查
            rootObj.put("pkgCheck", RootProbe.hasRootPackage(context));

            // 属性检查
            rootObj.put("propertyCheck", RootProbe.hasRootProperty());

            // 系统挂载读写检查
            rootObj.put("rwCheck", RootProbe.isSystemReadWrite());

        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return rootObj;
    }

    /**
     * Static and free of any Context, so it can run without an instance.
     */
    public static JSONObject emulatorCheck() {
        JSONObject emulObj = new JSONObject();
        try {
            // Build Code Check
            emulObj.put("buildCheck", DeviceProbe.checkBuild());

            // Qemu Check
            boolean qemu = false;
            // The system property is read only when neither proc file matches. qemu is true only
            // for the exact value "1".
            try {
                // qemu check
                if (DeviceProbe.hasQemuFile("/proc/tty/drivers")
                        || DeviceProbe.hasQemuFile("/proc/cpuinfo")) {
                    qemu = true;
                } else {
                    String value = DeviceInfo.getSystemProperty("ro.kernel.qemu");
                    if ("1".equals(value)) {
                        qemu = true;
                    }
                }
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
            emulObj.put("qemuCheck", qemu);

            // system property check
            emulObj.put("checkSystemProperty", DeviceProbe.checkSystemProperty());

            // cpu check
            boolean cpucheck = false;
            try {
                String command = "cat /proc/cpuinfo";
                String cpuInfoResult = ShellUtils.execShell(command);
                // A case-sensitive match on lowercase "intel" or "amd" in the shell output. A null
                // result throws and leaves cpucheck false.
                if (cpuInfoResult.contains("intel") || cpuInfoResult.contains("amd")) {
                    cpucheck = true;
                }
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
            emulObj.put("checkCpuInfo", cpucheck);

            // pipes
            boolean pipes = false;
            try {
                // Stops at the first pipe path that exists.
                for (String pipe : DeviceProbe.pipePaths) {
                    File qemu_pipe = new File(pipe);
                    if (qemu_pipe.exists()) {
                        pipes = true;
                        break;
                    }
                }
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
            emulObj.put("checkPipes", pipes);

            // device info
            emulObj.put("deviceInfo", DeviceProbe.getDeviceInfo());

            // 从jni得到的结果
            // file检查
            boolean fileCheck = RiskChecker.INSTANCE.specialFilesEmulatorCheck();
            // The native calls from here on have no guard of their own. A throw ends the group, so
            // the later JNI keys and sysInfo are missing.
            emulObj.put("filesEmulatorCheckJni", fileCheck);

            // thermalCheck检查
            boolean thermalCheck = RiskChecker.INSTANCE.thermalCheck();
            emulObj.put("thermalCheckJni", thermalCheck);

            boolean buildCheck = RiskChecker.INSTANCE.buildCheck();
            emulObj.put("buildCheckJni", buildCheck);

            // bluetoothCheck检查
            boolean bluetoothCheck = RiskChecker.INSTANCE.bluetoothCheck();
            emulObj.put("bluetoothCheckJni", bluetoothCheck);

            // Joins the API version, arch and maps arch with hyphens into one string.
            emulObj.put("sysInfo", RiskChecker.INSTANCE.getApiVersion() + "-" + RiskChecker.INSTANCE.getArch() + "-" +
                    RiskChecker.INSTANCE.getMapsArch());


        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return emulObj;
    }
}
