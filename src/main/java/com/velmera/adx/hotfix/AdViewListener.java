package com.velmera.adx.hotfix;

/**
 * adView事件监听器
 *
 */
public interface AdViewListener {
}
