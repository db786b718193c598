/*
 * A ContentObserver whose callbacks run on the main thread. onChange only calls the base class. A
 * shared instance is created through the nested holder class when Holder is first used.
 */
package com.velmera.adx.hotfix;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * 内容变更监听器
 */
public final class ContentChangeObserver extends ContentObserver {
    /** 默认值常量 */
    public static final int DEFAULT_VALUE = 0;

    /**
     * 单例持有者
     */
    public static final class Holder {
        public static final ContentChangeObserver INSTANCE = new ContentChangeObserver();
    }

    public ContentChangeObserver() {
        // 在主线程中处理回调
        super(new Handler(Looper.getMainLooper()));
    }

    /**
     * 内容发生变化时的回调方法
     * @param selfChange 是否是自身触发的变更
     */
    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
