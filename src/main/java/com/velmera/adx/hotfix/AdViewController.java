package com.velmera.adx.hotfix;

import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for driving an ad view through rendering, showing, pausing, the host's lifecycle and teardown.
 */
public interface AdViewController {
    void attachView(View view);

    void setListener(AdViewListener listener);

    void setVisible(boolean visible);

    void pause();

    boolean handleClick(boolean jump);

    void start();

    void complete();

    void setCountdown(int seconds);

    ViewGroup getContainer();

    void onHostStopped();

    void render();

    void onHostResumed();

    void release();

    void refresh();

    void onDestroy();
}
