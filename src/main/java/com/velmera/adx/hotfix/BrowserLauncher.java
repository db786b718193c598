package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velmera.adx.activity.WebViewActivity;
import com.velmera.adx.sdk.ContextHolder;
import com.velmera.adx.util.StringUtils;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.Base64Utils;

public final class BrowserLauncher {
    /**
     * With openOutside and a non-empty url, an ACTION_VIEW intent is sent. Otherwise WebViewActivity
     * opens the url, or a fixed fallback when the url is empty.
     */
    public static void openUrl(boolean openOutside, String url) {
        try {
            Context context;
            // Prefers the live top activity and falls back to the application context.
            if (ActivityUtils.isActivityAlive(ActivityUtils.getTopActivity())) {
                context = ActivityUtils.getTopActivity();
            } else {
                context = ContextHolder.getGlobalAppContext();
            }
            
            if (openOutside && !StringUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                WebViewActivity.open(context, StringUtils.isEmpty(url)
                        ? Base64Utils.decodeStr(EncodedConstants.encodedLandingPageUrl)
                        : url);
            }
        } catch (Exception e) {
            // Any failure, including no activity able to handle the intent, is logged and
            // swallowed.
            AdLogger.error(ErrorFormatter.appendMessage(e, new StringBuilder("openBrowser failed::")));
        }
    }
}
