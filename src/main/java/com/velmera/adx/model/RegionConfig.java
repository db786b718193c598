package com.velmera.adx.model;

import java.io.Serializable;

/**
 * Values are percentages of the view, 0 to 100. By default clicks cover the whole area, while the
 * gesture region is empty and gestures are disabled.
 */
public class RegionConfig implements Serializable {
    public float clickLeftPercent = 0.0f; // 可点击区域 左上角 x 坐标（百分比）
    public float clickTopPercent = 0.0f; // 可点击区域 左上角 y 坐标（百分比）
    public float clickRightPercent = 100.0f; // 可点击区域 右下角 x 坐标
    public float clickBottomPercent = 100.0f; // 可点击区域 右下角 y 坐标

    public float gestureLeftPercent = 0.0f; // 手势区域 左上角 x 坐标
    public float gestureTopPercent = 0.0f; // 手势区域 左上角 y 坐标
    public float gestureRightPercent = 0.0f; // 手势区域 右下角 x 坐标
    public float gestureBottomPercent = 0.0f; // 手势区域 右下角 y 坐标
    public boolean enableGesture = false; // 是否启用手势滑动
    public boolean enableClick = true; // 是否启用点击
    public int gestureTriggerDistance = 12; // 手势触发距离
}
