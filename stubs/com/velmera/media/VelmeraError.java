/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

public interface VelmeraError {
    int getCode();

    String getMessage();
}
