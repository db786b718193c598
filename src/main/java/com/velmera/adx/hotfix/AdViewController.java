package com.velmera.adx.hotfix;

import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for driving an ad view through loading, rendering, showing, pausing and teardown.
 */
public interface AdViewController {
    void attachView(View view);

    void setListener(AdViewListener listener);

    void setVisible(boolean visible);

    void pause();

    boolean handleBack(boolean back);

    void resume();

    void show2();

    void setState(int state);

    ViewGroup getContainer();

    void load();

    void render();

    void hide();

    void release();

    void refresh();

    void onDestroy();
}
