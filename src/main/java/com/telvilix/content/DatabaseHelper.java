/*
 * Builds the app's SQLite schema: SQLiteOpenHelper calls onConfigure on each connection it opens,
 * and onCreate once for a new file, which runs the CREATE_TABLES statements in array order;
 * onUpgrade changes nothing.
 */
package com.telvilix.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its tables, each parent before the tables that point at
 * it. Foreign keys are enforced on every connection, so the contracts' cascades take effect.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade rather than onCreate, so no statement in
     * CREATE_TABLES runs for an existing file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept parent-first as the class comment states; for example, HelixesTable, HelixUsersTable
     * and HelixZonesTable all reference DevicesTable, which comes earlier.
     */
    private static final String[] CREATE_TABLES = {
            UsersTable.CREATE_TABLE,
            BrandingTable.CREATE_TABLE,
            DevicesTable.CREATE_TABLE,
            MACDevicesTable.CREATE_TABLE,
            IPDevicesTable.CREATE_TABLE,
            LockEventLogsTable.CREATE_TABLE,
            TagsTable.CREATE_TABLE,
            DeviceUsersTable.CREATE_TABLE,
            NotificationsTable.CREATE_TABLE,
            CamerasTable.CREATE_TABLE,
            VideoClipsTable.CREATE_TABLE,
            HelixesTable.CREATE_TABLE,
            HelixUsersTable.CREATE_TABLE,
            HelixZonesTable.CREATE_TABLE,
            HelixKeyFobsTable.CREATE_TABLE,
            HelixMobileDevicesTable.CREATE_TABLE,
            HelixPinpadsTable.CREATE_TABLE,
            HelixSirensTable.CREATE_TABLE,
            HelixScenesTable.CREATE_TABLE,
            HelixSceneActionsTable.CREATE_TABLE,
            HelixSceneTriggersTable.CREATE_TABLE,
            ZWaveDevicesTable.CREATE_TABLE,
            ZWaveDeviceUserCodesTable.CREATE_TABLE,
            ZWaveMultiChannelInfoTable.CREATE_TABLE
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite starts each connection with foreign keys off, so this runs for every connection;
        // without it the ON DELETE CASCADE clauses would leave a deleted device's panel rows in
        // place.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
