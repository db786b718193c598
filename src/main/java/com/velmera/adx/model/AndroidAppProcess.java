package com.velmera.adx.model;

import com.velmera.adx.hotfix.ProcessInfo;
import com.velmera.adx.hotfix.SubsystemInfo;

import java.io.IOException;

/**
 * A process that belongs to an app, told apart from system processes by its cgroups.
 */
public final class AndroidAppProcess extends ProcessInfo {

    /** False when the process sits in the background cpu group. */
    public final boolean foreground;
    public final int uid;

    /**
     * Throws NotAndroidAppProcessException when the process has no cpu/cpuacct group or its cpuacct
     * group carries no pid_ entry, as for system processes. The uid comes from the "uid_N" part of
     * the cpuacct group, or else from /proc/pid/status.
     */
    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        super(pid);
        Cgroup cgroup = getCgroup();
        SubsystemInfo cpuacct = cgroup.findBySubsystem("cpuacct");
        SubsystemInfo cpu = cgroup.findBySubsystem("cpu");
        // Both groups must be present. A cpuacct group without pid_ marks a process outside any
        // app.
        if (cpu == null || cpuacct == null || !cpuacct.group.contains("pid_")) {
            throw new NotAndroidAppProcessException(pid);
        }
        // A process counts as foreground unless its cpu group names bg_non_interactive.
        foreground = !cpu.group.contains("bg_non_interactive");
        int id;
        // For "/uid_10123/pid_4567", split gives "", "uid_10123" and "pid_4567", and index 1
        // parses to 10123.
        try {
            // cpuacct group looks like "/uid_10123/pid_4567"
            id = Integer.parseInt(cpuacct.group.split("/")[1].replace("uid_", ""));
        } catch (Exception e) {
            // Used when the second part of the group is not a parsable uid_ entry.
            id = getStatus().getUid();
        }
        uid = id;
    }

    public static final class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super("The process " + pid + " does not belong to any application");
        }
    }
}
