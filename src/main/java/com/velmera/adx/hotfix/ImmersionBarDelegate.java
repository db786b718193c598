package com.velmera.adx.hotfix;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Applies a BarConfig to the system bars of an Activity, Dialog or Fragment window: bar colours,
 * full-screen layout, keyboard padding, and re-applying when the navigation bar
 * changes. A Dialog or DialogFragment window is a child of its Activity's bars (hasParent).
 */
public final class ImmersionBarDelegate implements RunnableTask {
    public final Activity activity;
    public final Window window;
    public Fragment supportFragment;
    public android.app.Fragment fragment;
    public final BarConfig barConfig = new BarConfig();
    /** Set once the bars are applied; cleared by ImmersionBarCleaner.release(). */
    public boolean immersed;
    public KeyboardPaddingListener keyboardListener;
    public boolean hasParent;
    /** The Activity's delegate when this one is a child; may stay null. */
    public ImmersionBarDelegate parentBar;
    /** Content padding before the keyboard padding, restored when the keyboard closes. */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    /** Bar sizes; null until measured, and reset when the navigation bar changes. */
    public SystemBarSizes barSizes;

    public ImmersionBarDelegate(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
    }

    public ImmersionBarDelegate(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.window = dialog.getWindow();
        this.hasParent = true;
    }

    public ImmersionBarDelegate(Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.window = activity.getWindow();
        this.supportFragment = fragment;
    }

    public ImmersionBarDelegate(DialogFragment fragment) {
        this.activity = fragment.requireActivity();
        this.window = fragment.requireDialog().getWindow();
        this.supportFragment = fragment;
        this.hasParent = true;
    }

    public ImmersionBarDelegate(android.app.Fragment fragment) {
        this.activity = fragment.getActivity();
        this.window = activity.getWindow();
        this.fragment = fragment;
    }

    public ImmersionBarDelegate(android.app.DialogFragment fragment) {
        this.activity = fragment.getActivity();
        this.window = fragment.getDialog().getWindow();
        this.fragment = fragment;
        this.hasParent = true;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isFragment() {
        return supportFragment != null || fragment != null;
    }

    public Fragment getSupportFragment() {
        return supportFragment;
    }

    public android.app.Fragment getFragment() {
        return fragment;
    }

    /**
     * Applies the bar colours (alpha is the transparency: 0 opaque, 1 clear) and the visibility
     * flags, starts the keyboard padding when keyboardEnable is set, and follows navigation bar
     * changes.
     */
    public void updateBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(withTransparency(barConfig.statusBarColor, barConfig.statusBarAlpha));
        window.setNavigationBarColor(withTransparency(barConfig.navigationBarColor, barConfig.navigationBarAlpha));
        restoreSystemBars();
        if (barConfig.keyboardEnable && keyboardListener == null) {
            View content = window.getDecorView().findViewById(android.R.id.content);
            paddingLeft = content.getPaddingLeft();
            paddingTop = content.getPaddingTop();
            paddingRight = content.getPaddingRight();
            paddingBottom = content.getPaddingBottom();
            window.setSoftInputMode(barConfig.keyboardMode);
            keyboardListener = new KeyboardPaddingListener(this);
            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            keyboardListener.isPop = true;
            barConfig.keyboardAdjust = true;
        }
        NavigationBarObserver observer = NavigationBarObserver.Holder.INSTANCE;
        observer.register(activity.getApplication());
        if (observer.listeners == null) {
            observer.listeners = new ArrayList<>();
        }
        if (!observer.listeners.contains(this)) {
            observer.listeners.add(this);
        }
        immersed = true;
    }

    /**
     * Sets the decor view's visibility flags from fullScreen (content laid out behind the bars).
     */
    public void restoreSystemBars() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (barConfig.fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * True when the view, or one of its direct children, fits system windows.
     */
    public static boolean checkFitsSystemWindows(View view) {
        if (view == null) {
            return false;
        }
        if (view.getFitsSystemWindows()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getFitsSystemWindows()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The navigation bar was shown or hidden (NavigationBarObserver): its size is measured again
     * and the bars re-applied once the change is laid out.
     */
    @Override
    public void onResult(boolean navigationBarShown) {
        barSizes = null;
        window.getDecorView().post(this);
    }

    @Override
    public void run() {
        if (immersed) {
            updateBar();
        }
    }

    private static int withTransparency(int color, float transparency) {
        return Color.argb(Math.round(Color.alpha(color) * (1 - transparency)),
                Color.red(color), Color.green(color), Color.blue(color));
    }
}
