/*
 * Holds details of an installed package, passed in once through the constructor. Only pkg, type
 * and the two version fields can be read through getters; name and the install and update times
 * stay private.
 */
package com.velmera.adx.model;

import java.io.Serializable;

public class PackInfo implements Serializable {
    private String name;
    private long updateTime;
    private long installTime;
    private String path = "";
    private int type;
    private String pkg;
    /**
     * The version code is kept as a String, not as a number.
     */
    private String versionCode;
    private String versionName;

    public PackInfo(String name, long updateTime, long installTime, int type, String pkg, String versionCode, String versionName) {
        this.name = name;
        this.updateTime = updateTime;
        this.installTime = installTime;
        this.type = type;
        this.pkg = pkg;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public final String getPkg() {
        return pkg;
    }

    public final int getType() {
        return type;
    }

    public final String getVersionCode() {
        return versionCode;
    }

    public final String getVersionName() {
        return versionName;
    }
}
