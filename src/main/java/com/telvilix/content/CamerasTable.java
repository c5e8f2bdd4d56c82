/*
 * Defines the smart camera table through column name constants, a content URI and a CREATE TABLE
 * statement. Each camera row hangs off one devices row through device_id_fkey, which points at the
 * device's text device_id. The tags column comes from Taggable, since TAGS is not declared here.
 */
package com.telvilix.content;

import android.net.Uri;

/**
 * Smart cameras table in application database.
 * 
 */
public interface CamerasTable extends Taggable {
	
	String TABLE_NAME = "cameras";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/cameras");
	
	/**
	 * Holds the parent's device_id text, not its numeric _id; as the unique key it limits the
	 * table to one camera row per device.
	 */
	String DEVICE_ID_FKEY = "device_id_fkey";
	String ROW_ID = "_id";
	/**
	 * Unlike the other snake_case names, this column is spelled accountId, so queries should use
	 * the constant rather than retyping the name.
	 */
	String ACCOUNT_ID = "accountId";
	String BRAND = "brand";
	String CHANNEL_NUMBER = "channel_number";
	String ENCRYPTED = "encrypted";
	String FIRMWARE_VERSION = "firmware_version";
	String HARDWARE_ID = "hardware_id";
	String KEY_CODE = "key_code";
	String MANUF = "manuf";
	String MICROPHONE = "microphone";
	String MODEL = "model";
	String NAME = "name";
	String ONLINE = "online";
	String AUTO_UPDATE = "auto_update";
	String ALARM_SOUND_MODE = "alarm_sound_mode";
	String CHIME_DURATION = "chime_duration";
	String CHIME_MODE = "chime_mode";
	String DETECT_ENABLED = "detect_enabled";
	String DETECT_SENSITIVITY = "detect_sensitivity";
	String DETECT_AREA = "detect_area";
	String SERIAL_NUMBER = "serial_number";
	String IR_LIGHT = "ir_light";
	String IP_ADDRESS = "ip_address";
	String PERSON_DETECT = "person_detect";
	String PIR_RANGE = "pir_range";
	String RECORD_MODE = "record_mode";
	String SLEEP_MODE = "sleep_mode";
	String SDCARD_STATUS = "sdcard_status";
	String STATUS_LIGHT = "status_light";
	String SUPPORTS_LISTEN = "supports_listen";
	String SUPPORTS_MIRROR = "supports_mirror";
	String SUPPORTS_PTZ = "supports_ptz";
	String SUPPORTS_UPGRADE = "supports_upgrade";
	String SUPPORTS_ZOOM = "supports_zoom";
	
	String TALK_CAPABILITY = "talk_capability";
	String TIMEZONE_ID = "timezone_id";
	String TIME_FORMAT = "time_format";
	String UPDATE_AVAILABLE = "update_available";
	String VIDEO_CAPABILITY = "video_capability";
	String VIDEO_LEVEL = "video_level";
	
	/**
	 * A second insert for a device that already has a camera, or one with a null device id, is
	 * silently ignored because of the ON CONFLICT IGNORE clauses. The detect_area, tags and
	 * video_capability columns start as the text '[]', so new rows read as an empty list rather
	 * than null. Not every numeric default is 0: encrypted is 1, chime_duration is 5, pir_range is
	 * 3, talk_capability is -1 and video_level is 1. With SQLite foreign keys enabled, deleting
	 * the device row also deletes its camera row.
	 */
	static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		ROW_ID 					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		DEVICE_ID_FKEY 			+ " TEXT NOT NULL ON CONFLICT IGNORE UNIQUE ON CONFLICT IGNORE, " + 
		ACCOUNT_ID				+ " TEXT COLLATE NOCASE, " + 
		BRAND					+ " TEXT COLLATE NOCASE, " +
		CHANNEL_NUMBER			+ " INTEGER DEFAULT 0, " +
		ENCRYPTED 				+ " INTEGER DEFAULT 1, " +
		FIRMWARE_VERSION		+ " TEXT, " +
		HARDWARE_ID				+ " TEXT, " +
		KEY_CODE 				+ " TEXT, " +
		MANUF					+ " TEXT COLLATE NOCASE, " +
		MICROPHONE				+ " INTEGER DEFAULT 0, " +
		MODEL					+ " TEXT COLLATE NOCASE, " +
		NAME					+ " TEXT COLLATE NOCASE, " +
		ONLINE					+ " INTEGER DEFAULT 0, " +
		AUTO_UPDATE 			+ " INTEGER DEFAULT 0, " +
		ALARM_SOUND_MODE		+ " INTEGER DEFAULT 0, " +
		CHIME_DURATION 			+ " INTEGER DEFAULT 5, " +
		CHIME_MODE 				+ " INTEGER DEFAULT 0, " +
		DETECT_ENABLED 			+ " INTEGER DEFAULT 0, " +
		DETECT_SENSITIVITY		+ " INTEGER DEFAULT 0, " +
		DETECT_AREA				+ " TEXT DEFAULT '[]', " +
		SERIAL_NUMBER			+ " TEXT COLLATE NOCASE, " +
		IR_LIGHT				+ " INTEGER DEFAULT 0, " +
		IP_ADDRESS				+ " TEXT, " +
		PERSON_DETECT 			+ " INTEGER DEFAULT 0, " +
		PIR_RANGE				+ " INTEGER DEFAULT 3, " +
		RECORD_MODE				+ " TEXT, " +
		SLEEP_MODE				+ " INTEGER DEFAULT 0, " +
		SDCARD_STATUS			+ " INTEGER DEFAULT 0, " +
		STATUS_LIGHT			+ " INTEGER DEFAULT 0, " +
		SUPPORTS_LISTEN			+ " INTEGER DEFAULT 0, " +
		SUPPORTS_MIRROR			+ " INTEGER DEFAULT 0, " +
		SUPPORTS_PTZ			+ " INTEGER DEFAULT 0, " +
		SUPPORTS_UPGRADE		+ " INTEGER DEFAULT 0, " +
		SUPPORTS_ZOOM			+ " INTEGER DEFAULT 0, " +
		TAGS 					+ " TEXT DEFAULT '[]', " + 
		TALK_CAPABILITY 		+ " INTEGER DEFAULT -1, " +
		TIMEZONE_ID 			+ " TEXT, " +
		TIME_FORMAT 			+ " INTEGER DEFAULT 0, " +
		UPDATE_AVAILABLE 		+ " INTEGER DEFAULT 0, " +
		VIDEO_CAPABILITY		+ " TEXT DEFAULT '[]', " +
		VIDEO_LEVEL 			+ " INTEGER DEFAULT 1, " +
		"FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE" +
		")";
}
