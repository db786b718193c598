package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.velmera.adx.model.AppInstallState;
import com.velmera.adx.util.StringUtils;

import java.io.File;

/**
 * Install state of the app a download-reward ad promotes. Every change of state is passed to the
 * listener; the starting state from initState is not.
 */
public final class AppInstallStateTracker {

    public interface StateChangeListener {
        void onStateChanged(AppInstallState oldState, AppInstallState newState);
    }

    /**
     * UNKNOWN until initState runs.
     */
    public AppInstallState state = AppInstallState.UNKNOWN;
    public String packageName;
    /** Where the downloaded package is stored; may be null. */
    public final String apkPath;
    public StateChangeListener listener;

    public AppInstallStateTracker(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    public static boolean isPackageInstalled(Activity activity, String packageName) {
        if (activity == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** INSTALLED when the package is on the device, DOWNLOADED when its file is, else NOT_DOWNLOADED. */
    public synchronized void initState(Activity activity) {
        if (isPackageInstalled(activity, packageName)) {
            state = AppInstallState.INSTALLED;
        } else if (apkPath != null && new File(apkPath).isFile()) {
            state = AppInstallState.DOWNLOADED;
        } else {
            state = AppInstallState.NOT_DOWNLOADED;
        }
    }

    /**
     * A step of the download and install flow: it only moves forward, except out of a failed
     * state, where a retry may go back to the step that failed.
     */
    public synchronized void transitionTo(AppInstallState next) {
        boolean failed = state == AppInstallState.DOWNLOAD_FAILED || state == AppInstallState.INSTALL_FAILED;
        // Relies on AppInstallState codes rising along the flow. A next state with an equal or
        // lower code is ignored unless the current state is a failed one.
        if (next.code > state.code || failed) {
            updateState(next);
        }
    }

    /** Sets a state observed from outside the flow, whatever the current one. */
    public synchronized void updateState(AppInstallState next) {
        AppInstallState old = state;
        // Repeats of the same state are dropped, so the listener hears only real changes.
        if (old == next) {
            return;
        }
        state = next;
        AdLogger.logInfo("AdDownload", "[event=installState][old=" + old + "][new=" + next + "][packageName=" + packageName + "]");
        StateChangeListener l = listener;
        // The listener runs on the caller's thread while this object's lock is held, so it must
        // not wait on a thread that calls into this tracker.
        if (l != null) {
            l.onStateChanged(old, next);
        }
    }

    public synchronized void markFailed(AppInstallState failedState) {
        updateState(failedState);
    }

    /** The installed package may be named differently from the ad's download info. */
    public synchronized void upgradePackageName(String name) {
        // The next initState checks for the new name.
        packageName = name;
    }
}
