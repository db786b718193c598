/*
 * Callbacks for an ad load's start, its timeout, or an error; the failure callbacks also carry
 * load metrics.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.model.AdLoadMetrics;

/**
 * 广告加载回调接口
 *
 */
public interface AdLoadCallback {
    void onStart();
    void onTimeout(AdLoadMetrics metrics);
    void onError(String message, AdLoadMetrics metrics);
}
