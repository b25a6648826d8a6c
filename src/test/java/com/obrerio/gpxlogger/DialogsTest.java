/*
 * Robolectric tests of the main screen's dialogs, menu items and swipes, run against a real
 * ServiceGps. Each test grants the permissions, creates the service, may preset the "Settings"
 * preferences, and then calls open. open builds the activity and hands the service the intents the
 * activity started. Most tests then open a dialog from the menu, press one of its buttons and
 * check what followed: preferences, stopped or restarted service intents, started activities or
 * fragments found by tag. Because the preferences are written with commit before open, the
 * activity already reads them on its first start.
 */
package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs on the Robolectric runner, which supplies the Android framework to these JVM tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ServiceGps service;
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;
    /**
     * The same "Settings" file that AppSettings reads and writes.
     */
    private SharedPreferences preferences;

    @Before
    public void openMainScreen() {
        // Both permissions are granted up front, so the activity does not stop to ask for them.
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preferences = AppHost.app().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        service = AppHost.createService();
    }

    /**
     * setup runs the activity through create, start and resume. The three-second idle then runs
     * any main-looper posts that fall due in that span.
     */
    private void open() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        AppHost.deliverStarts(service);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Takes the latest dialog Robolectric saw, so it assumes the menu item opens an AlertDialog.
     */
    private AlertDialog menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The idle runs the work the button click posts, such as dismissing the dialog and saving.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void helpShowsOnTheFirstRunAndFromTheMenuWithLinks() {
        // preferences are empty here, so this is the first run: the "help" fragment must appear
        // and firstRun must be stored as false.
        open();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("help"));
        assertFalse(preferences.getBoolean("firstRun", true));
        TextView help = (TextView) menu(R.id.help).findViewById(R.id.helpText);
        assertTrue(help.getText().toString().contains("Recording"));
        // Exactly one link is expected. LinkMovementMethod is what makes it respond to taps.
        assertEquals(1, ((Spanned) help.getText()).getSpans(0, help.length(), URLSpan.class).length);
        assertTrue(help.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void aboutShowsTheNameWithItsVersionAndTheEula() {
        // commit writes at once, so the activity sees firstRun false on its first start and shows
        // no help.
        preferences.edit().putBoolean("firstRun", false).commit();
        open();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("help"));
        AlertDialog about = menu(R.id.about);
        assertEquals("GPX Logger\nv1.7.2", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.eula)).getText().toString().startsWith("End-user licence"));
    }

    /**
     * Checks the settings dialog from its default values through to saving and the restart of the
     * service.
     */
    @Test
    public void settingsSaveChangedValuesAndRestartTheService() {
        open();
        AlertDialog settings = menu(R.id.settings);
        // The default minTime of 1 is shown as "1.0".
        assertEquals("1.0", ((EditText) settings.findViewById(R.id.minTime)).getText().toString());
        assertEquals(new AppSettings(activity).saveDirectory,
                ((EditText) settings.findViewById(R.id.directory)).getText().toString());
        ((Spinner) settings.findViewById(R.id.units)).setSelection(1);
        ((EditText) settings.findViewById(R.id.minTime)).setText("");
        // An empty minTime field is saved as 0, as the next checks expect.
        press(settings, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, preferences.getInt("unitst", 0));
        assertEquals(0f, preferences.getFloat("minTime", 1), 0);
        // Saving stops the service and sends a new start intent that carries the new minTime, 0
        // here.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0f, shadowOf(AppHost.app()).getNextStartedService().getFloatExtra("minTime", 1), 0);
        // The theme did not change, so the screen is not recreated.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledSettingsSaveNothing() {
        open();
        AlertDialog settings = menu(R.id.settings);
        ((Spinner) settings.findViewById(R.id.units)).setSelection(1);
        press(settings, DialogInterface.BUTTON_NEGATIVE);
        // Passes when the key is absent or holds anything but 1.
        assertFalse(preferences.contains("unitst") && preferences.getInt("unitst", 0) == 1);
        // Cancelling leaves the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aChangedThemeRecreatesTheScreenInIt() {
        open();
        AlertDialog settings = menu(R.id.settings);
        ((Spinner) settings.findViewById(R.id.theme)).setSelection(1);
        press(settings, DialogInterface.BUTTON_POSITIVE);
        // A theme change finishes the screen and starts it again. Index 1 is expected to be a
        // light theme, which is checked through the isLightTheme attribute of the new activity.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        ActivityMain light = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        TypedValue isLight = new TypedValue();
        light.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, isLight, true);
        assertTrue(isLight.data != 0);
    }

    @Test
    public void theDirectoryFieldOpensTheFolderPicker() {
        open();
        // A click on the directory field must open the folder browser under the tag "filebrowser".
        menu(R.id.settings).findViewById(R.id.directory).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("filebrowser"));
    }

    @Test
    public void resetSendsTheAidingCommandsToTheGpsProvider() {
        open();
        // The test reads the commands the app sent to the GPS provider from this shadow's commands
        // list.
        GpsStatusShadow gps = Shadow.extract(AppHost.locationManager());
        // The negative button sends nothing. The positive one sends the three commands in the
        // order given.
        press(menu(R.id.reset), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gps.commands.isEmpty());
        press(menu(R.id.reset), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("gps delete_aiding_data", "gps force_xtra_injection",
                "gps force_time_injection"), gps.commands);
    }

    @Test
    public void aDisabledGpsIsReportedOnce() {
        // GPS is off before the screen opens, so the status line shows the "enable" text and a
        // warning dialog appears.
        shadowOf(AppHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        preferences.edit().putBoolean("firstRun", false).commit();
        open();
        assertEquals(activity.getString(R.string.enable),
                ((TextView) activity.findViewById(R.id.msg)).getText().toString());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        press(warning, DialogInterface.BUTTON_NEGATIVE);

        // Once the warning is declined, neither a recreated screen nor a later provider-disabled
        // event brings the "gps" fragment back.
        controller.recreate();
        activity = controller.get();
        AppHost.deliverStarts(service);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gps"));

        service.onProviderDisabled(LocationManager.GPS_PROVIDER);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gps"));
    }

    @Test
    public void turningTheGpsOffLaterIsReported() {
        preferences.edit().putBoolean("firstRun", false).commit();
        open();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gps"));
        // The test relies on setProviderEnabled telling the running app that GPS went off, which
        // must bring up the "gps" warning.
        shadowOf(AppHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("gps"));
    }

    @Test
    public void theGpsWarningOpensTheLocationSettings() {
        shadowOf(AppHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        preferences.edit().putBoolean("firstRun", false).commit();
        open();
        // The positive button of the GPS warning opens the system location settings.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Returns null when the click started no activity.
     */
    private Intent started(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenTheirScreensAndAddresses() {
        open();
        // The permissions item opens the app's details page, addressed by its package URI.
        Intent permissions = started(R.id.permissions);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, permissions.getAction());
        assertEquals("package:com.obrerio.gpxlogger", permissions.getDataString());
        assertEquals("market://details?id=com.example.gpxlogger.adfree", started(R.id.adfree).getDataString());
        assertEquals("http://maker.example/donate", started(R.id.donate).getDataString());
        assertEquals(ActivitySatellites.class.getName(), started(R.id.satellites).getComponent().getClassName());
        assertEquals(ActivityMap.class.getName(), started(R.id.map).getComponent().getClassName());
    }

    /**
     * Touches down at fromX and lifts at toX 100 ms later, at the same height of 300.
     */
    private static void swipe(android.app.Activity screen, float fromX, float toX) {
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void swipesOpenAndCloseTheScreens() {
        open();
        // A 300-pixel swipe to the right opens the satellite screen, and one to the left opens the
        // map. A 100-pixel swipe opens nothing, so the screen needs a longer move than that.
        swipe(activity, 100, 400);
        assertEquals(ActivitySatellites.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        swipe(activity, 400, 100);
        assertEquals(ActivityMap.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        swipe(activity, 100, 200);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // On the satellite screen a swipe to the right does nothing, and a swipe to the left
        // closes the screen.
        ActivitySatellites satellites = Robolectric.buildActivity(ActivitySatellites.class).setup().get();
        swipe(satellites, 100, 400);
        assertFalse(satellites.isFinishing());
        swipe(satellites, 400, 100);
        assertTrue(satellites.isFinishing());
    }
}
