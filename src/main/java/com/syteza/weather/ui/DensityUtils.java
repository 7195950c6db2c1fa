package com.syteza.weather.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions from the display metrics, and checks for placed app widgets.
 */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * True while at least one instance of the given widget provider is placed.
     */
    public static boolean isWidgetEnabled(Context context, Class<?> cls) {
        return hasWidgetInstance(context, cls);
    }

    public static boolean hasWidgetInstance(Context context, Class<?> cls) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, cls));
        return ids != null && ids.length > 0;
    }
}
