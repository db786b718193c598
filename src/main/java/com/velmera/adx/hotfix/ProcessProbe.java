package com.velmera.adx.hotfix;

import android.content.Context;
import android.os.Process;

import com.velmera.adx.model.ProcFile;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Multi-open (app clone) signs: other processes under this app's uid, the data path, and APKs
 * mapped into this process.
 */
public final class ProcessProbe {

    /**
     * Names of the processes in /proc that run under this app's uid. A clone host runs several
     * apps under one uid, so names of other packages show up here.
     */
    public static JSONArray listProcesses() {
        JSONArray names = new JSONArray();
        // listFiles returns null when /proc cannot be listed; the result is then empty.
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return names;
        }
        int myUid = Process.myUid();
        for (File file : files) {
            try {
                // parseInt throws for entries that are not numbers, such as "self", and the catch
                // skips them.
                ProcessInfo process = new ProcessInfo(Integer.parseInt(file.getName()));
                if (process.getStatus().getUid() == myUid) {
                    names.put(process.name);
                }
            } catch (Throwable ignored) {
                // not a pid directory, or the process is gone or not readable
            }
        }
        return names;
    }

    /**
     * The app's data directory. Under a clone host it lies inside the host's directory instead of
     * /data/user/N/&lt;package&gt; or /data/data/&lt;package&gt;.
     */
    public static String getProcessPath(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /**
     * The distinct APK files mapped into this process (from /proc/self/maps). A clone host maps its
     * own APK next to the app's.
     */
    public static JSONArray readMaps() {
        // A set, because one APK mapped in several regions appears on several lines; first-seen
        // order is kept.
        Set<String> apks = new LinkedHashSet<>();
        try {
            for (String line : ProcFile.readFileText("/proc/self/maps").split("\n")) {
                if (line.endsWith(".apk")) {
                    // Keeps only the text after the last space, taken as the path.
                    apks.add(line.substring(line.lastIndexOf(' ') + 1));
                }
            }
        } catch (Throwable t) {
            // On failure the APKs found so far are still returned.
            System.err.println(t.getMessage());
        }
        return new JSONArray(apks);
    }
}
