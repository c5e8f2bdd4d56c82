/*
 * Defines the devices table, which the other per-device tables in this package reference through
 * its device_id column with ON DELETE CASCADE. Besides the column names and creation SQL, it
 * offers two content URIs for the same table.
 */
package com.telvilix.content;

import android.net.Uri;

/**
 * Devices table in application database.
 * 
 */
public interface DevicesTable extends Taggable {
	
	String TABLE_NAME = "devices";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/devices");
	/**
	 * Appends the path segment no_notice to CONTENT_URI, giving a second URI for this table that a
	 * provider can match separately from the plain one.
	 */
	static Uri CONTENT_URI_NO_NOTICE = Uri.withAppendedPath(CONTENT_URI, "no_notice");
	
	String ROW_ID = "_id";
	/**
	 * Text key that the child tables' device_id_fkey columns point to; it is separate from the
	 * autoincrement _id.
	 */
	String DEVICE_ID = "device_id";
	String AUTO_CFG = "auto_cfg";
	String PROGRAM_ID = "program_id";
	/**
	 * Column is spelled versionId in camel case, unlike most names here.
	 */
	String VERSION_ID = "versionId";
	String ONLINE = "online";
	String SUSPENDED = "suspended";
	String TIMEZONE = "timezone";
	String MAC = "mac";
	String BT_ADDRESS = "bt_address";
	String HOME_AUTOMATION = "home_automation";
	String INTERACTIVE = "interactive";
	String NOTIFICATIONS = "notifications";
	String IP_ADDRESS = "ip_address";
	String NAME = "name";
	String LCD_TOP = "lcd_top";
	String LCD_BOTTOM = "lcd_bottom";
	String LED_ARMED = "led_armed";
	String LED_BYPASS = "led_bypass";
	String LED_CHIME = "led_chime";
	String LED_CANCEL = "led_cancel";
	String LED_EXIT = "led_exit";
	String LED_FIRE = "led_fire";
	String LED_POWER = "led_power";
	String LED_READY = "led_ready";
	String LED_STAY = "led_stay";
	String LED_TROUBLE = "led_trouble";
	String ACCESSED = "accessed";
	
	/**
	 * An insert with a null or already stored device_id is silently ignored, and the existing row
	 * is kept. The columns home_automation, interactive and notifications default to 1, while the
	 * LED states, online, suspended and accessed default to 0. Tags start as '[]'.
	 */
	static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			ROW_ID 						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			DEVICE_ID 					+ " TEXT NOT NULL ON CONFLICT IGNORE UNIQUE ON CONFLICT IGNORE, " +
			AUTO_CFG 					+ " INTEGER DEFAULT 0, " +
			PROGRAM_ID					+ " INTEGER DEFAULT 0, " +
			VERSION_ID 					+ " INTEGER DEFAULT 0, " +
			ONLINE 						+ " INTEGER DEFAULT 0, " +
			SUSPENDED					+ " INTEGER DEFAULT 0, " +
			TIMEZONE 					+ " TEXT, " +
			MAC 						+ " TEXT, " +
			BT_ADDRESS					+ " TEXT, " +
			HOME_AUTOMATION				+ " INTEGER DEFAULT 1, " +
			INTERACTIVE					+ " INTEGER DEFAULT 1, " +
			NOTIFICATIONS				+ " INTEGER DEFAULT 1, " +
			IP_ADDRESS					+ " TEXT, " +
			NAME						+ " TEXT COLLATE NOCASE, " +
			LCD_TOP 					+ " TEXT, " +
			LCD_BOTTOM 					+ " TEXT, " +
			LED_ARMED 					+ " INTEGER DEFAULT 0, " +
			LED_BYPASS 					+ " INTEGER DEFAULT 0, " +
			LED_CHIME 					+ " INTEGER DEFAULT 0, " +
			LED_CANCEL 					+ " INTEGER DEFAULT 0, " +
			LED_EXIT 					+ " INTEGER DEFAULT 0, " +
			LED_FIRE 					+ " INTEGER DEFAULT 0, " +
			LED_POWER 					+ " INTEGER DEFAULT 0, " +
			LED_READY 					+ " INTEGER DEFAULT 0, " +
			LED_STAY 					+ " INTEGER DEFAULT 0, " +
			LED_TROUBLE					+ " INTEGER DEFAULT 0, " +
			ACCESSED 					+ " INTEGER DEFAULT 0, " +
			TAGS 						+ " TEXT DEFAULT '[]'" +
			")";
}
