/*
 * Pads an activity's or fragment's content so the soft keyboard does not cover it, acting as a
 * global-layout listener on the decor view. The constructor picks the view to pad (the fragment's
 * view, the content frame's first child or a DrawerLayout's first child, else the frame itself)
 * and saves that child's original padding. onGlobalLayout compares the hidden height with the
 * navigation bar size and sets bottom padding. applyPadding puts the original padding back and
 * removeListener detaches; both do so only while isPop is true.
 */
package com.velmera.adx.hotfix;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.velmera.adx.util.immersionbar.BarHide;

public final class KeyboardPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImmersionBarDelegate barDelegate;
    public final Window window;
    public final View decorView;
    public final View contentView;
    /**
     * Gates applyPadding and removeListener; removeListener sets it back to false after detaching.
     */
    public boolean isPop;
    public View childOfContent;
    /**
     * onGlobalLayout repads only when the hidden height differs from this value; a child bar's
     * listener resets its parent's value to 0.
     */
    public int lastKeyboardHeight;
    /**
     * The four padding fields hold childOfContent's original padding from construction and stay 0
     * when there is no child.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public KeyboardPaddingListener(ImmersionBarDelegate barDelegate) {
        this.paddingLeft = 0;
        this.paddingTop = 0;
        this.paddingRight = 0;
        this.paddingBottom = 0;
        this.barDelegate = barDelegate;
        this.window = barDelegate.getWindow();
        this.decorView = this.window.getDecorView();
        FrameLayout frameLayout = this.decorView.findViewById(android.R.id.content);
        // In fragment mode the support fragment's view comes before a platform fragment's; with
        // neither, childOfContent stays null and the content frame is padded.
        if (barDelegate.isFragment()) {
            Fragment supportFragment = barDelegate.getSupportFragment();
            if (supportFragment != null) {
                this.childOfContent = supportFragment.getView();
            } else {
                android.app.Fragment fragment = barDelegate.getFragment();
                if (fragment != null) {
                    this.childOfContent = fragment.getView();
                }
            }
        } else {
            this.childOfContent = frameLayout.getChildAt(0);
            // For a DrawerLayout, its first child, the main content, is padded instead of the
            // drawer.
            if (this.childOfContent != null && (this.childOfContent instanceof DrawerLayout)) {
                this.childOfContent = ((DrawerLayout) this.childOfContent).getChildAt(0);
            }
        }
        if (this.childOfContent != null) {
            this.paddingLeft = this.childOfContent.getPaddingLeft();
            this.paddingTop = this.childOfContent.getPaddingTop();
            this.paddingRight = this.childOfContent.getPaddingRight();
            this.paddingBottom = this.childOfContent.getPaddingBottom();
        }
        // 有子 View 时对子 View 设置 padding，否则对 content 本身设置
        View view = this.childOfContent;
        if (view == null) {
            view = frameLayout;
        }
        this.contentView = view;
    }

    /**
     * With a child, its saved padding is restored; otherwise the frame gets barDelegate's padding
     * values.
     */
    public final void applyPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.isPop) {
            if (this.childOfContent != null) {
                this.contentView.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
            } else {
                this.contentView.setPadding(this.barDelegate.paddingLeft, this.barDelegate.paddingTop, this.barDelegate.paddingRight, this.barDelegate.paddingBottom);
            }
        }
    }

    public final void removeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.isPop) {
            this.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.isPop = false;
        }
    }

    @Override
    public final void onGlobalLayout() {
        BarConfig barConfig;
        int navigationBarHeight;
        ImmersionBarDelegate barDelegate = this.barDelegate;
        // Nothing happens unless the bar config has keyboardAdjust set.
        if (barDelegate == null || (barConfig = barDelegate.barConfig) == null || !barConfig.keyboardAdjust) {
            return;
        }
        if (this.barDelegate.barSizes == null) {
            this.barDelegate.barSizes = new SystemBarSizes(this.barDelegate.activity);
        }
        SystemBarSizes barSizes = this.barDelegate.barSizes;
        // With the navigation bar at the side, its width is used as navigationBarHeight in the
        // checks below.
        if (barSizes.isNavigationAtBottom()) {
            navigationBarHeight = barSizes.navigationBarHeight;
        } else {
            navigationBarHeight =  barSizes.navigationBarWidth;
        }
        Rect rect = new Rect();
        this.decorView.getWindowVisibleDisplayFrame(rect);
        // For example a content height of 2000 and a visible bottom of 1200 gives 800 hidden
        // pixels.
        int rootInvisibleHeight = this.contentView.getHeight() - rect.bottom;
        if (rootInvisibleHeight != this.lastKeyboardHeight) {
            this.lastKeyboardHeight = rootInvisibleHeight;
            // 本次布局中键盘是否弹出
            boolean popup = true;
            // When the content frame fits system windows, padding is left unchanged and only the
            // popup decision is made; with a 100 bar, a hidden 180 gives 80, which is not above
            // 100, so the keyboard counts as hidden.
            if (ImmersionBarDelegate.checkFitsSystemWindows(this.window.getDecorView().findViewById(android.R.id.content))) {
                if (rootInvisibleHeight - navigationBarHeight <= navigationBarHeight) {
                    popup = false;
                }
            } else if (this.childOfContent != null) {
                // Bottom padding becomes the hidden height plus the original bottom padding, e.g.
                // 800 + 16 = 816. At or below the bar height, it goes back to the original 16.
                if (rootInvisibleHeight > navigationBarHeight) {
                    rootInvisibleHeight += this.paddingBottom;
                } else {
                    rootInvisibleHeight = this.paddingBottom;
                    popup = false;
                }
                this.contentView.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, rootInvisibleHeight);
            } else {
                int bottomMargin = this.barDelegate.paddingBottom;

                // Bottom padding becomes the full hidden height when that exceeds twice the bar
                // height. Otherwise it is barDelegate.paddingBottom.
                int keyboardHeight = rootInvisibleHeight - navigationBarHeight;
                // With a 100 bar and 800 hidden, keyboardHeight 700 exceeds 100, so the padding is
                // 800; 150 hidden gives 50 and keeps barDelegate.paddingBottom.
                if (keyboardHeight > navigationBarHeight) {
                    bottomMargin = keyboardHeight + navigationBarHeight;
                } else {
                    popup = false;
                }
                this.contentView.setPadding(this.barDelegate.paddingLeft, this.barDelegate.paddingTop, this.barDelegate.paddingRight, bottomMargin);
            }
            // When the keyboard is judged hidden, the bar is updated again unless barHide is
            // FLAG_SHOW_BAR.
            if (!popup && this.barDelegate.barConfig.barHide != BarHide.FLAG_SHOW_BAR) {
                this.barDelegate.updateBar();
            }
            // When the keyboard is judged hidden, the parent bar's listener also gets its padding
            // back, and its height reset to 0 makes its next layout pass measure afresh.
            if (!popup && this.barDelegate.parentBar != null && this.barDelegate.parentBar.keyboardListener != null) {
                this.barDelegate.parentBar.keyboardListener.applyPadding();
                this.barDelegate.parentBar.keyboardListener.lastKeyboardHeight = 0;
            }
        }
    }
}
