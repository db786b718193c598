/*
 * Walks a view tree depth-first. It divides each TextView's pixel text size by the system font
 * scale, so scaled text shows at the size it would have at scale 1.
 */
package com.velmera.adx.hotfix;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FontScaleUtils {
    public static void resetTextScale(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A scale within 0.01 of 1, or a scale of 0 or below, leaves the size unchanged.
            // Calling this twice on the same tree divides twice.
            float fontScale = textView.getResources().getConfiguration().fontScale;
            // undo the system font scale so the text keeps its pixel size
            if (!(fontScale <= 0.0f) && !(Math.abs(fontScale - 1.0f) <= 0.01f)) {
                // For example, 26 px at scale 1.3 becomes 20 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() / fontScale);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                resetTextScale(viewGroup.getChildAt(i));
            }
        }
    }
}
