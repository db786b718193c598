/*
 * Handles the config response from the bridge HTTP call. On code 200 with data, it stores the
 * model in the owning LimoConfigManager and caches an encrypted JSON copy. It then applies the
 * request host, the worker count and the debug flag before calling applyConfig. A non-200 response
 * only logs, and a failure changes nothing.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.model.config.LIMOConfigResponseModel;
import com.velmera.adx.sdk.bridge.BridgeHttpCallback;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.model.BaseBean;
import com.velmera.utils.GsonUtils;

public final class ConfigCallback implements BridgeHttpCallback<BaseBean<LIMOConfigResponseModel>> {

    public final LimoConfigManager owner;

    public ConfigCallback(LimoConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(BaseBean<LIMOConfigResponseModel> response) {
        try {
            if (response != null && response.getCode() == 200) {
                if (response.getData() != null) {
                    owner.config = response.getData();
                    AdLogger.log("config load success : " + owner.config.getConfigUrl());
                    if (owner.config != null) {
                        // The encrypted JSON is written under spCacheConfigureFileKey only when
                        // encryption yields a non-empty string.
                        String encoded = CryptoUtil.encrypt(GsonUtils.toJson(owner.config));
                        if (!StringUtils.isEmpty(encoded)) {
                            PrefsStore.put("spCacheConfigureFileKey", encoded);
                        }
                    }
                    if (!StringUtils.isEmpty(owner.getConfig().getAdRqHost())) {
                        DomainManager.setDomain(owner.getConfig().getAdRqHost());
                    }
                    int threadCount = owner.getConfig().getThreadSize();
                    if (threadCount > 0) {
                        // Takes effect only if AdConfig.createRequestQueue has not yet run,
                        // because poolSize is read once there.
                        AdConfig.poolSize = threadCount;
                    }
                    if (owner.getConfig().isDebug()) {
                        // This path only turns debug logging on. A false flag leaves the current
                        // setting unchanged.
                        AdLogger.settings.debug = true;
                    }
                    owner.applyConfig();
                }
            } else {
                AdLogger.log("config load no data");
            }
        } catch (Throwable tr) {
            AdLogger.error(tr);
        }
    }

    @Override
    public final void onFailure(int statusCode, String content) {
    }
}
