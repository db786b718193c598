/*
 * Appends two strings to a caller-supplied builder and returns the builder's whole contents,
 * including anything already in it, not just the two parts.
 */
package com.velmera.adx.hotfix;

/**
 * 字符拼接
 */
public final class StringConcat {

    /**
     * 依次追加两个字符串并返回拼接结果
     */
    public static String concat(StringBuilder sb,String string1,String string2){
        return sb.append(string1).append(string2).toString();
    }
}
