/*
 * Declares the column names, content URI and SQLite schema for notification rows, each tied to a
 * row of the devices table by device id; IF NOT EXISTS leaves an existing table untouched, so
 * CREATE_TABLE can run repeatedly.
 */
package com.telvilix.content;

import android.net.Uri;

public interface NotificationsTable {
    public static final String TABLE_NAME = "notifications";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    
    /**
     * The text primary key has no conflict clause, so inserting an existing id fails the statement
     * rather than being skipped.
     */
    public static final String NOTIF_ID = "_id";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    public static final String PUSH_ENABLED = "push_enabled";
    public static final String DESIRED_PUSH = "desired_push";
    public static final String EVENT = "event";
    public static final String DESIRED_EVENT = "desired_event";
    public static final String EVENT_TYPE = "event_type";
    public static final String DEVICE_TYPE_ID = "device_type_id";
    public static final String ACTION = "action";
    public static final String IS_NEW = "is_new";
    
    /**
     * A row missing its device id, event type or device type id is skipped silently. Event
     * defaults to '{}', so two inserts for the same device, event type and device type that both
     * omit event collide on the unique key, and the second is dropped.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + 
            TABLE_NAME + " (" + 
            NOTIF_ID + " TEXT PRIMARY KEY, " + 
            DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, " + 
            PUSH_ENABLED + " INTEGER DEFAULT 0, " +
            DESIRED_PUSH + " TEXT, " +
            EVENT + " TEXT DEFAULT '{}', " + 
            DESIRED_EVENT + " TEXT, " +
            EVENT_TYPE + " TEXT NOT NULL ON CONFLICT IGNORE, " +
            DEVICE_TYPE_ID + " INTEGER NOT NULL ON CONFLICT IGNORE, " +
            ACTION + " TEXT DEFAULT '{}', " +
            IS_NEW + " INTEGER DEFAULT 0, " +
            "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " 
                + "devices (device_id) ON DELETE CASCADE " +
            "UNIQUE (" + DEVICE_ID_FKEY + ", " + EVENT_TYPE + ", " + EVENT + ", " + 
                DEVICE_TYPE_ID + ") ON CONFLICT IGNORE)";
}
