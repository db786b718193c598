package com.velmera.adx.hotfix;

import android.view.View;

public interface InterceptListener {
    void onLayout(View view, int leftMargin, int topMargin, int rightMargin);

    /**
     * The default ignores all offsets and reports zero margins.
     */
    default void onLayoutWithOffset(View view, int leftOffset, int topOffset, int rightOffset, int bottomOffset) {
        onLayout(view, 0, 0, 0);
    }
}
