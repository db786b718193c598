/*
 * Callback interface receiving a single boolean result.
 */
package com.velmera.adx.hotfix;

public interface ResultCallback {
    void onResult(boolean result);
}
