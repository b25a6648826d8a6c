/*
 * Edits the app's stored settings in a dialog. On creation it loads an AppSettings and copies each
 * value into its widget; on OK, saveSettings reads the widgets back, stores the result and tells
 * the hosting ActivityMain whether logging or the whole activity must restart. Tapping the
 * directory field opens a directory browser whose choice is written only into that field, so
 * nothing is stored until OK. Cancel leaves the stored settings unchanged.
 */
package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrerio.filebrowser.BrowserMode;
import com.obrerio.filebrowser.FileBrowserDialog;
import com.obrerio.filebrowser.FileBrowserListener;

import java.io.File;

public class SettingsDialog extends DialogFragment implements View.OnClickListener, FileBrowserListener {
    private Spinner theme;
    private EditText directory;
    private Spinner coordFormat;
    private Spinner units;
    private CheckBox autoStart;
    private CheckBox startBoot;
    private EditText minTime;
    private EditText minDistance;
    private Spinner saveAccuracy;
    private Spinner time;
    private CheckBox saveSpeed;

    /**
     * Loaded in onCreateDialog and compared against in saveSettings, so each change flag is
     * relative to the values shown when the dialog opened.
     */
    private AppSettings settings;

    public static SettingsDialog newInstance() {
        return new SettingsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view = inflater.inflate(R.layout.config, null);

        theme = (Spinner) view.findViewById(R.id.theme);
        directory = (EditText) view.findViewById(R.id.directory);
        // A tap on the directory field calls onClick below, which opens the directory browser.
        directory.setOnClickListener(this);
        coordFormat = (Spinner) view.findViewById(R.id.coordFormat);
        units = (Spinner) view.findViewById(R.id.units);
        autoStart = (CheckBox) view.findViewById(R.id.autoStart);
        startBoot = (CheckBox) view.findViewById(R.id.startBoot);
        minTime = (EditText) view.findViewById(R.id.minTime);
        minDistance = (EditText) view.findViewById(R.id.minDistance);
        saveAccuracy = (Spinner) view.findViewById(R.id.maxAccuracy);
        time = (Spinner) view.findViewById(R.id.timeFormat);
        saveSpeed = (CheckBox) view.findViewById(R.id.saveSpeed);

        Resources res = getResources();
        TextView text = (TextView) view.findViewById(R.id.settingsHelp);
        text.setText(Html.fromHtml(res.getString(R.string.settingsHelp)));
        // Devices below API level 16 get the deviceTimeWarn text appended after the settings help.
        if (Build.VERSION.SDK_INT < 16) {
            CharSequence warn = Html.fromHtml(res.getString(R.string.deviceTimeWarn));
            text.append(warn);
        }

        settings = new AppSettings(getActivity());
        File saveFilePath = new File(settings.saveDirectory);

        // Spinner selections are positions in their item lists, so the stored ints must match the
        // order of the entries in the layout's spinners.
        theme.setSelection(settings.theme);
        directory.setText(saveFilePath.getAbsolutePath());
        coordFormat.setSelection(settings.coordFormat);
        units.setSelection(settings.units);
        autoStart.setChecked(settings.autoStart);
        startBoot.setChecked(settings.startOnBoot);
        // Float.toString writes, for example, 5.0 for a stored 5, and that text is what
        // saveSettings parses back.
        minTime.setText(Float.toString(settings.minTime));
        minDistance.setText(Float.toString(settings.minDistance));
        saveAccuracy.setSelection(settings.saveAccuracy);
        time.setSelection(settings.timezone);
        saveSpeed.setChecked(settings.saveSpeed);

        // Theme selection is hidden on devices before API 11
        if (Build.VERSION.SDK_INT < 11) {
            // Forcing position 0 means saveSettings stores theme 0 on these devices, and sets both
            // restart flags if the stored theme was different.
            theme.setSelection(0);
            ((View) theme.getParent()).setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.settings)).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSettings();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    @Override
    public void onClick(View v) {
        // Starts the browser at the path currently in the field, in directory selection mode.
        FileBrowserDialog dialog = FileBrowserDialog.newInstance(null, directory.getText().toString(),
                null, BrowserMode.SELECT_DIR, null);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "filebrowser");
    }

    /**
     * Only the text field changes here; the new directory is stored when OK runs saveSettings.
     */
    @Override
    public void onFileSelected(File path, BrowserMode mode, String action) {
        String saveFilePath = path.getAbsolutePath();
        directory.setText(saveFilePath);
    }

    private void saveSettings() {
        // restartLog is set by every tracked change, while restartActivity is set only by a theme
        // change, which sets both.
        boolean restartLog = false;
        boolean restartActivity = false;

        int newTheme = theme.getSelectedItemPosition();
        if (newTheme != settings.theme) {
            restartActivity = true;
            restartLog = true;
            settings.theme = newTheme;
        }

        // The directory is stored without comparison and never sets a restart flag; the timezone
        // choice below is handled the same way.
        settings.saveDirectory = directory.getText().toString();

        int newFormat = coordFormat.getSelectedItemPosition();
        if (newFormat != settings.coordFormat) {
            restartLog = true;
            settings.coordFormat = newFormat;
        }

        int newUnits = units.getSelectedItemPosition();
        if (newUnits != settings.units) {
            restartLog = true;
            settings.units = newUnits;
        }

        boolean newAutoStart = autoStart.isChecked();
        if (newAutoStart != settings.autoStart) {
            restartLog = true;
            settings.autoStart = newAutoStart;
        }

        boolean newStartOnBoot = startBoot.isChecked();
        if (newStartOnBoot != settings.startOnBoot) {
            restartLog = true;
            settings.startOnBoot = newStartOnBoot;
        }

        // The leading zero lets an empty field parse as 0
        float newMinTime = Float.valueOf("0" + minTime.getText().toString());
        // A typed 1.5 becomes 01.5 and .5 becomes 0.5, both parsed as ordinary floats. The
        // comparison with the stored value is exact, so 5 and 5.0 count as equal.
        if (newMinTime != settings.minTime) {
            restartLog = true;
            settings.minTime = newMinTime;
        }

        float newMinDistance = Float.valueOf("0" + minDistance.getText().toString());
        if (newMinDistance != settings.minDistance) {
            restartLog = true;
            settings.minDistance = newMinDistance;
        }

        int newAccuracy = saveAccuracy.getSelectedItemPosition();
        if (newAccuracy != settings.saveAccuracy) {
            restartLog = true;
            settings.saveAccuracy = newAccuracy;
        }

        boolean newSaveSpeed = saveSpeed.isChecked();
        if (newSaveSpeed != settings.saveSpeed) {
            restartLog = true;
            settings.saveSpeed = newSaveSpeed;
        }

        settings.timezone = time.getSelectedItemPosition();

        // settings.save runs before the host is told, and the host receives both flags in one
        // call. The cast requires the host to be ActivityMain.
        settings.save();
        ((ActivityMain) getActivity()).onSettingsResult(restartLog, restartActivity);
    }
}
