package com.velmera.adx.hotfix;

/**
 * 可标识接口。
 */
public interface Identifiable {

    /**
     * 获取唯一ID
     *
     * @return 唯一标识的长整型值
     */
    long getId();
}
