/* Stand-in for the maker's host SDK (not served by any registry): the Application the host hands in. */
package com.velmera.sdk;

import android.app.Application;

import com.velmera.utils.ActivityUtils;

public class VelmeraSdkConfiguration {
    private static Application application;

    /** Called once by the host before any ad SDK call; also starts tracking its activities. */
    public static void setApplication(Application app) {
        application = app;
        ActivityUtils.init(app);
    }

    public static Application getApplication() {
        return application;
    }
}
