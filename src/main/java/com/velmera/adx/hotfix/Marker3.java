/*
 * Empty marker interface with no methods; implementing it adds no behavior.
 */
package com.velmera.adx.hotfix;

public interface Marker3 {
}
