/*
 * Drives the app through its first three screens under Robolectric with native graphics, and
 * writes a PNG of each one. It starts the weather server and grants coarse location before the
 * first activity starts. It captures the first-run dialog, accepts it with the box ticked, and
 * then follows each activity that starts next. settle runs between each step and the capture that
 * follows it. save draws a view into a bitmap, writes it under target/screens and prints where the
 * file went.
 */
package com.syteza.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import com.syteza.weather.ui.AddCityActivity;
import com.syteza.weather.ui.MainInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android would (see README). Not a test: it asserts
 * nothing and the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // The server has to be running before WeatherMainActivity starts, because what the later
        // screens show is fetched from it.
        System.out.println("weather server on port " + startServer().port());
        Application app = RuntimeEnvironment.getApplication();
        // Granting location first keeps the dialog's continue button from stopping at a runtime
        // permission request; WeatherMainActivityTest shows a denial keeps the activity open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        Activity main = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        // The dialog is captured while it is still showing, before it is answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        save(main, "WeatherMainActivity-dialog", dialog.getWindow().getDecorView());
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        // Continuing with the box ticked finishes WeatherMainActivity and starts MainInfoActivity,
        // which startNext then builds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Activity info = startNext(main, MainInfoActivity.class).get();
        settle();
        save(info, "MainInfoActivity", info.getWindow().getDecorView());

        Activity addCity = startNext(info, AddCityActivity.class).get();
        settle();
        save(addCity, "AddCityActivity", addCity.getWindow().getDecorView());
    }

    private static void save(Activity activity, String name, View view) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be laid out. A width
        // or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens", name + ".png");
        // The result of mkdirs is not checked because the directory is already there on every save
        // after the first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " -> " + png.getAbsolutePath());
    }
}
