package com.telvilix.content;

import android.net.Uri;

/**
 * The panel's users, numbered per device.
 */
public interface HelixUsersTable {
    public static final String TABLE_NAME = "helix_users";

    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);

    public static final String ROW_ID = "_id";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    public static final String USER_NUMBER = "user_number";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    /**
     * Stored as EncryptionManager.encrypt gives it, never in clear.
     */
    public static final String PIN = "pin";
    /**
     * The user's key fob number counted from 0, -1 for none.
     */
    public static final String FOB_ID_FKEY = "fob_id_fkey";

    /**
     * can_arm_level_1 .. can_arm_level_8 follow the fob column. A second row for the same user
     * number on one device is dropped; deleting the device removes its users.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, "
            + USER_NUMBER + " INTEGER NOT NULL ON CONFLICT IGNORE, "
            + FIRST_NAME + " TEXT, "
            + LAST_NAME + " TEXT, "
            + PIN + " TEXT, "
            + FOB_ID_FKEY + " INTEGER DEFAULT -1, "
            + "can_arm_level_1 INTEGER DEFAULT 0, can_arm_level_2 INTEGER DEFAULT 0, "
            + "can_arm_level_3 INTEGER DEFAULT 0, can_arm_level_4 INTEGER DEFAULT 0, "
            + "can_arm_level_5 INTEGER DEFAULT 0, can_arm_level_6 INTEGER DEFAULT 0, "
            + "can_arm_level_7 INTEGER DEFAULT 0, can_arm_level_8 INTEGER DEFAULT 0, "
            + "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME
                + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, "
            + "UNIQUE (" + USER_NUMBER + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE"
            + ")";
}
