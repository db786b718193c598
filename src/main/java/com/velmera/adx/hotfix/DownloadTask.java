package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.RequestMethod;

/**
 * A GET request that also serves as a DownloadRequest, identified by adId and fileName.
 */
public final class DownloadTask extends NetworkRequest implements DownloadRequest {
    /**
     * version and adInfo are the only mutable fields; they stay 0 and null until assigned from
     * outside.
     */
    public int version;
    public TaskCallback adInfo;
    public final String adId;
    public final String fileName;
    public final boolean preloaded;
    public final boolean enabled;
    public final boolean expired;

    public DownloadTask(String url, String adId, String fileName, boolean preloaded) {
        super(url, RequestMethod.GET);
        this.adId = adId;
        this.fileName = fileName;
        this.preloaded = preloaded;
        // Every task is created enabled and already expired. Both fields are final, so this never
        // changes.
        this.enabled = true;
        this.expired = true;
    }

    @Override
    public final boolean isPreloaded() {
        return this.preloaded;
    }

    @Override
    public final int getTaskId() {
        return this.version;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final boolean isExpired() {
        return this.expired;
    }

    @Override
    public final TaskCallback getCallback() {
        return this.adInfo;
    }

    @Override
    public final String getDirectory() {
        return this.adId;
    }

    @Override
    public final String getFileName() {
        return this.fileName;
    }
}
