package com.velmera.adx.hotfix;

public final class AdConfig2 {
    public String appId;
    public String placementId;
    public int maxRetryCount = 1;
    public int timeoutMillis = 100;
    public int minIntervalSeconds = 50;
    public int bannerRefreshMillis = 2000;
    public int preloadThreshold = 500;
    public long cacheExpireMillis = 60000;
    public int priority = 0;
    public String[] extraKeys;
    public String token;
    public boolean enabled = false;

    /**
     * Gives null for null, empty or whitespace-only input, so callers need only one null check.
     * For example, "  a " becomes "a".
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
