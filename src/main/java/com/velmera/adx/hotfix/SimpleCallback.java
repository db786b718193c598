package com.velmera.adx.hotfix;

public interface SimpleCallback {
    /**
     * In this package it runs when a deep-link jump fails or cannot start.
     */
    void onComplete();
}
