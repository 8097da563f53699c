/*
 * Reads the display width and density to convert dp to pixels and to rescale pt units so that a
 * 360 pt design spans the screen width. adaptToScreen derives an xdpi from the width and hands it
 * to ScreenAdapter.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

public class ScreenUtils {
    /** Width, in pt, that layouts are designed for (see adaptToScreen). */
    public static final float DESIGN_WIDTH_PT = 360f;

    /**
     * Screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns only the width, not the height or a diagonal.
     */
    public static int getScreenSize(Context context) {
        return getScreenWidth(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scales pt units to the screen width, so DESIGN_WIDTH_PT pt fill the width (xdpi = 72 pt per
     * inch).
     */
    public static void adaptToScreen(Activity activity) {
        // On a 1080 px wide screen, 1080 * 72 / 360 = 216, so one pt becomes 216 / 72 = 3 px and
        // 360 pt cover 1080 px.
        float xdpi = getScreenWidth(activity) * 72f / DESIGN_WIDTH_PT;
        ScreenAdapter.adaptDensity(activity.getResources(), xdpi);
    }
}
