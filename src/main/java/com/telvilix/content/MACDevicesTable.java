/*
 * Holds the column names, content URI and SQLite schema for a table of devices keyed by MAC
 * address; callers use the constants to build queries and run CREATE_TABLE to make the table.
 */
package com.telvilix.content;

import android.net.Uri;

public interface MACDevicesTable {
  public static final String TABLE_NAME = "mac_devices";
  
  public static final String ROW_ID = "_id";
  public static final String MAC_ADDRESS = "macAddress";
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String LAST_SEEN = "lastSeen";
  public static final String LOCATION = "location";
  public static final String MANUFACTURER = "manufacturer";
  public static final String SERVICES = "services";
  
  public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
  
  /**
   * A row with a null MAC address is dropped silently, and so is one whose MAC equals an existing
   * one ignoring ASCII case (aa:bb matches AA:BB). An omitted last-seen time stores 0 and omitted
   * services store '[]'.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" 
            + ROW_ID + " INTEGER PRIMARY KEY, "
            + MAC_ADDRESS + " TEXT COLLATE NOCASE NOT NULL ON CONFLICT IGNORE "
            + "UNIQUE ON CONFLICT IGNORE, "
            + NAME + " TEXT COLLATE NOCASE, "
            + DESCRIPTION + " TEXT COLLATE NOCASE, "
            + LAST_SEEN + " INTEGER DEFAULT 0, "
            + LOCATION + " TEXT COLLATE NOCASE, "
            + MANUFACTURER + " TEXT COLLATE NOCASE, "
            + SERVICES + " TEXT DEFAULT '[]'"
            + ")";
}
