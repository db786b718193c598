package com.velmera.adx.model;

import android.os.Parcel;

import java.io.IOException;

/**
 * A simple representation of the content of the /proc/pid/stat files.
 * Does not provide a direct access to all fields, but they can be
 * accessed directly using the fields array.
 * <p/>
 * Refer to the man page of proc for a description of the content
 */
public final class Stat extends ProcFile {

    public static final Creator<Stat> CREATOR = new Creator<Stat>() {
        public Stat createFromParcel(Parcel in) {
            return new Stat(in);
        }

        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };

    private final String[] fields;

    public Stat(Parcel in){
        super(in);
        this.fields = in.createStringArray();
    }

    public Stat(String path) throws IOException {
        super(path);
        // Splits on runs of whitespace. fields[1] is expected to hold the process name in
        // parentheses.
        this.fields = content.split("\\s+");
    }

    /**
     * Needs at least two fields; an empty file makes fields[1] throw
     * ArrayIndexOutOfBoundsException. Every parenthesis is removed, including any inside the name.
     */
    public final String getProcessName() {
        // the process name is wrapped in parentheses,
        // so we need to remove them
        String name = fields[1];
        name = name.replace("(", "");
        name = name.replace(")", "");
        return name;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after ProcFile's path and content, matching the read order in the parcel
        // constructor.
        dest.writeStringArray(fields);
    }
}
