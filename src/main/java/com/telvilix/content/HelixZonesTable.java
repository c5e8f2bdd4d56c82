package com.telvilix.content;

import android.net.Uri;

/**
 * The panel's zones (sensors), by index per device: their configuration, name and status.
 */
public interface HelixZonesTable {
    public static final String TABLE_NAME = "helix_zones";

    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/"
            + TABLE_NAME);
    /**
     * CONTENT_URI/deviceId: append a device id for its zones, then zoneIndex/n for one zone.
     */
    public static final Uri CONTENT_URI_DEVICE_ZONES = Uri.withAppendedPath(CONTENT_URI, "deviceId");

    /**
     * The zone's id from its configuration, or its index when only its name was known; a plain
     * INTEGER, not the row key.
     */
    public static final String ZONE_ID = "_id";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    public static final String ZONE_INDEX = "zone_index";
    public static final String NAME = "name";

    /**
     * Boolean columns default to 0. A second row for the same index on one device is dropped;
     * deleting the device removes its zones.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + ZONE_ID + " INTEGER NOT NULL ON CONFLICT IGNORE, "
            + DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, "
            + ZONE_INDEX + " INTEGER NOT NULL ON CONFLICT IGNORE, "
            + NAME + " TEXT, "
            // configuration
            + "zone_source INTEGER, input_index INTEGER, report_code INTEGER, "
            + "active_level_0 INTEGER DEFAULT 0, active_level_1 INTEGER DEFAULT 0, "
            + "active_level_2 INTEGER DEFAULT 0, active_level_3 INTEGER DEFAULT 0, "
            + "active_level_4 INTEGER DEFAULT 0, active_level_5 INTEGER DEFAULT 0, "
            + "active_level_6 INTEGER DEFAULT 0, active_level_7 INTEGER DEFAULT 0, "
            + "siren_type TEXT, alarm_type TEXT, delay_type TEXT, "
            + "restoral_report_needed INTEGER DEFAULT 0, alarm_report_delay_enabled INTEGER DEFAULT 0, "
            + "bypass_allowed INTEGER DEFAULT 0, chime_open INTEGER DEFAULT 0, chime_close INTEGER DEFAULT 0, "
            + "low_battery_detect_enabled INTEGER DEFAULT 0, tamper_detection_enabled INTEGER DEFAULT 0, "
            + "follower_zone INTEGER DEFAULT 0, auto_bypass_enabled INTEGER DEFAULT 0, "
            + "zone_inactive INTEGER DEFAULT 0, swinger_bypass_threshold INTEGER DEFAULT 0, "
            + "tamper_alarm INTEGER DEFAULT 0, cross_zoning_enabled INTEGER DEFAULT 0, "
            + "fire_alarm_verify INTEGER DEFAULT 0, normally_open INTEGER DEFAULT 0, "
            // status
            + "sensor_malfunction_trouble INTEGER DEFAULT 0, sensor_eol_trouble INTEGER DEFAULT 0, "
            + "general_trouble INTEGER DEFAULT 0, supervisory_received INTEGER DEFAULT 0, "
            + "momentary_open INTEGER DEFAULT 0, alarm_memory INTEGER DEFAULT 0, alarm INTEGER DEFAULT 0, "
            + "entry_delay INTEGER DEFAULT 0, tamper INTEGER DEFAULT 0, bypassed INTEGER DEFAULT 0, "
            + "open INTEGER DEFAULT 0, supervisory_trouble INTEGER DEFAULT 0, "
            + "low_battery_trouble INTEGER DEFAULT 0, seq_num_out_of_sync INTEGER DEFAULT 0, "
            + "protesting INTEGER DEFAULT 0, test_button INTEGER DEFAULT 0, nano_low_temp INTEGER DEFAULT 0, "
            + "signal_level NUMBER, device_type_data INTEGER, "
            + "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES " + DevicesTable.TABLE_NAME
                + " (" + DevicesTable.DEVICE_ID + ") ON DELETE CASCADE, "
            + "UNIQUE (" + ZONE_INDEX + ", " + DEVICE_ID_FKEY + ") ON CONFLICT IGNORE"
            + ")";
}
