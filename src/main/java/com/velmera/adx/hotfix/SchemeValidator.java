/*
 * Decides by prefix whether a URI may be opened. http and https always pass, then the caller's
 * prefixes are tried, then a built-in list of app schemes; anything else is refused.
 */
package com.velmera.adx.hotfix;

import android.text.TextUtils;

public final class SchemeValidator {

    /**
     * Checked after the caller's list. Matching is a case-sensitive startsWith, so each entry
     * keeps its "://".
     */
    public static final String[] SCHEME_PREFIXES = {
            "taobao://", "tmall://", "tbopen://",
            "weixin://", "wechat://",
            "alipays://", "alipay://",
            "pinduoduo://", "pdd://",
            "jd://", "openapp.jdmobile://",
            "snssdk://", "aweme://", "kwai://",
            "meituan://", "imeituan://",
            "eleme://",
            "ctrip://",
            "dianping://",
            "sinaweibo://",
            "bilibili://",
            "youku://", "iqiyi://",
            "market://",
            "intent://"
    };

    public static boolean isSupportedScheme(String uri, String[] allowedSchemes) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return true;
        }
        if (allowedSchemes != null && allowedSchemes.length > 0) {
            for (int i = 0, l = allowedSchemes.length; i < l; i++) {
                String s = allowedSchemes[i];
                // Null or empty entries are skipped, since an empty prefix would match every URI.
                if (!TextUtils.isEmpty(s) && uri.startsWith(s)) {
                    return true;
                }
            }
        }
        for (String prefix : SCHEME_PREFIXES) {
            if (uri.startsWith(prefix)) {
                return true;
            }
        }
        if (uri.contains("://")) {
            AdLogger.debug("SchemeValidator", "Rejecting unknown scheme: "
                    + uri.substring(0, Math.min(uri.indexOf("://") + 3, uri.length())));
        }
        return false;
    }
}
