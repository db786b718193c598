/*
 * Lets an object expose itself as a raw HashMap through toMap.
 */
package com.velmera.adx.hotfix;

import java.util.HashMap;

public interface MapSupplier {
    public HashMap toMap();
}
