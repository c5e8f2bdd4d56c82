/*
 * Declares the column names, content URI and SQLite schema for tag rows that name a tag for a
 * device, with a sort position that defaults to 1.
 */
package com.telvilix.content;

import android.net.Uri;

public interface TagsTable extends Taggable {
    public static final String TABLE_NAME = "tags";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    
    public static final String ROW_ID = "_id";
    public static final String TAG_NAME = "tag_name";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    public static final String SORT_ORDER = "sort";
    
    /**
     * Tag names compare ignoring ASCII case, so "Porch" and "porch" on one device count as
     * duplicates and the later insert is ignored. Rows with a null device id never clash through
     * that pair, because SQLite treats nulls as distinct.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " 
            + TABLE_NAME + " (" + 
            ROW_ID + " TEXT PRIMARY KEY NOT NULL ON CONFLICT IGNORE, " + 
            TAG_NAME + " TEXT NOT NULL ON CONFLICT IGNORE COLLATE NOCASE, " + 
            DEVICE_ID_FKEY + " TEXT, " + 
            "tags TEXT DEFAULT '[]', " + 
            SORT_ORDER + " INTEGER DEFAULT 1, " + 
            "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + 
                "devices (device_id) " + 
                    "ON DELETE CASCADE, " + 
            "UNIQUE (" + ROW_ID + ") ON CONFLICT IGNORE, " + 
            "UNIQUE (" + DEVICE_ID_FKEY + ", " + TAG_NAME + ") ON CONFLICT IGNORE)";
}
