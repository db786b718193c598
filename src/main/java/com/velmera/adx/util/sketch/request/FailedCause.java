package com.velmera.adx.util.sketch.request;

/** Why an image could not be shown. */
public enum FailedCause {
    /**
     * AxImageView passes the loader's value straight to DisplayListener.onFailed.
     */
    URI_INVALID,
    DOWNLOAD_FAIL,
    DECODE_FAIL
}
