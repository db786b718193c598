/*
 * A VelmeraError that carries only a message; its code is always 0, whatever the message.
 */
package com.velmera.adx.hotfix;

import com.velmera.media.VelmeraError;

/**
 * 广告错误简单实现类
 * 
 */
public final class SimpleAdError implements VelmeraError {
    public final String message;

    public SimpleAdError(String message) {
        this.message = message;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
