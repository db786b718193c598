package com.velmera.adx.hotfix;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.Dips;

/**
 * Half-screen splash (template 1021): the full-screen splash's ad, countdown and interactions
 * above, the host app's icon and name below.
 */
public final class SplashHalfScreenView extends SplashFullScreenView {

    public SplashHalfScreenView(Context context, AdSlot adSlot, AxNativeModel model) {
        super(context, adSlot, model);
    }

    @Override
    public View createContentView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Height 0 with weight 1 gives the ad all the height the app bar leaves.
        root.addView(super.createContentView(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout appBar = new LinearLayout(mContext);
        appBar.setGravity(Gravity.CENTER);
        int padding = Dips.dipsToIntPixels(16);
        appBar.setPadding(padding, padding, padding, padding);
        ImageView appIcon = new ImageView(mContext);
        // The icon and name are the host app's, read from mContext, not taken from the ad.
        appIcon.setImageDrawable(mContext.getApplicationInfo().loadIcon(mContext.getPackageManager()));
        int iconSize = Dips.dipsToIntPixels(40);
        appBar.addView(appIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView appName = new TextView(mContext);
        appName.setText(AppInfo.getAppName(mContext));
        // Half the padding, 8 dp, separates the name from the icon; at a density of 3 that is 48 /
        // 2 = 24 px.
        appName.setPadding(padding / 2, 0, 0, 0);
        appBar.addView(appName);
        // WRAP_CONTENT keeps the bar at its content height: the 40 dp icon plus 16 dp padding
        // above and below, 72 dp in all.
        root.addView(appBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
