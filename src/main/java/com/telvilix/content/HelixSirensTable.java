/*
 * Column names, content URI and creation SQL for the siren table, whose rows belong to a devices
 * row through device_id_fkey and are deleted with it on cascade.
 */
package com.telvilix.content;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Sirens table in application database.
 * 
 */
public interface HelixSirensTable {
	
	String TABLE_NAME = "helix_sirens";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/helix_sirens");
	
	String DEVICE_ID_FKEY = "device_id_fkey";
	String SIREN_INDEX = "siren_index";
	String SIREN_ID = BaseColumns._ID;
	String SIREN_TYPE = "siren_type";
	String AC_FAIL = "ac_fail";
	String LOW_BATT = "low_batt";
	String PANEL_SEQ_SYNC = "panel_seq_sync";
	String POWER_UP = "power_up";
	/**
	 * The constant name differs from the key fob and pin pad tables, but it maps to the same
	 * receiver_sup_fail column name that they expose as REC_SUP_FAIL.
	 */
	String PANEL_SUP_FAIL = "receiver_sup_fail";
	String SIGNAL_LEVEL = "signal_level";
	String SEQ_SYNC = "siren_seq_sync";
	String SUPERV_FAIL = "superv_fail";
	String TAMPER = "tamper";

	/**
	 * Only siren_index is unique per device, so an insert that repeats an index, or that leaves a
	 * required field null, is silently skipped. The siren id is kept as TEXT in _id, and
	 * signal_level starts null.
	 */
	static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			SIREN_INDEX 				+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			DEVICE_ID_FKEY 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			SIREN_ID 					+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			SIREN_TYPE 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " + 
			AC_FAIL 					+ " INTEGER DEFAULT 0, " +
			LOW_BATT 					+ " INTEGER DEFAULT 0, " +
			PANEL_SEQ_SYNC 				+ " INTEGER DEFAULT 0, " +
			POWER_UP 					+ " INTEGER DEFAULT 0, " +
			PANEL_SUP_FAIL				+ " INTEGER DEFAULT 0, " +
			SIGNAL_LEVEL 				+ " NUMBER, " +
			SEQ_SYNC 					+ " INTEGER DEFAULT 0, " +
			SUPERV_FAIL 				+ " INTEGER DEFAULT 0, " +
			TAMPER 						+ " INTEGER DEFAULT 0, " +
			"FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, " + 
			"UNIQUE (" + SIREN_INDEX + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE" +
			")";
}
