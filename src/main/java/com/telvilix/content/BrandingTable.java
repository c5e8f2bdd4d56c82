/*
 * Holds the column names, content URI and creation SQL for the branding table, where each row
 * carries display, contact and logo settings keyed by a dealer identifier.
 */
package com.telvilix.content;

import android.net.Uri;

/**
 * Branding table in application database.
 * 
 */
public interface BrandingTable {
	
	String TABLE_NAME = "branding";

	/**
	 * Content URI for this table, under the same authority as the other tables in this package.
	 */
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/branding");
	
	String ROW_ID = "_id";
	String DEALER_ID = "dealer_id";
	String SHORT_NAME = "short_name";
	String LONG_NAME = "long_name";
	String PHONE = "phone";
	String CONTACT_NAME = "contact_name";
	String CONTACT_EMAIL = "contact_email";
	String SUPPORT_URL = "support_url";
	String ENABLED = "enabled";
	String SPLASH_ENABLED = "splash_enabled";
	String SPLASH_BG = "splash_bg";
	String IMAGE_SPLASH = "image_splash";
	String IMAGE_URL = "image_url";
	String LOGO_BORDER = "logo_border";
	String LOGO_URL = "logo_url";
	String KEYPAD_LOGO_ENABLED = "keypad_logo_enabled";
	
	/**
	 * Because dealer_id is NOT NULL and UNIQUE with ON CONFLICT IGNORE, an insert with a null or
	 * already stored dealer id is dropped silently instead of failing, so changing an existing
	 * dealer needs an UPDATE rather than a second insert; the integer flag columns start at 0.
	 */
	static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			ROW_ID 					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			DEALER_ID 				+ " TEXT NOT NULL ON CONFLICT IGNORE UNIQUE ON CONFLICT IGNORE, " +
			SHORT_NAME 				+ " TEXT COLLATE NOCASE, " + 
			LONG_NAME 				+ " TEXT COLLATE NOCASE, " + 
			PHONE 					+ " TEXT, " + 
			CONTACT_NAME 			+ " TEXT COLLATE NOCASE, " +
			CONTACT_EMAIL 			+ " TEXT, " +
			SUPPORT_URL				+ " TEXT, " +
			ENABLED					+ " INTEGER DEFAULT 0, " +
			SPLASH_ENABLED 			+ " INTEGER DEFAULT 0, " +
			SPLASH_BG 				+ " TEXT, " +
			IMAGE_SPLASH			+ " INTEGER DEFAULT 0, " +
			IMAGE_URL		 		+ " TEXT, " +
			LOGO_BORDER				+ " TEXT, " +
			LOGO_URL				+ " TEXT, " +
			KEYPAD_LOGO_ENABLED 	+ " INTEGER DEFAULT 0)";
}
