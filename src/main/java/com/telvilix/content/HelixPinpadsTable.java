/*
 * Column names, content URI and creation SQL for the pin pad table, whose rows belong to a devices
 * row through device_id_fkey and are deleted with it on cascade.
 */
package com.telvilix.content;

import android.net.Uri;
import android.provider.BaseColumns;

public interface HelixPinpadsTable {
	
	String TABLE_NAME = "helix_pin_pads";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/helix_pin_pads");
	
	String DEVICE_ID_FKEY = "device_id_fkey";
	/**
	 * Maps the pin pad id onto the _id column name, but the table stores it as TEXT.
	 */
	String PIN_PAD_ID = BaseColumns._ID;
	String PIN_PAD_INDEX = "pin_pad_index";
	String PIN_PAD_TYPE = "pin_pad_type";
	String AC_FAIL = "ac_fail";
	String LOW_BATT = "low_batt";
	String PANEL_SEQ_SYNC = "panel_seq_sync";
	String POWER_UP = "power_up";
	String REC_SUP_FAIL = "receiver_sup_fail";
	String SIGNAL_LEVEL = "signal_level";
	String SEQ_SYNC = "pin_pad_seq_sync";
	String SUPERV_FAIL = "superv_fail";
	String TAMPER = "tamper";

	/**
	 * Uniqueness covers only pin_pad_index per device. The key fob table also makes its id unique,
	 * but two pin pads here may share an id. An insert that repeats an index for a device, or that
	 * has a null required field, is silently skipped. signal_level starts null.
	 */
	static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			PIN_PAD_INDEX 				+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			DEVICE_ID_FKEY 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			PIN_PAD_ID 					+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			PIN_PAD_TYPE 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " + 
			AC_FAIL 					+ " INTEGER DEFAULT 0, " +
			LOW_BATT 					+ " INTEGER DEFAULT 0, " +
			PANEL_SEQ_SYNC 				+ " INTEGER DEFAULT 0, " +
			POWER_UP 					+ " INTEGER DEFAULT 0, " +
			REC_SUP_FAIL				+ " INTEGER DEFAULT 0, " +
			SIGNAL_LEVEL 				+ " NUMBER, " +
			SEQ_SYNC 					+ " INTEGER DEFAULT 0, " +
			SUPERV_FAIL 				+ " INTEGER DEFAULT 0, " +
			TAMPER 						+ " INTEGER DEFAULT 0, " +
			"FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, " + 
			"UNIQUE (" + PIN_PAD_INDEX + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE" +
			")";
}
