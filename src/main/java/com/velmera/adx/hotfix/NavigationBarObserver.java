package com.velmera.adx.hotfix;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Watches the system setting navigationbar_is_min on the main looper and tells listeners when it
 * changes.
 */
public final class NavigationBarObserver extends ContentObserver {

    public ArrayList<RunnableTask> listeners;
    public Application application;

    /**
     * Default used when the setting is absent. Listeners see that case as true.
     */
    public static final int ALWAYS_ZERO = 0;
    public Boolean registered = Boolean.FALSE;

    public NavigationBarObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    public static final class Holder {
        /**
         * Holder class gives a lazily created single instance.
         */
        public static final NavigationBarObserver INSTANCE = new NavigationBarObserver();
    }

    public final void register(Application application) {
        this.application = application;
        // Below API 17 nothing is registered, and onChange does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (application != null && application.getContentResolver() != null) {
                // registered stops repeat calls from adding the observer twice. It stays FALSE
                // when the URI lookup returns null, so a later call tries again.
                if(!registered) {
                    // 注册ContentObserver
                    Uri uri = Settings.System.getUriFor("navigationbar_is_min");
                    if (uri != null) {
                        this.application.getContentResolver().registerContentObserver(uri, true, this);
                        registered = Boolean.TRUE;
                    }
                }
            }
        }
    }

    @Override
    public final void onChange(boolean selfChange) {
        // With null or empty listeners the setting is not read at all.
        super.onChange(selfChange);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Context context = this.application;
            if (context != null && context.getContentResolver() != null) {
                if(listeners != null && !listeners.isEmpty()) {
                    // A value of 0, including the missing-setting default, is passed as true. Any
                    // other value is passed as false.
                    int flag = Settings.System.getInt(this.application.getContentResolver(), "navigationbar_is_min", ALWAYS_ZERO);
                    for (RunnableTask listener : listeners) {
                        listener.onResult(flag == 0);
                    }
                }
            }
        }
    }
}
