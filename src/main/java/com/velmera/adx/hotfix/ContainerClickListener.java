/*
 * Bridges the Android click callback to NativeAdInteraction.handleClick; View.OnClickListener
 * supplies only the view, so the three trailing arguments are fixed at 0.
 */
package com.velmera.adx.hotfix;

import android.view.View;

/**
 * 容器点击：以 clickId=1 转发给 handler
 */
public final class ContainerClickListener implements View.OnClickListener {
    public final NativeAdInteraction handler;

    public ContainerClickListener(NativeAdInteraction handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        handler.handleClick(v, 1, 0, 0, 0);
    }
}
