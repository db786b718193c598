package com.velmera.adx.hotfix;

/**
 * Delivers one request outcome to a RequestCallback according to resultType. A value of 2 calls
 * onStart, 0 calls onFinish, and 1 checks the response's ResponseCode header. Other values, or a
 * null listener, do nothing.
 */
public final class ResponseDispatcher implements Runnable {

    public final RequestCallback listener;

    public ParsedResult response;

    public int resultType;

    /**
     * The type argument is not stored. resultType stays 0, which means onFinish, until the caller
     * sets it, and response must be set before a type-1 run.
     */
    public ResponseDispatcher(int type, RequestCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            if (this.resultType == 0) {
                this.listener.onFinish();
            } else if (this.resultType == 2) {
                this.listener.onStart();
            } else if (this.resultType == 1) {
                // 仅 [200, 400) 区间的响应码视为成功
                if (parseCode((String) ((ResponseHeaders) this.response.headers).getFirst("ResponseCode")) >= 200
                        && parseCode((String) ((ResponseHeaders) this.response.headers).getFirst("ResponseCode")) < 400) {
                    int code = parseCode((String) ((ResponseHeaders) this.response.headers).getFirst("ResponseCode"));
                    if (code > 400) {
                        LogUtils.logLong("e", "The server response code " + code);
                        this.listener.onError(this.response);
                    } else {
                        this.listener.onResult(this.response);
                    }
                } else {
                    this.listener.onError(this.response);
                }
            }
        }
    }

    /**
     * A missing or non-numeric code becomes 0, which falls outside [200, 400), so the response
     * goes to onError; "404" does too.
     */
    private static int parseCode(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
