/*
 * Implements LocationCallback without declaring any members of its own.
 */
package com.velmera.adx.hotfix;

public final class NoOpLocationCallback implements LocationFetcher.LocationCallback {
}
