package com.velmera.adx.hotfix;

import java.util.HashMap;

public final class MapProvider implements MapSupplier {
    @Override
    public final HashMap toMap() {
        // Returns a new empty map on every call, so callers may change it.
        return new HashMap<>();
    }
}
