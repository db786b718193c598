package com.velmera.adx.hotfix;

import java.util.Comparator;

/**
 * Orders header names ignoring case, so "content-type" and "Content-Type" share one entry.
 */
public final class CaseInsensitiveComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        // A null name on either side throws NullPointerException.
        return a.compareToIgnoreCase(b);
    }
}
