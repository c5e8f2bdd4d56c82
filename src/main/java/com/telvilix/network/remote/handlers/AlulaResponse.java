/*
 * Turns the device-user links in a service answer into rows of the device users table. It makes
 * one row per entry of the answer's data array, in the same order, and inserts them all in a
 * single bulk call.
 */
package com.telvilix.network.remote.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.telvilix.content.DeviceUsersTable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores what the cloud service answers.
 */
public class AlulaResponse
{
    /**
     * Stores the device's user links from AlulaRequest.getDeviceUsers: result.data holds
     * {id, deviceId, userId} entries.
     */
    public static void handleAssociations(ContentResolver resolver, JSONObject result)
    {
        JSONArray links = result.optJSONArray("data");
        ContentValues[] rows = new ContentValues[links.length()];
        for (int i = 0; i < links.length(); ++i)
        {
            JSONObject link = links.optJSONObject(i);
            rows[i] = new ContentValues();
            rows[i].put(DeviceUsersTable.API_ID, link.optString("id"));
            rows[i].put(DeviceUsersTable.DEVICE_ID_FKEY, link.optString("deviceId"));
            rows[i].put(DeviceUsersTable.USER_ID_FKEY, link.optString("userId"));
        }
        // Each entry's id, deviceId and userId go into the matching columns, and a field that is
        // absent comes back from optString as a string rather than null.
        resolver.bulkInsert(DeviceUsersTable.CONTENT_URI, rows);
    }
}
