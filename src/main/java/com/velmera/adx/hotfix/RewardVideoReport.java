/*
 * Only writes the event and the model's request id ("null" without a model) to AdLogger.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;

public final class RewardVideoReport {

    public static void reportEvent(AxNativeModel model, String event) {
        AdLogger.log(new Object[]{"RewardVideoReportUtils", "reportEvent: " + event + ", requestId=" + (model != null ? model.requestId : "null")});
    }
}
