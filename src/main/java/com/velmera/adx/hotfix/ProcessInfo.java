/*
 * Holds a process id and the name read from /proc, and can be passed in a Parcel. The name is the
 * trimmed /proc/<pid>/cmdline. It falls back to the name parsed from /proc/<pid>/stat when cmdline
 * cannot be read or is empty. getStatus and getCgroup build new parsers for the same pid's files
 * on each call.
 */
package com.velmera.adx.hotfix;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velmera.adx.model.Cgroup;
import com.velmera.adx.model.ProcFile;
import com.velmera.adx.model.Stat;
import com.velmera.adx.model.Status;

import java.io.IOException;

public class ProcessInfo implements Parcelable {
    public final String name;
    public final int pid;

    public final Status getStatus() throws IOException {
        String formatStr = String.format("/proc/%d/status", pid);
        return new Status(formatStr);
    }

    public final Cgroup getCgroup() throws IOException {
        String formatStr = String.format("/proc/%d/cgroup", pid);
        return new Cgroup(formatStr);
    }

    public static String readProcessName(int pid) throws IOException {
        String cmdlineFile = String.format("/proc/%d/cmdline", pid);

        String processName = null;
        try {
            String str = ProcFile.readFileText(cmdlineFile);
            // trim strips leading and trailing characters at or below space. That includes the NUL
            // bytes that end cmdline arguments.
            processName = str.trim();
        } catch (IOException e) {
            // 读取失败时回退到 stat
        }
        // A failed read leaves processName null, which also leads to the stat fallback. An
        // IOException from the stat read propagates to the caller.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }


        String procStatFile = String.format("/proc/%d/stat", pid);
        return new Stat(procStatFile).getProcessName();
    }

    /**
     * Throws IOException when the name cannot be read through the stat fallback.
     */
    public ProcessInfo(int pid) throws IOException {
        this.pid = pid;
        this.name = readProcessName(pid);
    }

    /**
     * Fields are read in the order writeToParcel writes them, name first and then pid. Both must
     * change together.
     */
    public ProcessInfo(Parcel pl) {
        this.name = pl.readString();
        this.pid = pl.readInt();
    }

    @Override
    public final int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeInt(this.pid);
    }


    public static final Parcelable.Creator<ProcessInfo> CREATOR = new Parcelable.Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel pl) {
            return new ProcessInfo(pl);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };
}
