package com.velmera.adx.hotfix;

/**
 * What the exit dialog acts on: resume goes back to the controller, exit closes the host.
 */
public final class RewardExitHandler implements RewardExitDialog.Listener {
    public final RewardAdController rewardController;
    /** True when opening the dialog stopped a running countdown, so resuming restarts it. */
    public final boolean timerWasRunning;
    public final AdHostContext host;

    /**
     * Stores all three as given; none is checked for null here.
     */
    public RewardExitHandler(RewardAdController rewardController, boolean timerWasRunning, AdHostContext host) {
        this.rewardController = rewardController;
        this.timerWasRunning = timerWasRunning;
        this.host = host;
    }
}
