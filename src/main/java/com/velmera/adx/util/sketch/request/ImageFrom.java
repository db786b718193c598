package com.velmera.adx.util.sketch.request;

/** Where a shown image came from. */
public enum ImageFrom {
    /**
     * AxImageView forwards the loader's value unchanged to DisplayListener.onCompleted.
     */
    NETWORK,
    MEMORY_CACHE
}
