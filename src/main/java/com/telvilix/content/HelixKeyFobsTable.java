/*
 * Column names, content URI and creation SQL for the key fob table, whose rows belong to one
 * devices row through device_id_fkey and are removed with it on cascade.
 */
package com.telvilix.content;

import android.net.Uri;
import android.provider.BaseColumns;

public interface HelixKeyFobsTable {
	
	String TABLE_NAME = "helix_key_fobs";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/helix_key_fobs");
	
	String DEVICE_ID_FKEY = "device_id_fkey";
	/**
	 * Reuses the standard _id column name, but the table stores it as TEXT, not as an integer row
	 * id.
	 */
	String FOB_ID = BaseColumns._ID;
	String FOB_INDEX = "fob_index";
	String FOB_TYPE = "fob_type";
	String AC_FAIL = "ac_fail";
	String LOW_BATT = "low_batt";
	String PANEL_SEQ_SYNC = "panel_seq_sync";
	String POWER_UP = "power_up";
	String REC_SUP_FAIL = "receiver_sup_fail";
	String SIGNAL_LEVEL = "signal_level";
	String SEQ_SYNC = "fob_seq_sync";
	String SUPERV_FAIL = "superv_fail";
	String TAMPER = "tamper";

	/**
	 * Each device has two unique keys here, the fob id and the fob index. An insert that repeats
	 * either one for the same device, or that has a null required field, is silently skipped, so
	 * changing a fob takes an UPDATE. signal_level has no default and stays null until written.
	 */
	static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			FOB_INDEX 					+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			DEVICE_ID_FKEY 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			FOB_ID 						+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			FOB_TYPE 					+ " TEXT NOT NULL ON CONFLICT IGNORE, " + 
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
			"UNIQUE (" + FOB_ID + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE, " +
			"UNIQUE (" + FOB_INDEX + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE" +
			")";
}
