package com.obrerio.gpxlogger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obrerio.gpxlogger.Track;

import java.util.Collections;
import java.util.List;

/**
 * SQLite cache of the stats of each track file, keyed by its path, so that unchanged files are
 * not parsed again.
 */
public class TrackDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "tracks";

    public TrackDatabase(Context context) {
        super(context, "tracks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, name TEXT, length INTEGER,"
                + " last_modified INTEGER, time INTEGER, average_speed REAL, max_speed REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the stored track only when its path, length and modification time all match, else
     * null.
     */
    public Track findTrack(String path, long length, long lastModified) {
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[] { "name", "time", "average_speed", "max_speed" },
                "path = ? AND length = ? AND last_modified = ?",
                new String[] { path, Long.toString(length), Long.toString(lastModified) },
                null, null, null);
        try {
            // A track stored without a start time is parsed again: the stats constructor takes no null.
            if (!cursor.moveToFirst() || cursor.isNull(1)) {
                return null;
            }
            return new Track(cursor.getString(0), path, length, lastModified,
                    cursor.getLong(1), cursor.getFloat(2), cursor.getFloat(3));
        } finally {
            cursor.close();
        }
    }

    public void putTrack(Track track) {
        ContentValues values = new ContentValues();
        values.put("path", track.getPath());
        values.put("name", track.getName());
        values.put("length", track.getLength());
        values.put("last_modified", track.getLastModified());
        values.put("time", track.getTime());
        values.put("average_speed", track.getDistance());
        values.put("max_speed", track.getClimb());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes every track whose path is not in the list.
     */
    public void retainTracks(List<String> paths) {
        String placeholders = TextUtils.join(", ", Collections.nCopies(paths.size(), "?"));
        getWritableDatabase().delete(TABLE, "path NOT IN (" + placeholders + ")",
                paths.toArray(new String[0]));
    }
}
