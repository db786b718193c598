/*
 * Carries an id, a subsystems string and a group. An instance is built either by splitting
 * colon-separated text or by reading a Parcel, and it is written back to a Parcel so it can pass
 * between Android components.
 */
package com.velmera.adx.hotfix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 子系统信息
 */
public final class SubsystemInfo implements Parcelable {
    public final String subsystems;
    public final int id;

    public final String group;

    /**
     * Expects "id:subsystems:group". For "3:cpu:root", id is 3, subsystems is "cpu" and group is
     * "root". Fewer than three parts throws ArrayIndexOutOfBoundsException, a non-numeric id
     * throws NumberFormatException, and any parts after the third are ignored.
     */
    public SubsystemInfo(String toSplit) {
        String[] split = toSplit.split(":");
        this.id = Integer.parseInt(split[0]);
        this.subsystems = split[1];
        this.group = split[2];
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, subsystems, group. Changing one
     * order without the other breaks unparceling.
     */
    public SubsystemInfo(Parcel parcel) {
       this.id = parcel.readInt();
       this.subsystems = parcel.readString();
       this.group = parcel.readString();
    }
    public static final Creator<SubsystemInfo> CREATOR = new Creator<SubsystemInfo>() {
        @Override
        public SubsystemInfo createFromParcel(Parcel parcel) {
            return new SubsystemInfo(parcel);
        }

        @Override
        public SubsystemInfo[] newArray(int i) {
            return new SubsystemInfo[i];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(subsystems);
        parcel.writeString(group);
    }
}
