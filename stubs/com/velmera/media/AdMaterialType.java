/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

public enum AdMaterialType {
    IMAGE, VIDEO
}
