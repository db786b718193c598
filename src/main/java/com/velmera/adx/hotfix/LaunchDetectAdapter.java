package com.velmera.adx.hotfix;

import com.velmera.adx.model.AppInstallState;

/**
 * Outcome of the launch detection started by RewardDownloadController.launchByPackageName. A stay
 * in the launched app of at least staySeconds counts as OPENED; a shorter one leaves the rest to
 * be stayed through openStayRemain.
 */
public final class LaunchDetectAdapter implements JumpDetectStrategy.DetectCallback {
    public final RewardDownloadController controller;

    public LaunchDetectAdapter(RewardDownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onDetected(long stayMillis) {
        RewardDownloadController c = controller;
        // Results that arrive after the controller is destroyed are dropped.
        if (c.destroyed) {
            return;
        }
        // Truncated to whole seconds: 4999 ms counts as 4.
        int stayed = (int) (stayMillis / 1000L);
        AdLogger.logInfo("AdDownload", "[event=launchDetected][stayed=" + stayed + "s][required=" + c.staySeconds + "s]");
        if (stayed >= c.staySeconds) {
            // With no tracker, a long enough stay changes no state.
            if (c.tracker != null) {
                c.tracker.transitionTo(AppInstallState.OPENED);
            }
        } else {
            c.openStayActive = true;
            // For example, staySeconds 10 and a 4 s stay leave 6 seconds still to stay.
            c.openStayRemain = c.staySeconds - stayed;
        }
    }

    @Override
    public void onNotDetected(String code) {
        AdLogger.logWarn("AdDownload", "[event=launchNotDetected][code=" + code + "]");
    }

    @Override
    public void onAskDialog() {
    }
}
