/*
 * Defines the scenes table, whose rows belong to a devices row and hold a scene's name, state, and
 * the ids of its actions and triggers as list text. The tags column comes from Taggable.
 */
package com.telvilix.content;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Scenes table in application database.
 * 
 */
public interface HelixScenesTable extends Taggable {
	
	public static final String TABLE_NAME = "helix_scenes";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/helix_scenes");
	
	public static final String DEVICE_ID_FKEY = "device_id_fkey";
	public static final String SCENE_ID = BaseColumns._ID;
	public static final String SCENE_ALT_ID = "alt_id";
	public static final String ACTIVE = "active";
	public static final String DESIRED_ACTIVE = "desired_active";
	public static final String ACTION_IDS = "action_ids";
	public static final String TRIGGER_IDS = "trigger_ids";
	public static final String UPDATED = "updated";
	public static final String SCENE_NAME = "scene_name";
	
	/**
	 * Both _id and alt_id are unique within a device, so an insert that repeats either one, or
	 * that has a null id, alt_id, device or name, is silently skipped. scene_name compares
	 * case-insensitively. action_ids, trigger_ids and tags start as '[]'. desired_active defaults
	 * to -1, while active defaults to 0.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			SCENE_ID 				+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			SCENE_ALT_ID 			+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			DEVICE_ID_FKEY 			+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			SCENE_NAME 				+ " TEXT NOT NULL ON CONFLICT IGNORE COLLATE NOCASE, " + 
			ACTIVE 					+ " INTEGER DEFAULT 0, " +
			DESIRED_ACTIVE 			+ " INTEGER DEFAULT -1, " +
			ACTION_IDS 				+ " TEXT DEFAULT '[]', " +
			TRIGGER_IDS 			+ " TEXT DEFAULT '[]', " +
			TAGS 					+ " TEXT DEFAULT '[]', " + 
			UPDATED 				+ " INTEGER DEFAULT 0, " +
			"FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, " + 	
			"UNIQUE (" + DEVICE_ID_FKEY + ", " + SCENE_ID +
				") ON CONFLICT IGNORE " +
			"UNIQUE (" + DEVICE_ID_FKEY + ", " + SCENE_ALT_ID + 
				") ON CONFLICT IGNORE" +
			")";
}
