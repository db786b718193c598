package com.velmera.adx.hotfix;

/**
 * Settings of one deep-link jump; times are in milliseconds. With the defaults, 100 polls at 50 ms
 * span 5,000 ms.
 */
public final class DeepLinkConfig {
    public String vopt;
    public String targetPackage;
    public int detectType = 1;
    public int pollingMaxCount = 100;
    public int pollingIntervalMs = 50;
    public int askDialogTimeMs = 2000;
    public int cancelTimeMs = 500;
    /**
     * 60,000 ms is 60 s.
     */
    public long maxKeepTimeMs = 60000;
    public int dpMethod = 0;
    public String[] schemeWhitelist;
    public String referrerAuthority;
    public boolean schemeWhitelistEnabled = false;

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
