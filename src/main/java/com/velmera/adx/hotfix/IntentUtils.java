package com.velmera.adx.hotfix;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public final class IntentUtils {
    public static void setLaunchFlags(Intent intent) {
        Uri data = intent.getData();
        intent.setFlags((data == null || !data.toString().toLowerCase(Locale.ROOT).startsWith("tbopen://")) ? 268468224 : 805339136);
    }
}
