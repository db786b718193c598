package com.velmera.adx.hotfix;

/**
 * Immutable url, length and mime type of a source, the value type held by SourceInfoCache.
 */
public final class SourceInfo {
    public final String url;
    public final long length;
    public final String mimeType;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mimeType = mime;
    }

    @Override
    public final String toString() {
        // Example: SourceInfo{url='u', length=10, mime='video/mp4'}. Null fields print as null.
        StringBuilder builder = new StringBuilder();
        builder.append("SourceInfo{url='")
               .append(url)
               .append("', length=")
               .append(length)
               .append(", mime='")
               .append(mimeType)
               .append("'}");
        return builder.toString();
    }
}
