/*
 * Checks WeatherMainActivity's first-run dialog: continue or exit, with a box that makes the
 * choice remembered. The answer decides whether MainInfoActivity starts, whether CtaDialogPrefs
 * records the dialog as shown, and whether location is requested. start resets Robolectric's
 * record of dialogs before each launch, so getLatestAlertDialog only sees that launch. answer
 * ticks or clears the box, clicks a button and idles the main looper. Location is granted before
 * every test; one test denies it again.
 */
package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.syteza.weather.data.DataManager;
import com.syteza.weather.ui.MainInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherMainActivityTest extends AppTestSupport {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private Activity start() {
        // Without the reset, a dialog from an earlier launch would still count as the latest one.
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
    }

    private void answer(boolean ticked, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(ticked);
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted before the test asserts on the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void continueWithBoxTickedOpensMainInfoAndIsRemembered() {
        Activity main = start();
        answer(true, DialogInterface.BUTTON_POSITIVE);

        assertTrue(main.isFinishing());
        // The started intent names MainInfoActivity; Robolectric records it rather than launching
        // it.
        assertEquals(MainInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CtaDialogPrefs.isCtaDialogShown(main));

        // the next start goes straight on without the dialog
        Activity again = start();
        // The remembered choice skips the dialog completely and finishes at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void continueWithBoxUntickedGoesOnButAsksAgain() {
        Activity main = start();
        answer(false, DialogInterface.BUTTON_POSITIVE);

        assertTrue(main.isFinishing());
        // Continuing with the box clear still goes on, but nothing is stored, so the next start
        // shows the dialog again.
        assertFalse(CtaDialogPrefs.isCtaDialogShown(main));

        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void exitAndBackFinishWithoutGoingOn() {
        Activity main = start();
        // Exit finishes without starting anything and stores nothing, even with the box ticked.
        answer(true, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(CtaDialogPrefs.isCtaDialogShown(main));

        Activity second = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back needs both the down and the up event before the dialog cancels.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void permissionIsAskedAndOnlyAGrantGoesOn() {
        apiLevel(23); // the lowest level the app runs on (minSdk), where runtime permissions apply
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = start();
        answer(true, DialogInterface.BUTTON_POSITIVE);
        // Continuing requests location with request code 0, which the results below answer.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial leaves the activity open.
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void providerSeedsTheHotCities() {
        // No activity is started; the hot cities come from DataManager alone.
        assertEquals(33, DataManager.getInstance().getHotCities().size());
    }
}
