/*
 * Entry screen that shows a data-usage dialog before handing off to MainInfoActivity. onCreate
 * checks the saved dialog flag. When the flag is set, it refreshes the stored screen height and
 * goes straight to the location permission check. Otherwise it stores the current height and shows
 * the dialog, whose positive button saves the flag only if the box is ticked, forces locating and
 * then checks the permission. Once coarse location is granted, or not needed below SDK 23, it
 * waits for DataManager's preset city, through the Refreshable callback if needed, then starts
 * MainInfoActivity and finishes. A denied permission leaves this screen showing.
 */
package com.syteza.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.Refreshable;
import com.syteza.weather.ui.MainInfoActivity;

public class WeatherMainActivity extends Activity implements Refreshable {
    private CheckBox ctaCheckBox;
    private int screenHeight;
    private WindowManager windowManager = null;

    /**
     * standard android activity life cycle functions
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowManager = getWindowManager();
        setContentView(R.layout.activity_weather_main);

        Intent intent = getIntent();
        String enterKey = null;
        if (intent != null) {
            // The enter_key extra is only logged here; openMainInfo sets it to "widget" on its own
            // intent.
            enterKey = intent.getStringExtra("enter_key");
        }
        Log.e("case", "onCreate: " + enterKey);
        if (CtaDialogPrefs.isCtaDialogShown(this)) {
            checkScreenHeight();
            checkLocationPermission();
        } else {

            if (windowManager != null) {
                // On a first run the current display height is stored unconditionally. Later runs
                // go through checkScreenHeight, which rewrites the height only when it has
                // changed.
                screenHeight = windowManager.getDefaultDisplay().getHeight();
                saveScreenHeight(screenHeight);
            }
            showCtaDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String enterKey = null;
        if (intent != null) {
            enterKey = intent.getStringExtra("enter_key");
        }

        Log.e("case", "onNewIntent: " + enterKey);
    }

    /**
     * save is shown cta dialog preferences
     *
     * @param isDisplay is shown
     */
    private void saveCtaShown(boolean isDisplay) {
        SharedPreferences settings = getSharedPreferences("Weather",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("CtaDialogShown", isDisplay);
        // commit writes synchronously, so the flag is saved before the dialog flow continues.
        editor.commit();
    }

    /**
     * show Cta dialog
     */
    private void showCtaDialog() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.cta_dialog, null);
        ctaCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setView(rootView)
                .setNegativeButton(R.string.exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setPositiveButton(R.string.continue_str,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // If the box is left unticked, the flag stays false and the dialog
                                // is shown again on the next launch.
                                if (ctaCheckBox.isChecked()) {
                                    saveCtaShown(true);
                                }
                                // Set before the permission check, so it is already in place when
                                // requestWeatherData reaches DataManager.
                                DataManager.getInstance().setForceLocating(true);
                                checkLocationPermission();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        // Only the release of Back finishes the activity, and returning false lets
                        // the dialog still handle the key in its usual way.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction()
                                == KeyEvent.ACTION_UP) {
                            finish();
                        }
                        return false;
                    }
                }).create();
        dlg.setTitle(R.string.data_usage_reminder);
        // Since touches outside do not cancel the dialog, it closes only through its buttons or
        // Back.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * check the location permission
     */
    private void checkLocationPermission() {
        // From SDK 23 coarse location is asked for at runtime. Lower levels go straight to the
        // data request.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // onRequestPermissionsResult matches request code 0, and the data request
                // continues from there.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                requestWeatherData();
            }
        } else {
            requestWeatherData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only a grant moves on. An empty result, as from an interrupted request, or a
                // denial does nothing and leaves this screen open.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestWeatherData();
                }
        }
    }

    @Override
    public void refresh() {
        // Entered through the Refreshable listener registered in requestWeatherData, and continues
        // the hand-off from that point.
        openMainInfo();
    }

    /**
     * request weather data
     */
    private void requestWeatherData() {
        DataManager mng = DataManager.getInstance();
        if (mng != null) {
            // If the preset city is already set up, the hand-off happens at once; otherwise this
            // activity registers itself and waits for refresh.
            if (mng.isPresetCityInited()) {
                openMainInfo();
            } else {
                mng.addPresetListener(this);
            }
        }
    }

    /**
     * open main info
     */
    private void openMainInfo() {
        Intent enterMainInfo = new Intent(this, MainInfoActivity.class);
        enterMainInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        enterMainInfo.putExtra("enter_key", "widget");
        startActivity(enterMainInfo);
        // Finishing after the hand-off removes this entry screen, so it is not left behind
        // MainInfoActivity.
        finish();
    }

    public void saveScreenHeight(int screenHeight) {
        // Mode 0 is MODE_PRIVATE. This "share_pref_weather" file is separate from the "Weather"
        // file that holds the dialog flag.
        SharedPreferences sharedPreferences = getSharedPreferences("share_pref_weather", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PREF_DATA_SCREEN_HEIGHT", screenHeight);
        editor.commit();
    }

    private void checkScreenHeight() {
        SharedPreferences sharedPreferences = getSharedPreferences("share_pref_weather", 0);
        // -1 means no height is stored. A missing height is not written here, and an equal one is
        // left alone. For example, a stored 1920 with 2000 now saves 2000.
        int pastScreenHeight = sharedPreferences.getInt("PREF_DATA_SCREEN_HEIGHT", -1);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (pastScreenHeight != -1 && screenHeight != pastScreenHeight) {
            saveScreenHeight(screenHeight);
        }
    }
}
