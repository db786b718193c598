/*
 * Banner ad lifecycle callbacks; failures arrive as an integer code with a message.
 */
package com.velmera.adx.hotfix;

public interface BannerAdListener {
    void onAdClicked();

    void onAdClose();

    void onAdShow();

    void onBannerAdLoad();

    void onError(int code, String msg);
}
