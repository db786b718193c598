/*
 * Callbacks a caller receives when an ad is clicked, closed or shown.
 */
package com.velmera.adx.hotfix;

public interface AdInteractionListener {
    void onAdClicked();
    void onAdClose();
    void onAdShow();
}
