package com.telvilix.content;

import android.net.Uri;

public interface IPDevicesTable {
    public static final String TABLE_NAME = "ip_devices";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    
    public static final String ROW_ID = "_id";
    /**
     * A second insert of an address is dropped, and a row with no address is skipped.
     */
    public static final String IP_ADDRESS = "ipAddress";
    /**
     * Joined to mac_devices.macAddress when listed. It has no foreign key, so an address whose
     * MAC row is not known yet is still kept.
     */
    public static final String MAC_ADDRESS_FKEY = "macAddress_fkey";
    
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + ROW_ID + " INTEGER PRIMARY KEY, "
            + IP_ADDRESS + " TEXT NOT NULL ON CONFLICT IGNORE UNIQUE ON CONFLICT IGNORE, "
            + MAC_ADDRESS_FKEY + " TEXT COLLATE NOCASE"
            + ")";
}
