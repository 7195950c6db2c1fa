/*
 * Reads the "CtaDialogShown" flag from the private "Weather" preferences, which
 * WeatherMainActivity writes when its dialog checkbox is ticked, and returns false while the flag
 * is unset.
 */
package com.syteza.weather;

import android.content.Context;
import android.content.SharedPreferences;

public class CtaDialogPrefs {
    public static boolean isCtaDialogShown(Context context) {
        boolean shown = false;
        SharedPreferences settings = context.getSharedPreferences(
                "Weather", Context.MODE_PRIVATE);
        if (settings != null) {
            shown = settings.getBoolean("CtaDialogShown", false);
        }
        return shown;
    }
}
