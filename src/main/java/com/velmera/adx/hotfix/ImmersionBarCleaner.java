/*
 * Holds an ImmersionBarDelegate for an activity, a dialog or a fragment host, and drives it. run()
 * remeasures the bar sizes and reapplies the bar settings. release() detaches the keyboard and
 * navigation-bar listeners and resets the parent bar. It then clears the delegate, so any later
 * call to these methods does nothing.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velmera.adx.util.immersionbar.BarHide;

import java.util.ArrayList;

public final class ImmersionBarCleaner implements Runnable {
    public ImmersionBarDelegate controller;

    public ImmersionBarCleaner(Activity activity, Dialog dialog) {
        if (this.controller == null) {
            this.controller = new ImmersionBarDelegate(activity, dialog);
        }
    }

    /**
     * Accepts an Activity, an androidx Fragment or a platform Fragment, and each DialogFragment
     * variant gets its own delegate constructor. Any other host leaves the controller null, so
     * run, restoreSystemBars and release all do nothing.
     */
    public ImmersionBarCleaner(Object host) {
        if (host instanceof Activity) {
            if (this.controller != null) {
                return;
            }
            this.controller = new ImmersionBarDelegate((Activity) host);
        } else if (host instanceof Fragment) {
            if (this.controller != null) {
                return;
            }
            this.controller = host instanceof DialogFragment ? new ImmersionBarDelegate((DialogFragment) host) : new ImmersionBarDelegate((Fragment) host);
        } else if (host instanceof android.app.Fragment) {
            if (this.controller != null) {
                return;
            }
            this.controller = host instanceof android.app.DialogFragment ? new ImmersionBarDelegate((android.app.DialogFragment) host) : new ImmersionBarDelegate((android.app.Fragment) host);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        ImmersionBarDelegate immersionBarDelegate = this.controller;
        // Returns when there is no delegate, for example after release() or for an unsupported
        // host, and when the delegate has no activity.
        if (immersionBarDelegate == null || immersionBarDelegate.activity == null) {
            return;
        }
        // Measures the bars afresh and applies the delegate's bar settings to its window.
        immersionBarDelegate.barSizes = new SystemBarSizes(immersionBarDelegate.activity);
        immersionBarDelegate.updateBar();
    }

    public final void restoreSystemBars() {
        ImmersionBarDelegate immersionBarDelegate = this.controller;
        if (immersionBarDelegate != null && immersionBarDelegate.immersed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            immersionBarDelegate.barConfig.getClass();
        }
    }

    /**
     * The keyboard listener and the navigation-bar registration are removed only while the
     * delegate still has an activity. The parent bar is reset whether or not there is an activity.
     */
    public final void release() {
        ImmersionBarDelegate immersionBarDelegate = this.controller;
        if (immersionBarDelegate != null) {
            if (immersionBarDelegate.activity != null) {
                KeyboardPaddingListener keyboardPaddingListener = this.controller.keyboardListener;
                if (keyboardPaddingListener != null) {
                    keyboardPaddingListener.removeListener();
                    // Clearing the reference keeps removeListener from being called a second time
                    // on the same listener.
                    this.controller.keyboardListener = null;
                }
                NavigationBarObserver companion = NavigationBarObserver.Holder.INSTANCE;
                ImmersionBarDelegate data = this.controller;
                ArrayList<RunnableTask> arrayList = companion.listeners;
                if (arrayList != null) {
                    arrayList.remove(data);
                }
                ContentChangeObserver observer = ContentChangeObserver.Holder.INSTANCE;
                this.controller.barConfig.getClass();
                observer.getClass();
            }
            // When the delegate has a parent, the parent's keyboard adjustment is turned off. The
            // parent restores its system bars unless its bar-hide mode is FLAG_SHOW_BAR.
            if (this.controller.hasParent) {
                ImmersionBarDelegate parentBar = this.controller.parentBar;
                if (parentBar != null) {
                    BarConfig barConfig = parentBar.barConfig;
                    barConfig.keyboardAdjust = false;
                    if (barConfig.barHide != BarHide.FLAG_SHOW_BAR) {
                        parentBar.restoreSystemBars();
                    }
                }
            }
            this.controller.immersed = false;
            // Once this is null, a second release() or a later run() returns at once.
            this.controller = null;
        }
    }
}
