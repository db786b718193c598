/*
 * Empty interface that declares no methods.
 */
package com.velmera.adx.hotfix;

public interface MarkerInterface {
}
