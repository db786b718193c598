/*
 * Represents a file under /proc as a File that also carries a snapshot of its text, taken at
 * construction. This lets it travel through a Parcel as the absolute path followed by that text.
 * Subclasses parse content further and append their own data after calling this class's
 * writeToParcel.
 */
package com.velmera.adx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * ProcFile representing a /proc/pid/file in a parcelable object,
 * that is serialized/deserialized in a custom way in order to be
 * able to be passed between processes since the File class is not
 * {@link Parcelable}.
 */
public class ProcFile extends File implements Parcelable {

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };

    /**
     * Read once; later changes to the file on disk do not show up here.
     */
    public final String content;

    /**
     * Reads the path and then the content, the same order in which writeToParcel writes them.
     */
    public ProcFile(Parcel in){
        super(in.readString());
        this.content = in.readString();
    }

    public ProcFile(String path) throws IOException {
        super(path);
        this.content = ProcFile.readFileText(path);
    }

    /**
     * Joins lines with "\n" and adds none at the end, so a file with lines a and b gives "a\nb",
     * and an empty file gives an empty string. The reader is closed even when reading throws.
     */
    public static String readFileText(String fileName) throws IOException {
        BufferedReader in = null;
        String ret;
        try {
            StringBuilder outputBuilder = new StringBuilder();
            String cur;
            in = new BufferedReader(new FileReader(fileName));
            cur = in.readLine();
            String newLine = "";
            while (cur != null) {
                outputBuilder.append(newLine).append(cur);
                newLine = "\n";
                cur = in.readLine();
            }
            ret = outputBuilder.toString();
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return ret;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Reports the snapshot's character count rather than the size recorded on disk.
     */
    @Override
    public final long length() {
        return content.length();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

}
