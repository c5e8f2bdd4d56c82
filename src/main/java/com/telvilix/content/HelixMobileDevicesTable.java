/*
 * Column names, content URI and creation SQL for the mobile device table, whose rows are tied to a
 * parent devices row by device_id_fkey and deleted with it on cascade.
 */
package com.telvilix.content;

import android.net.Uri;
import android.provider.BaseColumns;

public interface HelixMobileDevicesTable {	

	String TABLE_NAME = "helix_mobile_devices";
	
	static Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/helix_mobile_devices");

	String DEVICE_ID_FKEY = "device_id_fkey";
	String MOB_DEV_INDEX = "mob_dev_index";
	/**
	 * Separate from MOB_DEV_HW_ID: mob_device_id is an INTEGER column, while the hardware id goes
	 * in the _id column as TEXT.
	 */
	String MOB_DEV_ID = "mob_device_id";
	String MOB_DEV_HW_ID = BaseColumns._ID;
	String MOB_DEV_TYPE = "mob_dev_type";
	String MOB_DEV_NAME = "mob_dev_name";
	String MOB_DEV_FW_VER = "mob_dev_fw_version";
	String MOB_DEV_HW_VER = "mob_dev_hw_version";
	String MOB_DEV_VAR = "mob_dev_variant";
	
	String AC_FAIL = "ac_fail";
	String KEY_TAMPER = "key_tamper";
	String LOW_BATT = "low_batt";
	String OFFSITE = "offsite_up";
	String POWER_UP = "power_up";
	String RAW_DATA = "raw_data";
	/**
	 * The column string is spelled differently from this constant's name, so queries should go
	 * through the constant.
	 */
	String REED_SW_OPEN = "read_sw_open";
	String SEQ_SYNC = "seq_sync";
	String SIGNAL_LEVEL = "signal_level";
	String SUPERV_FAIL = "superv_fail";
	String TAMPER = "tamper";

	/**
	 * Only mob_dev_index is unique within a device, so two rows for the same device may share a
	 * hardware id or mob_device_id. An insert that repeats an index, or that leaves a required
	 * field null, is silently skipped. raw_data and signal_level use NUMBER affinity with no
	 * default, so they stay null until set.
	 */
	static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			MOB_DEV_INDEX 				+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			MOB_DEV_ID 					+ " INTEGER NOT NULL ON CONFLICT IGNORE, " +
			DEVICE_ID_FKEY 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			MOB_DEV_HW_ID 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " +
			MOB_DEV_TYPE 				+ " TEXT NOT NULL ON CONFLICT IGNORE, " + 
			MOB_DEV_NAME				+ " TEXT COLLATE NOCASE, " +
			MOB_DEV_FW_VER 				+ " INTEGER DEFAULT 0, " +
			MOB_DEV_HW_VER 				+ " INTEGER DEFAULT 0, " +
			MOB_DEV_VAR 				+ " INTEGER DEFAULT 0, " +
			AC_FAIL 					+ " INTEGER DEFAULT 0, " +
			KEY_TAMPER 					+ " INTEGER DEFAULT 0, " +
			LOW_BATT 					+ " INTEGER DEFAULT 0, " +
			OFFSITE 					+ " INTEGER DEFAULT 0, " +
			POWER_UP 					+ " INTEGER DEFAULT 0, " +
			RAW_DATA 					+ " NUMBER, " +
			REED_SW_OPEN 				+ " INTEGER DEFAULT 0, " +
			SEQ_SYNC 					+ " INTEGER DEFAULT 0, " +
			SIGNAL_LEVEL 				+ " NUMBER, " +
			SUPERV_FAIL 				+ " INTEGER DEFAULT 0, " +
			TAMPER 						+ " INTEGER DEFAULT 0, " +
			"FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, " + 
			"UNIQUE (" + MOB_DEV_INDEX + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE" +
			")";			   
}
