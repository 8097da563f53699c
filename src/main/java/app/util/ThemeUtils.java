/*
 * Reads one attribute value from the context's theme with obtainStyledAttributes. It returns -1 as
 * the color fallback or false as the boolean fallback when the attribute is not set, and it
 * recycles the TypedArray after each read.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeUtils {

    /**
     * 获取主题颜色
     *
     * @param context  Context
     * @param resColor 颜色属性
     * @return
     */
    public static int getThemeColor(final Context context,
                                    final int resColor) {
        final TypedValue value = new TypedValue();
        final int[] attribute = new int[]{resColor};
        final TypedArray typedArray = context.obtainStyledAttributes(value.resourceId,
                attribute);
        // Index 0 matches the one-element attribute array; the fallback -1 as a color int equals
        // 0xFFFFFFFF, which is opaque white.
        final int color = typedArray.getColor(0, -1);
        // Recycling hands the TypedArray back to the framework, so it must not be used afterward.
        typedArray.recycle();
        return color;
    }

    /**
     * 获取主题布尔值
     */
    public static boolean getThemeBoolean(final Context context,
                                          final int resColor) {
        final TypedValue value = new TypedValue();
        final int[] attribute = new int[]{resColor};
        final TypedArray typedArray = context.obtainStyledAttributes(value.resourceId,
                attribute);
        final boolean color = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return color;
    }
}
