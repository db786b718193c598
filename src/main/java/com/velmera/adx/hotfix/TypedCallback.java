package com.velmera.adx.hotfix;

public interface TypedCallback<T> {
}
