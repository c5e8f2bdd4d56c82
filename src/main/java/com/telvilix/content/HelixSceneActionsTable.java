/*
 * Column names, content URI and creation SQL for scene actions, where each row stores one action's
 * type and data for a device.
 */
package com.telvilix.content;

import android.net.Uri;
import android.provider.BaseColumns;

public interface HelixSceneActionsTable {

	static final String TABLE_NAME = "helix_scene_actions";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/helix_scene_actions");
	
	public static final String DEVICE_ID_FKEY = "device_id_fkey";
	public static final String ACTION_ID = BaseColumns._ID;
	public static final String ACTION_DATA = "action_data"; 
	public static final String ACTION_TYPE = "action_type";
	
	/**
	 * Here the _id column is an INTEGER, unique only together with the device, so the same action
	 * id may appear under different devices. action_data starts as the text '{}'. An insert that
	 * repeats an id or has a null required field is silently skipped.
	 */
	static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			ACTION_ID 					+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			DEVICE_ID_FKEY 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			ACTION_TYPE		 			+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			ACTION_DATA		 			+ " TEXT DEFAULT '{}', " +
			"FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, " + 
			"UNIQUE (" + ACTION_ID + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE" +
			")";
}
