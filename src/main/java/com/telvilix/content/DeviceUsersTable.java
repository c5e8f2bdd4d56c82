/*
 * Links devices to users in a many-to-many table whose rows each carry a text _id plus both
 * foreign keys.
 */
package com.telvilix.content;

import android.net.Uri;

/**
 * User/device association table in application database.
 * 
 */
public interface DeviceUsersTable {
	
	String TABLE_NAME = "device_users";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/device_users");
	
	String API_ID = "_id";
	String DEVICE_ID_FKEY = "device_id_fkey";
	String USER_ID_FKEY = "user_id_fkey";
	
	/**
	 * Unlike the other tables, a repeated (device, user) pair uses ON CONFLICT REPLACE, so the
	 * older row is deleted and the new one kept. An insert with any null id is silently skipped.
	 */
	static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		API_ID				+ " TEXT PRIMARY KEY NOT NULL ON CONFLICT IGNORE, " +
		DEVICE_ID_FKEY		+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
		USER_ID_FKEY 		+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
		"FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, " +
		"FOREIGN KEY (" + USER_ID_FKEY + ") REFERENCES users (api_id) ON DELETE CASCADE, " +
		"UNIQUE (" + DEVICE_ID_FKEY + ", " + USER_ID_FKEY + ") ON CONFLICT REPLACE" +
		")";
}
