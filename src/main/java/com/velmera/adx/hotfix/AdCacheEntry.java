/*
 * Plain mutable record for one cached ad: a numeric cache id, the ad body, its ad unit id, an rid
 * string, a price and two long timing values. It has only getters and setters with no validation,
 * so the units and meaning of the times and price are set by whoever fills it.
 */
package com.velmera.adx.hotfix;

public final class AdCacheEntry {

    /**
     * Numeric fields read as 0 and string fields as null until their setters are called.
     */
    private long cacheId;
    private String adBody;
    private String adUnitId;
    private long currentAdTime;
    private long keepLiveTime;
    private long price;
    private String rid;

    public String getAdBody() {
        return this.adBody;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;
    }

    public void setAdBody(String adBody) {
        this.adBody = adBody;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void setCurrentAdTime(long currentAdTime) {
        this.currentAdTime = currentAdTime;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public long getCacheId() {
        return this.cacheId;
    }

    public void setKeepLiveTime(long keepLiveTime) {
        this.keepLiveTime = keepLiveTime;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public long getCurrentAdTime() {
        return this.currentAdTime;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getKeepLiveTime() {
        return this.keepLiveTime;
    }

    public long getPrice() {
        return this.price;
    }

    public String getRid() {
        return this.rid;
    }
}
