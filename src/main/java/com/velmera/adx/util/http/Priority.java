package com.velmera.adx.util.http;

/**
 * Queue priority of a request; requests of one priority run in the order they were queued.
 */
public enum Priority {
    /**
     * The only constant, so every request has this priority.
     */
    DEFAULT
}
