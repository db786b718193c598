package com.velmera.adx.model;

import android.os.Parcel;

import java.io.IOException;

/**
 * A simple representation of the content of the /proc/pid/status files.
 * In particular, provides methods to access the UID.
 */
public final class Status extends ProcFile {

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    public Status(Parcel in) {
        super(in);
    }

    public Status(String path) throws IOException {
        super(path);
    }

    /**
     * Returns -1 when the Uid line is missing or its first value is not an integer. For
     * "Uid:\t1000\t1000\t1000\t1000" it returns 1000.
     */
    public final int getUid() {
        // search the Uid line, to do that, split the
        // content by line and search for the line
        try {
            String uidLine = getUidValue();
            // first field is the real UID
            return Integer.parseInt(uidLine.split("\\s+")[0]);
        } catch (final Exception ignored) {
        }

        return -1;
    }

    /**
     * Returns the trimmed text after the first line starting with "Uid:", or null when no such
     * line exists.
     */
    public final String getUidValue() {
        String[] lines = content.split("\n");
        for (String line : lines) {
            if (line.startsWith("Uid:")) {
                return line.split("Uid:")[1].trim();
            }
        }

        return null;
    }
}
