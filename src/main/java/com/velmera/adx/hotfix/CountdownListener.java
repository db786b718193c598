/*
 * Turns JumpTracker events into effects on a reward page. Each reported URL goes to the HTTP pool
 * as a one-item TrackingTask with the host view. Each tick rewrites the page's two countdown texts
 * and its countdown value. The finish event marks the page done and restores the host. The host is
 * read again from page.hostRef on every event, and nothing is done once it is gone.
 */
package com.velmera.adx.hotfix;

import android.view.View;
import android.widget.TextView;

import com.velmera.adx.sdk.bridge.ThreadBridge;

import java.util.Collections;
import java.util.List;

public final class CountdownListener implements JumpTracker.Listener {
    public final RewardDecoratorForDL page;

    /**
     * Hides the popup, shows the host again, sets the countdown to 0 and re-shows the
     * page. Runs on the UI thread.
     */
    private void finishAd(AdHostContext host) {
        View popupView = page.popupView;
        if (popupView != null) {
            popupView.setVisibility(View.GONE);
        }
        host.setVisible(true);
        page.setCountdown(0);
        page.complete();
    }

    public CountdownListener(RewardDecoratorForDL rewardDecoratorForDL) {

        this.page = rewardDecoratorForDL;
    }

    @Override
    public final void onUrl(String url) {
        // Only a null host stops tracking here; a destroyed host still gets its URL sent.
        AdHostContext host = page.hostRef.get();
        if (host == null) {
            return;
        }
        List singleUrls = Collections.singletonList(url);
        View view = host.view;
        ThreadBridge.getHttpPool().execute(new TrackingTask(singleUrls, view));
    }

    @Override
    public final void onFinished() {
        // Set before the host check, so the page counts as finished even when no UI update can
        // run.
        page.isFinished = true;
        AdHostContext host = page.hostRef.get();
        if (host != null && !host.isDestroyed()) {
            host.runOnUiThread(() -> finishAd(host));
        }
    }

    @Override
    public final void onTick(int seconds) {
        AdHostContext host = page.hostRef.get();
        if (host == null || host.isDestroyed()) {
            return;
        }
        host.runOnUiThread(() -> {
            TextView titleView = page.fasterTitleView;
            if (titleView != null) {
                titleView.setText("剩余 " + seconds + "s 可获取奖励");
            }
            TextView descView = page.fasterDescView;
            if (descView != null) {
                descView.setText("直接点击并浏览广告详情" + seconds + "秒\n即可获得奖励~");
            }
            page.setCountdown(seconds);
        });
    }
}
