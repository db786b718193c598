/*
 * Static helpers for the download service process. They detect whether a package is in the
 * foreground, whether ProcessService is running and whether the screen is on. They also format
 * byte counts, start the service with a DownloadBean and test values for emptiness. Foreground
 * detection tries ActivityManager first; when that yields no name, it scans /proc. powerManager is
 * cached in a static field after its first lookup.
 */
package com.velmera.adx.hotfix;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import com.velmera.adx.model.AndroidAppProcess;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.util.http.ProcessService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppHelper {
    public static PowerManager powerManager = null;
    public static KeyguardManager keyguardManager = null;
    public static final AtomicInteger sequence=new AtomicInteger(1);

    /**
     * On API 20 and below this reads the top activity of the first running task. On later APIs it
     * takes the process name of the first process with foreground importance, leaving null if none
     * is foreground. An empty or null name, by isEmpty's rules, triggers the /proc scan.
     */
    public static boolean isTopPackage(ProcessService context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService ("activity");
        String topActivityPackageName = null;

        if (Build.VERSION.SDK_INT <= 20) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            topActivityPackageName = runningTaskInfo.topActivity.getPackageName();
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
            // A list with at most one entry carries no useful answer, so it is marked empty to
            // force the /proc scan.
            if (runningAppProcessInfos == null || runningAppProcessInfos.size() <= 1) {
                topActivityPackageName = "";
            } else {

                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        topActivityPackageName = runningAppProcessInfo.processName;
                        break;
                    }
                }

            }
        }
        if (isEmpty(topActivityPackageName)){
            ArrayList<AndroidAppProcess> androidAppProcesses = new ArrayList<>();
            File[] files = (new File("/proc")).listFiles();

            PackageManager packageManager = context.getPackageManager();
            int fileCount = files.length;

            // Only directories whose names parse as integers are treated as process ids; "self"
            // and other names are skipped.
            for(int index = 0; index < fileCount; ++index) {
                File file = files[index];
                if (file.isDirectory()) {
                    int pid;
                    try {
                        pid = Integer.parseInt(file.getName());
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    try {
                        AndroidAppProcess process = new AndroidAppProcess(pid);
                        // Keeps foreground processes whose uid is below 1000 or above 9999, whose
                        // name has no ':' and whose package has a launch intent. A name like
                        // "pkg:remote" is therefore rejected, and split(":")[0] yields the whole
                        // name.
                        if (process.foreground&&((process.uid < 1000 || process.uid > 9999) && !process.name.contains(":") && packageManager.getLaunchIntentForPackage(process.name.split(":")[0]) != null)) {
                            androidAppProcesses.add(process);
                        }
                    } catch (AndroidAppProcess.NotAndroidAppProcessException | IOException e) {}
                }
            }

            if (!androidAppProcesses.isEmpty()){
                for (AndroidAppProcess androidAppProcess : androidAppProcesses){
                    if (isEmpty(androidAppProcess.name.split(":")[0]))continue;
                    // Returns true on the first kept process whose name equals packageName;
                    // otherwise the scan gives false.
                    if (packageName.equals(androidAppProcess.name.split(":")[0])){
                        return true;
                    }
                }
                return false;
            }else {
                return false;
            }

        }else{
            return packageName.equals(topActivityPackageName);
        }
    }

    /**
     * Inspects at most 40 running services.
     */
    public static boolean isProcessServiceRunning(Context context) {
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(40);
        if ((mServiceList.size() <= 0)) {
            return false;
        }
        for (int i = 0; i < mServiceList.size(); i++) {
            // Matches getClassName() exactly against ProcessService's full class name.
            if (mServiceList.get(i).service.getClassName().equals(ProcessService.class.getName()) ) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Thresholds are binary powers of 1024. For example, 1536 gives "1.5 KB" and 150 MiB gives
     * "150 MB". Above 100, MB and KB values drop the decimal, so exactly 100.0 MB still prints
     * "100.0 MB". GB values always keep one decimal.
     */
    public static String formatFileSize(long byteSize) {
        if (byteSize >= 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f GB",(float) byteSize / (1024 * 1024 * 1024));
        } else if (byteSize >= 1024 * 1024) {
            float mb = (float) byteSize / (1024 * 1024);
            return String.format(mb > 100 ? "%.0f MB" : "%.1f MB",mb);
        } else if (byteSize >= 1024) {
            float kb = (float) byteSize / 1024;
            return String.format(kb > 100 ? "%.0f KB" : "%.1f KB",kb);
        } else {
            return String.format(Locale.getDefault(), "%d B",byteSize);
        }
    }

    /**
     * Uses an explicit intent to ProcessService inside this app's own package. The adInfo extra is
     * added only when the bean is non-null.
     */
    public static void startDownloadService(Context context, DownloadBean adInfo) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClass(context, ProcessService.class);  // 指定服务类
        if (adInfo != null) {
            intent.putExtra("adInfo", adInfo);  // 传递广告信息到 Intent
        }
        context.startService(intent);  // 启动服务
    }


    /**
     * The PowerManager is fetched from the first context passed in and reused on later calls.
     */
    public static boolean isScreenOn(ProcessService context) {
        if (powerManager == null)
        {
            powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager.isScreenOn();
    }

    /**
     * Returns true for null, an empty string, the literal text "null" or whitespace-only text. For
     * example, "  " and "null" give true, while "NULL" gives false.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        } else if (object.toString().length() == 0) {
            return true;
        } else if ("null".equals(object.toString())) {
            return true;
        } else {
            return "".equals(object.toString().trim());
        }
    }

    /**
     * Checks the top and base activity of up to 100 tasks against this app's own package name.
     */
    public static boolean isAppInTasks(ProcessService context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        for (ActivityManager.RunningTaskInfo taskInfo : activityManager.getRunningTasks(100)) {
            if (taskInfo.topActivity.getPackageName().equals(packageName)
                    || taskInfo.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
