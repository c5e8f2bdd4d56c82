/*
 * Declares the column names, content URI and SQLite schema for stored user accounts, including
 * phone and address fields; callers read and write rows through CONTENT_URI and create the table
 * with CREATE_TABLE.
 */
package com.telvilix.content;

import android.net.Uri;

public interface UsersTable {
    public static final String TABLE_NAME = "users";
    
    /**
     * The path is written out rather than built from TABLE_NAME as in the sibling tables, so
     * renaming TABLE_NAME leaves this URI unchanged.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/users");
    
    public static final String ROW_ID = "_id";
    public static final String USER = "user";
    public static final String API_ID = "api_id";
    public static final String API_FIRST_NAME = "first_name";
    public static final String API_LAST_NAME = "last_name";
    public static final String API_DEALER_ID = "dealer_id";
    public static final String API_EMAIL = "email";
    public static final String LAST_LOGIN = "last_login";
    public static final String CURRENT_USER = "current";
    public static final String USER_TYPE = "user_type";
    public static final String USER_TYPE_ALT = "user_type_alt";
    public static final String API_PARENT_ID = "parent_id";
    
    public static final String CELL_PHONE = "cell_phone";
    public static final String PRIME_PHONE = "prime_phone";
    public static final String SECOND_PHONE = "second_phone";
    
    public static final String STREET_NUMBER = "street_number";
    public static final String ADDR_LINE_1 = "addr_line_1";
    public static final String ADDR_LINE_2 = "addr_line_2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP_CODE = "zip_code";
    
    /**
     * A new row gets updated = 1 and current = 0 unless the insert supplies those values.
     */
    public static final String UPDATED = "updated";
    
    /**
     * AUTOINCREMENT keeps row ids from being reused after deletes. User names must be present and
     * unique ignoring ASCII case, so inserting "Bob" after "bob" is silently skipped. A duplicate
     * api id is skipped too, but any number of rows may have a null api id because SQLite treats
     * nulls as distinct.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + ROW_ID +  " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + USER + " TEXT NOT NULL ON CONFLICT IGNORE COLLATE NOCASE "
            + "UNIQUE ON CONFLICT IGNORE, "
            + API_ID + " TEXT UNIQUE ON CONFLICT IGNORE, "
            + API_FIRST_NAME + " TEXT COLLATE NOCASE, "
            + API_LAST_NAME + " TEXT COLLATE NOCASE, "
            + API_DEALER_ID + " TEXT, "
            + API_EMAIL + " TEXT, "
            + LAST_LOGIN + " TEXT, "
            + CURRENT_USER + " INTEGER DEFAULT 0, "
            + USER_TYPE + " INTEGER DEFAULT 0, "
            + USER_TYPE_ALT + " TEXT COLLATE NOCASE, "
            + API_PARENT_ID + " TEXT, "
            + CELL_PHONE + " TEXT, "
            + PRIME_PHONE + " TEXT, "
            + SECOND_PHONE + " TEXT, "
            + STREET_NUMBER + " TEXT COLLATE NOCASE, "
            + ADDR_LINE_1 + " TEXT COLLATE NOCASE, "
            + ADDR_LINE_2 + " TEXT COLLATE NOCASE, "
            + CITY + " TEXT COLLATE NOCASE, "
            + STATE + " TEXT COLLATE NOCASE, "
            + ZIP_CODE + " TEXT COLLATE NOCASE, "
            + UPDATED + " INTEGER DEFAULT 1"
            + ")";
}
