package com.velmera.adx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * A blurred copy of the bitmap (a box blur run three times, which approaches a Gaussian). Null
     * in gives null out.
     */
    public static Bitmap doStackBlur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // Works on a mutable ARGB_8888 copy so the source is left unchanged and each pixel is one
        // packed int.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and then the columns.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass of a box blur along rows or columns, with a sliding window sum (cost independent of the radius). */
    private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            // The line is copied first because results are written back into pixels while the
            // window still reads the unblurred values.
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            // The window starts with pixels 0 to radius. Near the edges it holds fewer pixels and
            // n shrinks, so edges average what exists instead of padding.
            int a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int k = 0; k <= Math.min(length - 1, radius); k++) {
                int c = line[k];
                // The unsigned shift keeps alpha in 0 to 255 instead of sign-extending it.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
            for (int i = 0; i < length; i++) {
                // Pixel i is written before the window moves. The window covers i - radius to i +
                // radius, clipped: with radius 2, pixel 0 averages pixels 0, 1 and 2.
                pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                // Adding i + radius + 1 and dropping i - radius moves the window to centre on i +
                // 1.
                int in = i + radius + 1;
                if (in < length) {
                    int c = line[in];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int out = i - radius;
                if (out >= 0) {
                    int c = line[out];
                    a -= c >>> 24;
                    r -= (c >> 16) & 0xff;
                    g -= (c >> 8) & 0xff;
                    b -= c & 0xff;
                    n--;
                }
            }
        }
    }

    /** Draws the view into a new bitmap; null when it has no size yet or cannot draw. */
    public static Bitmap viewToBitmap(View view) {
        try {
            // A view not yet laid out has zero size, and a bitmap cannot be made with zero width
            // or height.
            if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Accepts null, giving an empty drawable. */
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
