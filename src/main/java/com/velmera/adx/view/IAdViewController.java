package com.velmera.adx.view;

import android.view.View;

import java.util.List;

/**
 * Reporting and click handling behind a template ad view.
 */
public interface IAdViewController {
    void reportImp(List<String> urls, View target);

    void reportClick(List<String> urls, View target);

    /**
     * AbstractAxView sets this right before reportClick so that report carries it.
     */
    void setClickAcceleration(float x, float y, float z);

    void bindViewTouchListener(View target);

    boolean runClickAction(IDeepLinkCallback cb);

    void onViewDestroy();
}
