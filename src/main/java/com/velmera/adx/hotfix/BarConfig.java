/*
 * Holds one set of status bar and navigation bar settings, filled with defaults by the constructor
 * and copied with clone. Most fields are final and keep their constructor values; the navigation
 * bar color, both alphas, the two keyboard flags and fullScreen are not final and can be changed
 * on an instance.
 */
package com.velmera.adx.hotfix;

import android.graphics.Color;
import android.view.WindowManager;

import com.velmera.adx.util.immersionbar.BarHide;

import java.util.HashMap;

/**
 * 封装状态栏设定值
 * Bar Configure
 */
public final class BarConfig implements Cloneable {
    //Bar属性集合
    public final HashMap viewColorMap;

    //状态栏和导航栏颜色
    public final int statusBarColor;
    public int navigationBarColor;

    //状态栏透明度
    public float statusBarAlpha;
    //导航栏透明度
    public float navigationBarAlpha;

    //键盘模式
    public final int keyboardMode;

    //状态栏是否显示
    public final boolean statusBarEnabled;

    //导航栏是否显示
    public final boolean navigationBarEnabled;

    //导航栏是否可见
    public final boolean navigationBarVisible;

    //键盘是否可用
    public boolean keyboardEnable;

    //键盘自适应模式
    public boolean keyboardAdjust;

    public boolean fullScreen;

    public final boolean autoDarkFont;
    public final int titleBarColor;
    public final int barDividerColor;

    //是否系统适应布局，主要解决状态栏
    public final boolean fitWindow;

    //状态栏是否是黑色状态栏
    public final boolean darkFont;

    //导航栏显示方式
    public final BarHide barHide;

    public BarConfig() {
        statusBarColor = Color.BLACK;
        navigationBarColor = Color.BLACK;
        statusBarAlpha = 0f;
        navigationBarAlpha = 0f;
        barHide = BarHide.FLAG_SHOW_BAR;
        fullScreen = false;
        keyboardEnable = false;
        darkFont = true;
        titleBarColor = Color.BLACK;
        barDividerColor = Color.BLACK;
        viewColorMap = new HashMap<>();//Bar属性集合
        autoDarkFont = true;
        keyboardAdjust = false;
        // The window resizes for the soft keyboard and starts with it hidden; the two flags are
        // joined with bitwise OR into one mode value.
        keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        fitWindow = true;
        navigationBarEnabled = true;
        statusBarEnabled = true;
        navigationBarVisible = true;
    }

    @Override
    public final Object clone() {
        BarConfig barConfig = null;
        try {
            barConfig = (BarConfig) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return barConfig;
    }
}
