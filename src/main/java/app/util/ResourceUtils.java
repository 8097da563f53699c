/*
 * Thin wrappers that resolve a color or drawable resource through ContextCompat, so callers need
 * no API-level check of their own.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Resource lookups that work on every API level (ContextCompat).
 */
public class ResourceUtils {

    public static int getColorSafe(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
