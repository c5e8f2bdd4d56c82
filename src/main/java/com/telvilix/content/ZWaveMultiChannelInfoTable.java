/*
 * Declares the column names, content URI and SQLite schema for the per-channel data of Z-Wave
 * nodes. Each row belongs to one node in zwave_devices and is removed with that node, or with its
 * device, when foreign keys are enforced.
 */
package com.telvilix.content;

import android.net.Uri;

public interface ZWaveMultiChannelInfoTable {
    public static final String TABLE_NAME = "zwave_multichannel_info";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    
    /**
     * The channel number is stored in the _id column but is unique only together with node and
     * device, so channel 1 can exist on many nodes.
     */
    public static final String CHANNEL_NUMBER = "_id";
    public static final String FRIENDLY_NAME = "friendly_name";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    public static final String NODE_ID_FKEY = "node_id_fkey";
    public static final String GENERIC_TYPE = "generic_type";
    public static final String SPECIFIC_TYPE = "specific_type";
    public static final String STATE_DATA = "state_data";
    public static final String DESIRED_STATE_DATA = "desired_state_data";
    public static final String STATIC_STATE_DATA = "static_state_data";
    public static final String COMMAND_DATA = "command_data";
    public static final String ERROR_DATA = "error_data";
    
    /**
     * The channel column is NOT NULL without ON CONFLICT IGNORE: omitting it stores 1, but an
     * explicit null aborts the insert, unlike a null node or device id, which just skips the row.
     * Inserting channel 1 twice for node 5 of one device keeps the first row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " (" +
            NODE_ID_FKEY + " INTEGER NOT NULL ON CONFLICT IGNORE, " +
            DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, " +
            CHANNEL_NUMBER + " INTEGER NOT NULL DEFAULT 1, " + 
            FRIENDLY_NAME + " TEXT COLLATE NOCASE, " +
            GENERIC_TYPE + " TEXT, " +
            SPECIFIC_TYPE + " TEXT, " +
            STATE_DATA + " TEXT, " +
            DESIRED_STATE_DATA + " TEXT, " +
            STATIC_STATE_DATA + " TEXT, " +
            COMMAND_DATA + " TEXT, " +
            ERROR_DATA + " TEXT, " + 
            "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + 
                "devices (device_id) ON DELETE CASCADE, " + 
            "FOREIGN KEY (" + NODE_ID_FKEY + ", " + DEVICE_ID_FKEY + ") REFERENCES " + 
                ZWaveDevicesTable.TABLE_NAME + " (" + ZWaveDevicesTable.NODE_ID + ", " + 
                    ZWaveDevicesTable.DEVICE_ID_FKEY + ") ON DELETE CASCADE, " + 
            "UNIQUE (" + NODE_ID_FKEY + ", " + DEVICE_ID_FKEY + ", " + CHANNEL_NUMBER + ") " + 
                "ON CONFLICT IGNORE)";
}
