/*
 * Small color helpers: one parses a dot-separated r.g.b string into a drawable, and one darkens a
 * color by lowering its HSV value. setStatusBarColor passes its color through getColorVariation,
 * so the status bar shows the darker variant.
 */
package net.renvivex.android.bo.activity.commons.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Handle color.
 */

public class ColorUtils {

    /**
     * A regex for a literal dot, because String.split takes a pattern.
     */
    private static final String DOT = "\\.";
    private static final String TAG = "ColorUtils";

    /**
     * Builds a drawable from a dot separated "r.g.b" string, or returns null.
     */
    public static ColorDrawable getColorDrawable(String colors) {
        ColorDrawable drawable = null;
        String[] rgbArray = null;

        if (colors != null && !colors.isEmpty()) {
            rgbArray = colors.split(DOT);
            try {
                drawable = new ColorDrawable(Color.rgb(Integer.parseInt(rgbArray[0]),
                        Integer.parseInt(rgbArray[1]),
                        Integer.parseInt(rgbArray[2])));
            } catch (Exception e) {
                // Fewer than three parts or any non-number ends up here and returns null: for
                // example "255.0" or "a.b.c" give null, while "255.0.0" gives red.
                Log.e(TAG, "", e);
            }
        }
        return drawable;
    }

    /**
     * Returns a darker variant of the given color.
     */
    public static int getColorVariation(int color) {
        float[] hsv = new float[3];
        // Only the value (brightness) changes, while hue and saturation stay the same, so a value
        // of 1.0 becomes 0.8.
        Color.colorToHSV(color, hsv);
        // Value component
        hsv[2] *= 0.8f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static void setStatusBarColor(int color, Window window) {
        // Below Lollipop the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getColorVariation(color));
        }
    }
}
