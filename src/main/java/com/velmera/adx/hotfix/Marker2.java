package com.velmera.adx.hotfix;

/**
 * Empty marker interface.
 */
public interface Marker2 {
}
