package com.velmera.adx.hotfix;

/**
 * Marks what a native video view hands its player events to (see VideoPlayerCallback).
 */
public interface VideoMediaListener {
}
