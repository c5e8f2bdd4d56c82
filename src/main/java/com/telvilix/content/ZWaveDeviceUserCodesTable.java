/*
 * Declares the column names, content URI and SQLite schema for user code slots on Z-Wave nodes.
 * Each row points to a device, and through a two-column key to one node in the zwave_devices
 * table.
 */
package com.telvilix.content;

import android.net.Uri;

public interface ZWaveDeviceUserCodesTable {
    public static final String TABLE_NAME = "zwave_device_user_codes";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    
    public static final String ROW_ID = "_id";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    public static final String ZWAVE_NODE_ID_FKEY = "zwave_node_id_fkey";
    public static final String USER_ID = "user_id";
    public static final String USER_CODE = "user_code";
    public static final String USER_STATUS = "user_status";
    
    /**
     * The composite foreign key uses ZWaveDevicesTable's column names and matches that table's
     * unique (node, device) pair, so renaming those constants changes this reference. Deleting
     * that node row cascades to its codes. Each node keeps at most one row per user id, and later
     * inserts for it are ignored.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" 
            + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, " 
            + ZWAVE_NODE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, " 
            + USER_ID + " INTEGER NOT NULL ON CONFLICT IGNORE, "  
            + USER_CODE + " TEXT, " 
            + USER_STATUS + " TEXT NOT NULL ON CONFLICT IGNORE, " 
            + "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " 
                + "devices (device_id) ON DELETE CASCADE, " 
            + "FOREIGN KEY (" + ZWAVE_NODE_ID_FKEY + ", " + DEVICE_ID_FKEY + ")" 
                + " REFERENCES " + ZWaveDevicesTable.TABLE_NAME + " (" + ZWaveDevicesTable.NODE_ID + 
                    ", " + ZWaveDevicesTable.DEVICE_ID_FKEY + ") ON DELETE CASCADE, " 
            + "UNIQUE (" + ZWAVE_NODE_ID_FKEY + ", " + DEVICE_ID_FKEY + ", " + USER_ID + ") "
                + "ON CONFLICT IGNORE)";
}
