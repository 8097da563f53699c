/*
 * Overrides the horizontal DPI (xdpi) on a Resources object, on the resources of Utils.getApp(),
 * and on every DisplayMetrics instance that reflection finds in fields of the Resources class
 * chain. The field list is found once and cached in metricsFields, and later calls only rewrite
 * xdpi through those cached fields. adaptSystem reapplies the system's own xdpi, which also fills
 * that cache.
 */
package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calsatro.wx.tools.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ScreenAdapter {
    /**
     * Static cache shared by all calls, filled from whichever Resources object is passed first.
     */
    public static List<Field> metricsFields;

    /**
     * 适配xdpi
     */
    public static void adaptDensity(Resources resources, float xdpi) {
        resources.getDisplayMetrics().xdpi = xdpi;
        Utils.getApp().getResources().getDisplayMetrics().xdpi = xdpi;
        scanMetricsFields(resources, xdpi);
    }


    /**
     * 系统资源的适配
     */
    public static void adaptSystem() {
        adaptDensity(Resources.getSystem(), Resources.getSystem().getDisplayMetrics().xdpi);
    }

    public static void scanMetricsFields(Resources resources, float xdpi) {
        if (metricsFields == null) {
            metricsFields = new ArrayList<>();
            DisplayMetrics metrics;
            // Walks from the runtime class up through its superclasses, stopping early at the
            // first class that declares no fields.
            for (Class clazz = resources.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                Field[] declaredFields = clazz.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (Field field : declaredFields) {
                        // The test passes fields typed as DisplayMetrics or as any supertype of
                        // it, such as Object; a value that is null or not a DisplayMetrics comes
                        // back null from getMetricsFromField and is left out.
                        if (field.getType().isAssignableFrom(DisplayMetrics.class)) {
                            // setAccessible lets get read private fields.
                            field.setAccessible(true);
                            metrics = getMetricsFromField(resources, field);
                            if (metrics != null) {
                                metricsFields.add(field);
                                metrics.xdpi = xdpi;
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        } else {
            // Later calls skip the scan and reuse the cached fields.
            updateMetricsFields(resources, xdpi);
        }
    }

    public static void updateMetricsFields(Resources resources, float xdpi) {
        for (Field metricsField : metricsFields) {
            try {
                DisplayMetrics metrics = (DisplayMetrics) metricsField.get(resources);
                if (metrics != null) {
                    metrics.xdpi = xdpi;
                }
            } catch (Exception e) {
                Log.e("AdaptScreenUtils", "applyMetricsFields: " + e);
            }
        }
    }

    public static DisplayMetrics getMetricsFromField(Resources resources, Field field) {
        try {
            return (DisplayMetrics) field.get(resources);
        } catch (Exception e) {
            Log.e("AdaptScreenUtils", "getMetricsFromField: " + e);
            return null;
        }
    }
}
