/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

/** What the host knows of one loaded ad. */
public class VelmeraAdInfo {
    private final VelmeraAdFormat format;
    private final String adUnitId;
    private final String requestId;
    private final double price;
    private final double originPrice;
    private final String positionId;
    private final String adPlatform;
    private final String currency;
    private final long adCreateTime;

    public VelmeraAdInfo(VelmeraAdFormat format, String adUnitId, String requestId, double price, double originPrice,
                         String positionId, String adPlatform, String currency, long adCreateTime) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.price = price;
        this.originPrice = originPrice;
        this.positionId = positionId;
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.adCreateTime = adCreateTime;
    }

    public VelmeraAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public String getCurrency() {
        return currency;
    }

    public long getAdCreateTime() {
        return adCreateTime;
    }
}
