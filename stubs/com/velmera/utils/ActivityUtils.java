/* Stand-in for the maker's utility library (not served by any registry): only what the SDK calls. */
package com.velmera.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

/** Tracks the live activities of the Application and dispatches lifecycle events per activity. */
public final class ActivityUtils {
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    private static final Map<Activity, List<Utils.ActivityLifecycleCallbacks>> CALLBACKS = new WeakHashMap<>();
    private static Application registered;

    private ActivityUtils() {
    }

    public static synchronized void init(Application app) {
        if (app == null || app == registered) {
            return;
        }
        registered = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle state) {
                moveToTop(a);
                dispatch(a, Utils.ActivityLifecycleCallbacks::onActivityCreated);
            }

            @Override
            public void onActivityStarted(Activity a) {
                dispatch(a, Utils.ActivityLifecycleCallbacks::onActivityStarted);
            }

            @Override
            public void onActivityResumed(Activity a) {
                moveToTop(a);
                dispatch(a, Utils.ActivityLifecycleCallbacks::onActivityResumed);
            }

            @Override
            public void onActivityPaused(Activity a) {
                dispatch(a, Utils.ActivityLifecycleCallbacks::onActivityPaused);
            }

            @Override
            public void onActivityStopped(Activity a) {
                dispatch(a, Utils.ActivityLifecycleCallbacks::onActivityStopped);
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                synchronized (ActivityUtils.class) {
                    ACTIVITIES.remove(a);
                }
                dispatch(a, Utils.ActivityLifecycleCallbacks::onActivityDestroyed);
                synchronized (ActivityUtils.class) {
                    CALLBACKS.remove(a);
                }
            }
        });
    }

    private static synchronized void moveToTop(Activity a) {
        ACTIVITIES.remove(a);
        ACTIVITIES.addLast(a);
    }

    private static void dispatch(Activity a, BiConsumer<Utils.ActivityLifecycleCallbacks, Activity> event) {
        List<Utils.ActivityLifecycleCallbacks> list;
        synchronized (ActivityUtils.class) {
            List<Utils.ActivityLifecycleCallbacks> found = CALLBACKS.get(a);
            list = found == null ? null : new ArrayList<>(found);
        }
        if (list != null) {
            for (Utils.ActivityLifecycleCallbacks cb : list) {
                event.accept(cb, a);
            }
        }
    }

    /** The most recently created or resumed activity that is still alive, or null. */
    public static synchronized Activity getTopActivity() {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity a = ACTIVITIES.get(i);
            if (isActivityAlive(a)) {
                return a;
            }
        }
        return null;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static synchronized void addActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        if (activity != null && callbacks != null) {
            CALLBACKS.computeIfAbsent(activity, k -> new ArrayList<>()).add(callbacks);
        }
    }

    public static synchronized void removeActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        List<Utils.ActivityLifecycleCallbacks> list = CALLBACKS.get(activity);
        if (list != null) {
            list.remove(callbacks);
        }
    }
}
