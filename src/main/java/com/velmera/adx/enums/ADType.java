/*
 * Maps three ad kinds to the integer codes 1 to 3, kept in a private field with no getter.
 */
package com.velmera.adx.enums;

// 业务相关枚举
public enum ADType {
    H5(1),
    DEEP(2),
    DOWNLOAD(3);  // 下载

    private int type;

    ADType(int type) {
        this.type = type;
    }
}
