/*
 * Opens one SQLite database for the SDK with two tables. Config is a key/value table that
 * ServerConfigStorage reads and writes through the package-private load and save methods. IsEvent
 * is filled one row at a time through IsEventTable. The instance is created once by
 * getInstance(Context); until then the no-argument getInstance returns null, which
 * ServerConfigStorage treats as no store.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.sdk.api.structure.IsEventRecord;

/**
 * The SDK's store on Android's SQLite: the server configuration and the IsEvent table.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dorlebex_sdk.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CONFIG_TABLE = "Config";
    private static final String IS_EVENT_TABLE = "IsEvent";

    private static DatabaseManager sDatabaseManager;

    private final IsEventTable mIsEventTable = new IsEventTable();

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (sDatabaseManager == null) {
            // The application context keeps this long-lived singleton from holding an Activity.
            sDatabaseManager = new DatabaseManager(context.getApplicationContext());
        }
        return sDatabaseManager;
    }

    /**
     * The store once the SDK has opened it, else null.
     */
    static synchronized DatabaseManager getInstance() {
        return sDatabaseManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // config_key is the primary key, so each key has at most one row.
        db.execSQL("CREATE TABLE " + CONFIG_TABLE + " (config_key TEXT PRIMARY KEY, config_value TEXT)");
        // SQLite assigns id; the other columns mirror the IsEventRecord getters used in
        // insertRecord.
        db.execSQL("CREATE TABLE " + IS_EVENT_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                + " content_type TEXT, name TEXT, position_index INTEGER, advertiser_id TEXT, time_stamp TEXT,"
                + " widget_type TEXT, style_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public IsEventTable getIsEventTable() {
        return mIsEventTable;
    }

    String loadConfigValue(String key) {
        Cursor cursor = getReadableDatabase().query(CONFIG_TABLE, new String[]{"config_value"}, "config_key = ?",
                new String[]{key}, null, null, null);
        try {
            // A key with no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    void saveConfigValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("config_key", key);
        values.put("config_value", value);
        // CONFLICT_REPLACE overwrites an existing row with the same key, so saving a key twice
        // keeps the later value.
        getWritableDatabase().insertWithOnConflict(CONFIG_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * An inner rather than static class, so insertRecord reaches the outer helper's writable
     * database.
     */
    public class IsEventTable {

        public void insertRecord(IsEventRecord record) {
            ContentValues values = new ContentValues();
            values.put("package_name", record.getPackageName());
            values.put("content_type", record.getContentType());
            values.put("name", record.getName());
            values.put("position_index", record.getPositionIndex());
            values.put("advertiser_id", record.getAdvertiserId());
            values.put("time_stamp", record.getTimeStamp());
            values.put("widget_type", record.getWidgetType());
            values.put("style_id", record.getStyleId());
            getWritableDatabase().insert(IS_EVENT_TABLE, null, values);
        }
    }
}
