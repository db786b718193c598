package com.velmera.adx.hotfix;

import android.view.View;

public interface InterceptListener {
    void onInteraction(View view, int xOff, int yOff, int sld);

    /**
     * The default ignores the twist values and reports a plain interaction (0, 0, 0).
     */
    default void onTwist(View view, int twistX, int twistY, int twistZ, int duration) {
        onInteraction(view, 0, 0, 0);
    }
}
