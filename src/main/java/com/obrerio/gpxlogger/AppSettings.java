/*
 * Holds the app's user settings as plain fields, read from the "Settings" shared preferences when
 * the object is built and written back by save(). load() first converts an old boolean gpxTimezone
 * to an int. It then reads each key with a default and creates the save directory. Callers change
 * fields directly and then call save().
 */
package com.obrerio.gpxlogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Environment;

import java.io.File;
import java.util.Map;

class AppSettings {
    int coordFormat;
    int units;
	int mapType;
	String saveDirectory;
    int saveAccuracy;
    boolean firstRun;
    boolean startOnBoot;
    boolean autoStart;
    int timezone;
    float minTime;
    float minDistance;
    int theme;
    String previewPath;
    boolean saveSpeed;

    private final Context context;

	AppSettings(Context context) {
		this.context = context;
        load();
	}
	
	/**
	 * Later loads overwrite every field. saveAccuracy and previewPath fall back to their current
	 * values, so on first construction they default to 0 and null.
	 */
	void load() {
		SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		Map<String, ?> map = settings.getAll();
        // A gpxTimezone stored as a boolean is rewritten as an int: true becomes 2 and false
        // becomes 0. apply() updates the in-memory preferences at once, so the getInt below
        // already sees the int.
        Object object = map.get("gpxTimezone");
        if (object instanceof Boolean) {
            Editor editor = settings.edit();
            if ((boolean) object) {
                editor.putInt("gpxTimezone", 2);
            } else {
                editor.putInt("gpxTimezone", 0);
            }
            editor.apply();
        }
		
		firstRun = settings.getBoolean("firstRun", true);
        // minTime may be stored as a long, in which case getFloat throws ClassCastException and
        // the value is read as a long instead. save() always writes a float, so later loads take
        // the first path.
        try {
            minTime = settings.getFloat("minTime", 1);
        } catch (ClassCastException e) {
            minTime = settings.getLong("minTime", 1);
        }
        minDistance = settings.getFloat("minDistance", 0);
        coordFormat = settings.getInt("coordFormat", Location.FORMAT_DEGREES);
        units = settings.getInt("unitst", 0);
        startOnBoot = settings.getBoolean("startBoot", false);
		autoStart = settings.getBoolean("autoStart", false);
        timezone = settings.getInt("gpxTimezone", 0);
        mapType = settings.getInt("mapType", 0);
		saveDirectory = settings.getString("saveDirectory", new File(Environment.getExternalStorageDirectory(), "GPX Logger").toString());
        saveAccuracy = settings.getInt("saveAccuracy", saveAccuracy);

		File directory = new File(saveDirectory);
		directory.mkdirs();

		theme = settings.getInt("theme", 0);
		previewPath = settings.getString("preview", previewPath);
        saveSpeed = settings.getBoolean("saveSpeed", true);
	}

    @SuppressLint("InlinedApi")
	void save() {
		SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		Editor editor = settings.edit();

		// Any save marks the first run as over, so the next load reads firstRun as false.
		editor.putBoolean("firstRun", false);
        editor.putFloat("minTime", minTime);
        editor.putFloat("minDistance", minDistance);
        editor.putInt("coordFormat", coordFormat);
        editor.putInt("unitst", units);
		editor.putBoolean("startBoot", startOnBoot);
		editor.putBoolean("autoStart", autoStart);
        editor.putInt("gpxTimezone", timezone);
        editor.putInt("mapType", mapType);
		editor.putString("saveDirectory", saveDirectory);
		editor.putInt("saveAccuracy", saveAccuracy);
		editor.putInt("theme", theme);
		editor.putString("preview", previewPath);
        editor.putBoolean("saveSpeed", saveSpeed);

		editor.apply();
	}

    /**
     * Maps a selector index to an accuracy. Entries in accuracyValues are tenths, so a stored 50
     * gives 5.0. Index 0, negative indices and indices past the end give Float.MAX_VALUE.
     */
    static float accuracyFromIndex(Context context, int index) {
        float accuracy;
        int[] accuracyValues = context.getResources().getIntArray(R.array.accuracyValues);
        if (index >= 1 && index <= (accuracyValues.length - 1)) {
            accuracy = accuracyValues[index] / 10f;
        } else {
            accuracy = Float.MAX_VALUE;
        }

        return accuracy;
    }
}
