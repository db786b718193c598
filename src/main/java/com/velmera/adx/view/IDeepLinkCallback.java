package com.velmera.adx.view;

/**
 * Outcome of the deep-link jump started by a click.
 */
public interface IDeepLinkCallback {
    /**
     * Without a controller, AbstractAxView.runClickAction never calls any of these.
     */
    void onDeepLinkJumpSuccess(long ms);

    void onDeepLinkJumpFail(String reason);

    void onAskDialog();
}
