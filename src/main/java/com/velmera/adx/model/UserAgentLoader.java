package com.velmera.adx.model;

import android.content.Context;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.AxHandler;
import com.velmera.adx.util.StringUtils;

/**
 * 读取WebView UA，非空时写入内存并异步持久化。
 */
public final class UserAgentLoader implements Runnable {

    final DeviceInfo deviceInfo;
    final Context ctx;

    public UserAgentLoader(DeviceInfo deviceInfo, Context ctx) {
        this.deviceInfo = deviceInfo;
        this.ctx = ctx;
    }

    @Override
    public final void run() {
        try {
            // Runs on the main thread. Memory is updated at once, and the write to prefs is handed
            // off through postToWorker.
            String ua = com.velmera.adx.hotfix.DeviceInfo.getUserAgent(ctx);
            // An empty UA leaves both the in-memory value and the stored value as they were.
            if (!StringUtils.isEmpty(ua)) {
                deviceInfo.userAgent = ua;
                AxHandler.postToWorker(new UserAgentSaver(this, ua));
            }
        } catch (Throwable t) {
            AdLogger.logError(t);
        }
    }
}
