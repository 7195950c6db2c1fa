/*
 * Styles an activity's status bar, but only on API 21 and later; on older versions
 * applyTranslucentStatus does nothing. It lets the content extend under the bar with dark icons.
 * The window paints the bar transparent for the two main screens and near-white for all other
 * activities.
 */
package com.syteza.weather.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syteza.weather.WeatherMainActivity;
import com.syteza.weather.ui.MainInfoActivity;

public class StatusBarUtils {

    public static boolean isLollipopOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * if android api level above LOLLIPOP, lays the activity out behind a light status bar
     * whose background is drawn by the window itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyTranslucentStatus(Activity mActivity) {
        if (isLollipopOrLater()){
            Window window = mActivity.getWindow();
            // While the translucent flag is set, setStatusBarColor has no effect, so it must be
            // cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content behind the status bar, and
            // LIGHT_STATUS_BAR switches the bar's icons to dark for a light background.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // Without this flag the window does not draw the bar background and the colour set
            // below is ignored.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent bar lets these screens' own backgrounds show behind the full-screen
            // layout.
            if(mActivity instanceof MainInfoActivity || mActivity instanceof WeatherMainActivity){
                window .setStatusBarColor(Color.TRANSPARENT);
            }else{
                window.setStatusBarColor(0xfffafafa);
            }
        }
    }
}
