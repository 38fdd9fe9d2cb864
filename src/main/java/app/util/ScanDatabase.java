/*
 * Persists ScanResults in one SQLite table keyed by device id, through a single shared helper.
 * getInstance builds that helper once, on the application context. update upserts a result and
 * writes first_seen only when the row is new. getAll rebuilds ScanResults with the stored-result
 * constructor, most recently seen first, and delete removes one id.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.scan.ScanResult;

/**
 * The history of found devices: one row per device id, with the place where it was found.
 */
public class ScanDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "scan_result";
    /**
     * Shared by every caller. getInstance is synchronized so two threads cannot build two helpers.
     */
    private static ScanDatabase instance;

    private ScanDatabase(Context context) {
        super(context, "scan_history.db", null, 1);
    }

    public static synchronized ScanDatabase getInstance(Context context) {
        // Uses the application context, so the long-lived helper does not keep the calling
        // activity alive.
        if (instance == null) instance = new ScanDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, distance REAL,"
                + " first_seen INTEGER, last_seen INTEGER, latitude REAL, longitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<ScanResult> getAll() {
        List<ScanResult> results = new ArrayList<>();
        // Null columns select every column in table order, so the indexes below follow CREATE
        // TABLE: id, name, distance, first_seen, last_seen, latitude, longitude.
        // try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "last_seen DESC")) {
            while (cursor.moveToNext()) {
                results.add(new ScanResult(cursor.getString(0), cursor.getString(1), cursor.getDouble(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getDouble(5), cursor.getDouble(6)));
            }
        }
        return results;
    }

    /** Stores the result: the row of the same id takes it but keeps when it was first seen. */
    public void update(ScanResult scanResult) {
        ContentValues values = new ContentValues();
        values.put("id", scanResult.getId());
        values.put("name", scanResult.getName());
        values.put("distance", scanResult.getDistance());
        values.put("last_seen", scanResult.getLastSeenTime());
        values.put("latitude", scanResult.getLatitude());
        values.put("longitude", scanResult.getLongitude());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed. 0 means no row has this id, so first_seen is
        // added and the row inserted. A matched row keeps its first_seen because values lacks it,
        // so a row first written at 1000 stays at 1000 when later given 2800.
        if (db.update(TABLE, values, "id = ?", new String[]{scanResult.getId()}) == 0) {
            values.put("first_seen", scanResult.getFirstSeenTime());
            db.insert(TABLE, null, values);
        }
    }

    public void delete(ScanResult scanResult) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{scanResult.getId()});
    }
}
