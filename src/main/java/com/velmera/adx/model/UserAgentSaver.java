/*
 * Worker-side step queued by UserAgentLoader that stores a non-empty WebView UA under the key
 * CacheRestoreTask reads back.
 */
package com.velmera.adx.model;

import com.velmera.adx.hotfix.PrefsStore;

/**
 * 持久化WebView UA到SP。
 */
public final class UserAgentSaver implements Runnable {

    final UserAgentLoader loader;
    final String ua;

    public UserAgentSaver(UserAgentLoader loader, String ua) {
        this.loader = loader;
        this.ua = ua;
    }

    @Override
    public final void run() {
        PrefsStore.putString("spDevUa", ua);
    }
}
