/*
 * Receives the init result: a success flag, plus a message that is empty on success.
 */
package com.velmera.adx.sdk;

public interface InitListener {

    void initCallback(boolean initSuc, String msg);
}
