package com.velmera.adx.hotfix;

/** The ad domain the last fetched config named. */
public final class DomainManager {

    public static volatile String domain;

    private DomainManager() {
    }

    public static void setDomain(String domain) {
        DomainManager.domain = domain;
    }
}
