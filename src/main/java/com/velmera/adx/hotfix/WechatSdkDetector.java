package com.velmera.adx.hotfix;

/** Whether the host app ships the WeChat OpenSDK. */
public final class WechatSdkDetector {

    private WechatSdkDetector() {
    }

    public static boolean isWechatSdkAvailable() {
        try {
            // Catching Throwable also treats a class that fails to load or link as absent.
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isEnabled() {
        return isWechatSdkAvailable();
    }
}
