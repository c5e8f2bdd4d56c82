/*
 * Declares the column names, content URIs and SQLite schema for Z-Wave nodes attached to a device.
 * ZWaveDeviceUserCodesTable and ZWaveMultiChannelInfoTable point at its node and device columns
 * through composite foreign keys that cascade on delete.
 */
package com.telvilix.content;

import android.net.Uri;

public interface ZWaveDevicesTable extends Taggable {
    public static final String TABLE_NAME = "zwave_devices";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    
    /**
     * Each of these four URIs adds a single path segment to CONTENT_URI; for example,
     * CONTENT_URI_LOCKS ends in /zwave_devices/locks.
     */
    public static final Uri CONTENT_URI_OTHER = Uri.withAppendedPath(CONTENT_URI, "other");
    public static final Uri CONTENT_URI_LIGHTS = Uri.withAppendedPath(CONTENT_URI, "lights");
    public static final Uri CONTENT_URI_LOCKS = Uri.withAppendedPath(CONTENT_URI, "locks");
    public static final Uri CONTENT_URI_THERMOSTATS = Uri.withAppendedPath(CONTENT_URI, "thermostats");
    
    /**
     * Exposed as _id but not a primary key: the same node number may appear under different
     * devices, and only the (node, device) pair is unique.
     */
    public static final String NODE_ID = "_id";
    public static final String FRIENDLY_NAME = "friendly_name";
    public static final String BASIC_TYPE = "basic_type";
    public static final String GENERIC_TYPE = "generic_type";
    public static final String SPECIFIC_TYPE = "specific_type";
    public static final String STATE_DATA = "state_data";
    public static final String DESIRED_STATE_DATA = "desired_state_data";
    public static final String STATIC_STATE_DATA = "static_state_data";
    public static final String COMMAND_DATA = "command_data";
    public static final String ERROR_DATA = "error_data";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    
    /**
     * The unique (node, device) pair is also the parent key for the child tables' foreign keys. A
     * duplicate pair, or a missing node or device id, makes the insert a silent no-op, and
     * removing the device cascades to its rows here.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " (" + 
            NODE_ID + " INTEGER NOT NULL ON CONFLICT IGNORE, " + 
            DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, " + 
            FRIENDLY_NAME + " TEXT COLLATE NOCASE, " + 
            BASIC_TYPE + " TEXT, " + 
            GENERIC_TYPE + " TEXT, " + 
            SPECIFIC_TYPE + " TEXT, " + 
            STATE_DATA + " TEXT, " + 
            DESIRED_STATE_DATA + " TEXT, " + 
            STATIC_STATE_DATA + " TEXT, " + 
            COMMAND_DATA + " TEXT, " + 
            ERROR_DATA + " TEXT, " + 
            "tags TEXT DEFAULT '[]', " + 
            "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + 
                "devices (device_id) ON DELETE CASCADE, " + 
            "UNIQUE (" + NODE_ID + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE)";
}
