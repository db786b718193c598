/*
 * Turns the text of a cgroup file, already read by ProcFile, into a list of SubsystemInfo entries,
 * one for each line that parses. It can then find the entry that covers a given subsystem name.
 * Instances cross process boundaries as a Parcel that holds the parent's path and text, followed
 * by the parsed list.
 */
package com.velmera.adx.model;

import android.os.Parcel;

import com.velmera.adx.hotfix.SubsystemInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Data object wrapper /proc/pid/cgroup files. Holds a list of SubsystemInfo
 * objects contained in the file, and provide a method to search contained
 * subsystems.
 */
public final class Cgroup extends ProcFile {

    public static final Creator<Cgroup> CREATOR = new Creator<Cgroup>() {
        public Cgroup createFromParcel(Parcel in) {
            return new Cgroup(in);
        }

        public Cgroup[] newArray(int size) {
            return new Cgroup[size];
        }
    };

    public final ArrayList<SubsystemInfo> groups;

    public Cgroup(Parcel in) {
        super(in);
        // Reads the list only after super has consumed the path and content, matching the write
        // order in writeToParcel.
        groups = in.createTypedArrayList(SubsystemInfo.CREATOR);
    }

    public Cgroup(String path) throws IOException {
        super(path);
        String[] lines = content.split("\n");
        groups = new ArrayList<>();
        for (String line : lines) {
            try {
                // A line that SubsystemInfo rejects by throwing is dropped, so groups may be
                // shorter than the line count, or even empty.
                groups.add(new SubsystemInfo(line));
            } catch (Exception e) {
                // Ignore invalid lines
            }
        }
    }

    public final SubsystemInfo findBySubsystem(String name) {
        for (SubsystemInfo group : groups) {
            // Each entry's subsystems text is split on commas and each part is compared whole. For
            // "cpu,cpuacct", the name cpu matches but cpuacc does not. The first matching entry
            // wins, and null means nothing matched.
            for (String subsystem : group.subsystems.split(",")) {
                if (subsystem.equals(name)) {
                    return group;
                }
            }
        }

        return null;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groups);
    }

}
