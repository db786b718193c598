/*
 * Names the three events that can earn a reward, each tied to the integer code that the reward
 * JSON uses.
 */
package com.velmera.adx.model;

/**
 * 激励广告触发类型枚举
 */
public enum RewardTrigger {
    /**
     * 下载触发奖励
     */
    DOWNLOAD(1),
    
    /**
     * 安装触发奖励
     */
    INSTALL(2),
    
    /**
     * 打开触发奖励
     */
    OPEN(3);
    
    public final int value;
    
    RewardTrigger(int value) {
        this.value = value;
    }
    
    /**
     * 根据整数值获取对应的枚举
     * @param value 整数值
     * @return 对应的枚举，如果找不到则返回默认值 DOWNLOAD
     */
    public static RewardTrigger fromValue(int value) {
        // Scans the values in declaration order; a code such as 0 or 4 matches none and falls back
        // to DOWNLOAD.
        for (RewardTrigger trigger : values()) {
            if (trigger.value == value) {
                return trigger;
            }
        }
        return DOWNLOAD; // 默认值
    }
}
