/*
 * Stateless helpers that notify the media scanner, convert dp to pixels, read raw resources and
 * format dates, coordinates, distances and speeds for display. They also pick a theme, extract a
 * hue and parse file extensions. Formatters show "--" for a missing value. Unit 1 selects feet and
 * miles, and any other unit value selects metric.
 */
package com.obrerio.gpxlogger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

class AppUtils {
    static void scanFile(Context context, File file) {
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so
        // it becomes visible through the media store.
        Uri fileUri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(fileUri);
        context.sendBroadcast(intent);
    }

    static float dpToPx(Context context, float value) {
        // Density is pixels per dp, so 10 dp on a density-2 screen is 20 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return value * scale;
    }

    static String readRawResource(Context context, int id) {
        InputStream stream = context.getResources().openRawResource(id);
        byte[] buffer;
        try {
            // The buffer is sized by available() and filled by a single read(), and the bytes are
            // decoded with the platform default charset. Any IOException closes the stream and
            // returns null.
            buffer = new byte[stream.available()];
            //noinspection ResultOfMethodCallIgnored
            stream.read(buffer);
            stream.close();
        } catch (IOException e) {
            try {
                stream.close();
            } catch (IOException e1) {

            }
            return null;
        }
        return new String(buffer);
    }

    static String formatDateTime(Long time) {
        DateFormat dateTimeForm = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        String result;
        if (time != null) {
            result = dateTimeForm.format(new Date(time));
        } else {
            result = "--";
        }

        return result;
    }

    static String formatCoordinate(double value, int format) {
        return Location.convert(value, format) + " \u00B0";
    }

    static String formatDistance(Float distance, int unit) {
        String result;
        if (distance == null) {
            result = "--";
        } else {
            // The trailing space in the pattern separates the number from the unit, as in "1.5
            // km".
            DecimalFormat df = new DecimalFormat("#######0.0 ");
            if (unit != 1) {
                if (distance >= 1000) {
                    result = df.format(distance / 1000) + "km";
                } else {
                    result = df.format(distance) + "m";
                }
            } else {
                // Converts metres to feet. For example, 100 m is 328.084 ft, shown as "328.1 ft",
                // and 2000 m is about 6561.7 ft, shown as "1.2 mi".
                Float dist = distance * 3.28084f;
                if (dist >= 5280) {
                    result = df.format(dist / 5280) + "mi";
                } else {
                    result = df.format(dist) + "ft";
                }
            }
        }

        return result;
    }

    static String formatSpeed(float speedMps, int unit) {
        DecimalFormat df = new DecimalFormat("#######0.0 ");
        // Metres per hour: 10 m/s is 36000, which shows as "36.0 km/h" or about "22.4 mph".
        float metresPerHour = (float)(speedMps * 3600.0);
        String result;
        if (unit != 1) {
            result = df.format((float) (metresPerHour / 1000.0)) + "km/h";
        } else {
            result = df.format((float) ((float) (metresPerHour  * 3.28084) / 5280.0)) + "mph";
        }

        return result;
    }

    public static void setAppTheme(Context context, int theme) {
        // Only 0 and 1 are handled, and other values leave the theme unchanged. setTheme must run
        // before the context inflates views for the theme to take effect.
        switch (theme) {
            case 0:
                context.setTheme(R.style.AppThemeDark);
                break;
            case 1:
                context.setTheme(R.style.AppThemeLight);
                break;
        }
    }

    public static float getHue(int color) {
        float[] hsv = new float[3];
        // Returns the hue in degrees, from 0 up to 360. Saturation and value are discarded.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        return hsv[0];
    }

    public static String getFileExtension(String filename) {
        String result;
        if (filename != null) {
            // Keeps the text after the last dot: "a.b.gpx" gives "gpx" and "track." gives "". A
            // name with no dot is returned whole, and null gives "".
            int dotPos = filename.lastIndexOf('.');
            if (dotPos != -1) {
                filename = filename.substring(dotPos + 1);
            }

            dotPos = filename.lastIndexOf('.');
            if (dotPos == -1) {
                result = filename;
            } else {
                result = filename.substring(0, dotPos);
            }
        } else {
            result = "";
        }

        return result;
    }
}
