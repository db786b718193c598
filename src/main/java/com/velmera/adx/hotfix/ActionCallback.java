/*
 * One-method callback interface that signals an event carrying no data.
 */
package com.velmera.adx.hotfix;

public interface ActionCallback {

    void onEvent();
}
