/*
 * Empty interface with no methods, so it serves only as a type.
 */
package com.velmera.adx.hotfix;

public interface Marker {
}
