package com.velmera.adx.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImmersionBarCleanerTest {

    @Test
    public void barsAppliedToActivityFollowKeyboardAndNavBarAndAreCleanedUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        // The page's own bottom padding. The keyboard padding is added on top of it and it comes
        // back after.
        page.setPadding(0, 0, 0, 16);
        activity.setContentView(page);
        ImmersionBarCleaner cleaner = new ImmersionBarCleaner(activity);
        ImmersionBarDelegate bars = cleaner.controller;
        bars.barConfig.keyboardEnable = true;
        bars.barConfig.fullScreen = true;
        // Alpha 1 gives a transparent navigation bar and alpha 0 a black one.
        bars.barConfig.navigationBarAlpha = 1f;

        cleaner.run();
        View decor = activity.getWindow().getDecorView();
        assertTrue(bars.immersed);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        assertEquals("alpha 1 is a clear bar", Color.TRANSPARENT, activity.getWindow().getNavigationBarColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        // Stays registered for navigation bar changes until release.
        assertTrue(NavigationBarObserver.Holder.INSTANCE.listeners.contains(bars));

        // keyboard opens: 600 px hidden below the visible frame, padded on top of the page's 16
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // 600 px below the visible frame reads as an open keyboard: 16 + 600 = 616.
        page.layout(0, 0, page.getWidth(), visible.bottom + 600);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(616, page.getPaddingBottom());
        page.layout(0, 0, page.getWidth(), visible.bottom);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("keyboard closes: the page's own padding is back", 16, page.getPaddingBottom());

        // navigation bar setting changes: the bars are re-applied
        bars.barConfig.navigationBarAlpha = 0f;
        // This is the settings change the observer listens to, and idling lets it re-apply the
        // bars.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("navigationbar_is_min"), null);
        ShadowLooper.idleMainLooper();
        assertEquals(Color.BLACK, activity.getWindow().getNavigationBarColor());

        // Release drops the controller and its listeners, and a later run() does nothing.
        cleaner.release();
        assertNull(cleaner.controller);
        assertFalse(bars.immersed);
        assertFalse(NavigationBarObserver.Holder.INSTANCE.listeners.contains(bars));
        assertNull(bars.keyboardListener);
        cleaner.run();
        assertFalse(bars.immersed);

        Dialog dialog = new Dialog(activity);
        // Bars for a dialog go to the dialog's window, which leaves the activity's navigation bar
        // black from above.
        ImmersionBarCleaner dialogBars = new ImmersionBarCleaner(activity, dialog);
        dialogBars.controller.barConfig.navigationBarAlpha = 1f;
        dialogBars.run();
        assertTrue(dialogBars.controller.hasParent);
        assertEquals("applied to the dialog's window", Color.TRANSPARENT, dialog.getWindow().getNavigationBarColor());
        assertEquals(Color.BLACK, activity.getWindow().getNavigationBarColor());
    }
}
