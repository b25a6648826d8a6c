/*
 * Small static helpers for a file browser: an input filter that cancels any insertion holding
 * characters outside a filename alphabet, string helpers that split a path into name, base and
 * extension, MIME lookup for a Uri, a media-scanner broadcast, and icon-button tweaks that invert
 * or dim drawables. The methods share no mutable state and may be called in any order; the one
 * shared field, INVERT_MATRIX, is read by applyDarkThemeFilter, which
 * applyDarkThemeFilterToButtons calls once per button.
 */
package com.obrerio.filebrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;

import java.io.File;

final class FileUtils {
    /**
     * Rejects the whole insertion if any character in it is not a letter, digit, dot, hyphen,
     * underscore or space, so pasting "a/b.txt" inserts nothing rather than "ab.txt".
     */
    static final InputFilter FILENAME_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);
                if (!Character.isLetterOrDigit(ch) && ch != '.' && ch != '-'
                        && ch != '_' && ch != ' ') {
                    // An empty result replaces the inserted range with nothing, which cancels the
                    // edit.
                    return "";
                }
            }

            // null keeps the input as typed; a deletion has start equal to end, so the loop never
            // runs and deletions always pass.
            return null;
        }
    };

    /**
     * 4x5 colour matrix that maps each colour channel c to 255 - c and keeps alpha as it is; a
     * pixel (200, 10, 0) becomes (55, 245, 255).
     */
    private static final float[] INVERT_MATRIX = {-1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0};

    /**
     * Returns the text after the last slash, or "file" for null; "/a/b.txt" gives "b.txt", "notes"
     * stays "notes", and "dir/" gives "".
     */
    static String getFileName(String path) {
        String name = "file";
        if (path != null) {
            int index = path.lastIndexOf('/');
            if (index > 0) {
                name = path.substring(index + 1, path.length());
            } else {
                name = path;
            }
        }

        return name;
    }

    /**
     * Cuts from the last dot onward, or returns "" for null; "a.tar.gz" gives "a.tar", and because
     * the dot must come after the first character, ".nomedia" stays whole.
     */
    static String removeExtension(String name) {
        int index = -1;
        String string = "";

        if (name != null) {
            index = name.lastIndexOf('.');
            if (index > 0) {
                string = name.substring(0, index);
            } else {
                string = name;
            }
        }

        return string;
    }

    /**
     * Returns the text after the last dot, or "" for null; "a.tar.gz" gives "gz" and "photo."
     * gives "".
     */
    static String getExtension(String name) {
        String extension = "";

        if (name != null) {
            int index = name.lastIndexOf('.');
            if (index != -1) {
                extension = name.substring(index + 1);
            } else {
                // A name without any dot comes back whole, so "README" yields "README", not "".
                extension = name;
            }

            index = extension.lastIndexOf('.');
            if (index == -1) {
                return extension;
            }
            return extension.substring(0, index);
        }

        return extension;
    }

    static String getMimeType(Context context, Uri uri) {
        String mime = null;

        // The Uri must carry a scheme, since getScheme() is dereferenced directly. Content Uris
        // are typed by their provider; any other scheme is judged by its extension.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mime = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());

            // Lower-casing makes "Photo.JPG" map the same way as "photo.jpg", to image/jpeg.
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }

        // Falls back to the wildcard type when neither the provider nor the extension table yields
        // one.
        return mime != null ? mime : "*/*";
    }

    static void scanMediaFile(Context context, File file) {
        // Broadcasts the scan-file action with a file Uri so the media store can pick up a new or
        // changed file.
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        context.sendBroadcast(scanFileIntent);
    }

    // Inverts the drawable's colours when the theme's window background is a light colour
    static void applyDarkThemeFilter(Context context, Drawable drawable) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, an attribute that points to a colour resource resolves to the
        // colour itself; if the background is a drawable rather than a colour, the type check
        // below fails and the icon is left as it is.
        context.getTheme().resolveAttribute(android.R.attr.windowBackground,
                value, true);
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // The mean of the three channels must pass the middle; 0x808080 inverts, 0x7f7f7f not.
            int colour = value.data;
            // Pure red 0xFF0000 sums to 255, below 381, so it counts as dark and is left alone;
            // white sums to 765 and is inverted.
            if (Color.red(colour) + Color.green(colour) + Color.blue(colour) > 3 * 0x7f) {
                drawable.setColorFilter(new ColorMatrixColorFilter(INVERT_MATRIX));
            }
        }
    }

    static void applyDarkThemeFilterToButtons(Context context, ImageButton[] buttons) {
        // Filters the drawable each button holds at the time of the call; a drawable set on the
        // button later gets no filter.
        for (ImageButton button : buttons) {
            Drawable drawable = button.getDrawable();
            applyDarkThemeFilter(context, drawable);
        }
    }

    static void setButtonDimmed(ImageButton button, boolean dim) {
        if (dim) {
            // 64 of 255 gives about 25% opacity; 255 restores full opacity.
            button.getDrawable().setAlpha(64);
        } else {
            button.getDrawable().setAlpha(255);
        }
    }
}
