/*
 * Declares the column names, content URIs and SQLite schema for video clip rows, each linked by
 * device id to the cameras table and deleted with it when foreign keys are enforced.
 */
package com.telvilix.content;

import android.net.Uri;

public interface VideoClipsTable {
    public static final String TABLE_NAME = "video_clips";
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/" 
            + TABLE_NAME);
    /**
     * Appends one segment to CONTENT_URI, giving the table path followed by /deviceId.
     */
    public static final Uri CONTENT_URI_CAMERA_CLIPS = Uri.withAppendedPath(CONTENT_URI,
            "deviceId");
    
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String LENGTH = "length";
    public static final String RESOLUTION = "resolution";
    /**
     * Maps to _id but is neither a primary key nor unique here, so two rows may share a clip id;
     * duplicates are judged by device and start time instead.
     */
    public static final String CLIP_ID = "_id";
    public static final String EVENT_TYPE = "event_type";
    public static final String GIF = "gif";
    public static final String MEDIUM_URL = "mediumUrl";
    public static final String SIZE = "size";
    public static final String THUMB = "thumb";
    public static final String URL = "url";
    public static final String DEVICE_ID_FKEY = "device_id_fkey";
    
    /**
     * A clip with no id, device id or URL is dropped silently. A second clip for the same device
     * with the same start time is ignored, and that includes two clips that both omit the start
     * time and so both store 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " 
            + TABLE_NAME + " (" 
            + CLIP_ID + " TEXT NOT NULL ON CONFLICT IGNORE, " 
            + DEVICE_ID_FKEY + " TEXT NOT NULL ON CONFLICT IGNORE, " 
            + START_TIME + " INTEGER DEFAULT 0, " 
            + END_TIME + " INTEGER DEFAULT 0, "
            + EVENT_TYPE + " TEXT, " 
            + LENGTH + " INTEGER DEFAULT 0, " 
            + MEDIUM_URL + " TEXT, " 
            + RESOLUTION + " TEXT, " 
            + SIZE + " INTEGER DEFAULT 0, " 
            + URL + " TEXT NOT NULL ON CONFLICT IGNORE, " 
            + GIF + " TEXT, "
            + THUMB + " TEXT, " 
            + "FOREIGN KEY (" + DEVICE_ID_FKEY + ") REFERENCES cameras (" 
                + "device_id_fkey) ON DELETE CASCADE, " 
            + "UNIQUE (" + DEVICE_ID_FKEY + ", " + START_TIME + ") ON CONFLICT IGNORE)";
}
