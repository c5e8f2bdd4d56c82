/*
 * Names the helixes table, which holds one row of panel details per device, and gives the
 * statement that creates it; the string constants are its column names, and CONTENT_URI is the URI
 * other code uses to reach it.
 */
package com.telvilix.content;

import android.net.Uri;

/**
 * One row a panel device, filled from the panel's own replies by HelixResponse.
 */
public interface HelixesTable {
    public static final String TABLE_NAME = "helixes";

    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);

    public static final String ROW_ID = "_id";
    /**
     * Holds a DevicesTable.DEVICE_ID value; NOT NULL and UNIQUE both use ON CONFLICT IGNORE, so
     * inserting a row with no device, or for a device already present, is skipped silently rather
     * than failing.
     */
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    /**
     * A JSON list of {"level", "name"} objects, the levels counted from 1.
     */
    public static final String ARMING_LEVEL_NAMES = "arming_level_names";
    public static final String FIRMWARE_VERSION = "firmware_version";
    /**
     * LATITUDE and LONGITUDE are REAL columns with no default, so a row inserted without a
     * location reads NULL, not 0.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SUB_PANEL_TYPE = "sub_panel_type";
    /**
     * MAX_CODE_LENGTH, MAX_USERS and MAX_ZONES are INTEGER columns that read 0 in a row inserted
     * without them.
     */
    public static final String MAX_CODE_LENGTH = "max_code_length";
    public static final String MAX_USERS = "max_users";
    public static final String MAX_ZONES = "max_zones";
    public static final String TIMEZONE_OFFSET = "timezone_offset";
    /**
     * SQLite has no boolean type, so this flag is an INTEGER that defaults to 0, like
     * TIMEZONE_OFFSET.
     */
    public static final String DST_ENABLED = "dst_enabled";

    /**
     * A second row for the same device is dropped; deleting the device removes its row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE UNIQUE ON CONFLICT IGNORE, "
            + ARMING_LEVEL_NAMES + " TEXT DEFAULT '[]', "
            + FIRMWARE_VERSION + " TEXT, "
            + LATITUDE + " REAL, "
            + LONGITUDE + " REAL, "
            + SUB_PANEL_TYPE + " TEXT, "
            + MAX_CODE_LENGTH + " INTEGER DEFAULT 0, "
            + MAX_USERS + " INTEGER DEFAULT 0, "
            + MAX_ZONES + " INTEGER DEFAULT 0, "
            + TIMEZONE_OFFSET + " INTEGER DEFAULT 0, "
            + DST_ENABLED + " INTEGER DEFAULT 0, "
            + "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME
                + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE"
            + ")";
}
