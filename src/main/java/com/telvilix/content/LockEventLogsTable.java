/*
 * Names the lock_event_logs table, which so far holds only a row id, and its content URI.
 */
package com.telvilix.content;

import android.net.Uri;

public interface LockEventLogsTable {
    public static final String TABLE_NAME = "lock_event_logs";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    
    public static final String ROW_ID = "_id";
    
    /**
     * AUTOINCREMENT keeps ids from being reused after rows are deleted.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ")";
}
