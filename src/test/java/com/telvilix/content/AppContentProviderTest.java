/*
 * Exercises the app's content provider end to end under Robolectric, through the ContentResolver
 * that setUp gets from ProcessStart.start(). ROWS holds one accepted row per table, with parent
 * rows first, and insertAll feeds them in. The tests then check insert, query, update and delete
 * on collection URIs, key binding on single-row and nested paths, the IP-to-MAC join, bulk insert,
 * ignored duplicate keys, cascading device deletes and unknown URIs. The notification tests share
 * mNotified, which observers registered by observe fill and notifiedAfterFlush drains after a
 * fixed sleep. They move a Robolectric activity between foreground and background to show when
 * writes are announced.
 */
package com.telvilix.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.telvilix.ProcessStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {
    /**
     * Assigned anew in setUp before each test, and every helper reads through it.
     */
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = ProcessStart.start();
    }

    static Uri uri(String path) {
        return Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + path);
    }

    /**
     * pairs alternates column name and value, so values("_id", 1) stores "1". Every value goes in
     * as a String through String.valueOf, including numbers. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return cv;
    }

    /**
     * With no selection arguments it passes null rather than an empty array. A null cursor, as
     * returned for an unknown URI, would throw here, so the unknown-URI test queries the resolver
     * directly.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = mResolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    /**
     * Returns the column from the first row only, and fails with the URI in the message when the
     * query matches nothing.
     */
    private String read(Uri uri, String column) {
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            assertTrue(uri + " has no row", c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(column));
        }
    }

    /** Each table's collection path, a row it accepts (parents first) and a column to update. */
    static final Object[][] ROWS = {
            {"users", values("user", "ann", "api_id", "u1"), "first_name"},
            {"branding", values("dealer_id", "dl1"), "short_name"},
            {"devices", values("device_id", "d1"), "name"},
            {"helixes", values("device_id_fkey", "d1"), "firmware_version"},
            {"helix_users", values("device_id_fkey", "d1", "user_number", 1), "first_name"},
            {"helix_zones", values("_id", 1, "device_id_fkey", "d1", "zone_index", 1), "name"},
            {"mac_devices", values("macAddress", "AA:BB"), "name"},
            {"ip_devices", values("ipAddress", "192.0.2.5"), "macAddress_fkey"},
            {"lock_event_logs", values("_id", 1), "_id"},
            {"tags", values("_id", "t1", "tag_name", "Kitchen", "device_id_fkey", "d1"), "sort"},
            {"device_users", values("_id", "du1", "device_id_fkey", "d1", "user_id_fkey", "u1"), "_id"},
            {"notifications", values("_id", "n1", "device_id_fkey", "d1", "event_type", "motion", "device_type_id", 1), "action"},
            {"cameras", values("device_id_fkey", "d1", "serial_number", "S1"), "name"},
            {"video_clips", values("_id", "c1", "device_id_fkey", "d1", "url", "u", "start_time", 1), "thumb"},
            {"helix_key_fobs", values("fob_index", 1, "device_id_fkey", "d1", "_id", "f1", "fob_type", "t"), "signal_level"},
            {"helix_mobile_devices", values("mob_dev_index", 1, "mob_device_id", 1, "device_id_fkey", "d1", "_id", "m1", "mob_dev_type", "t"), "mob_dev_name"},
            {"helix_pin_pads", values("pin_pad_index", 1, "device_id_fkey", "d1", "_id", "p1", "pin_pad_type", "t"), "signal_level"},
            {"helix_sirens", values("siren_index", 1, "device_id_fkey", "d1", "_id", "s1", "siren_type", "t"), "signal_level"},
            {"helix_scenes", values("_id", 1, "alt_id", 1, "device_id_fkey", "d1", "scene_name", "Night"), "action_ids"},
            {"helix_scene_actions", values("_id", 1, "device_id_fkey", "d1", "action_type", "t"), "action_data"},
            {"helix_scene_triggers", values("_id", 1, "device_id_fkey", "d1", "trigger_type", "t"), "trigger_data"},
            {"zwave_devices", values("_id", 5, "device_id_fkey", "d1"), "friendly_name"},
            {"zwave_device_user_codes", values("device_id_fkey", "d1", "zwave_node_id_fkey", 5, "user_id", 1, "user_status", "on"), "user_code"},
            {"zwave_multichannel_info", values("node_id_fkey", 5, "device_id_fkey", "d1"), "friendly_name"},
    };

    /**
     * Inserts ROWS in order, so device d1, user u1 and z-wave node 5 exist before the rows that
     * refer to them. A null insert result fails with the table name.
     */
    private void insertAll() {
        for (Object[] row : ROWS) {
            assertNotNull(row[0] + " insert", mResolver.insert(uri((String) row[0]), (ContentValues) row[1]));
        }
    }

    /**
     * For each table this expects one row, an update that sets the chosen column to "7" on that
     * one row, and a match on column = '7' afterwards. Deletes then run from the last row to the
     * first so children go before their parents; a cascading device delete done first would leave
     * later deletes counting 0.
     */
    @Test
    public void everyTableTakesInsertQueryUpdateDelete() {
        insertAll();
        for (Object[] row : ROWS) {
            Uri table = uri((String) row[0]);
            String column = (String) row[2];
            assertEquals(row[0] + " query", 1, count(table, null));
            assertEquals(row[0] + " update", 1, mResolver.update(table, values(column, 7), null, null));
            assertEquals(row[0] + " updated", 1, count(table, column + " = ?", "7"));
        }
        for (int i = ROWS.length - 1; i >= 0; i--) {
            assertEquals(ROWS[i][0] + " delete", 1, mResolver.delete(uri((String) ROWS[i][0]), null, null));
        }
    }

    /**
     * Checks that each single-row path matches on that table's own key: devices by device_id or by
     * row _id, cameras by device id or serial number, and branding, IP, MAC and helix rows by
     * their natural keys.
     */
    @Test
    public void singleRowUrisBindTheirKey() {
        insertAll();
        mResolver.insert(uri("devices"), values("device_id", "d2"));
        assertEquals(1, count(uri("devices/d1"), null));
        // The numeric _id read here is fed back as a path, so devices/<number> must reach the same
        // row as devices/d2.
        String rowId = read(uri("devices/d2"), "_id");
        assertEquals("d2", read(uri("devices/" + rowId), "device_id"));
        assertEquals("S1", read(uri("cameras/d1"), "serial_number"));
        assertEquals("d1", read(uri("cameras/S1"), "device_id_fkey"));
        assertEquals(1, count(uri("branding/dl1"), null));
        assertEquals(1, count(uri("ip_devices/192.0.2.5"), null));
        assertEquals(1, count(uri("mac_devices/AA:BB"), null));
        assertEquals(1, count(uri("helixes/d1"), null));
        // Helix zones by device, and by device and zone index, keep the caller's selection, ANDed.
        mResolver.insert(uri("helix_zones"), values("_id", 2, "device_id_fkey", "d1", "zone_index", 2));
        // Uses the same _id and zone index under d2, so only the deviceId segment tells the two
        // rows apart.
        mResolver.insert(uri("helix_zones"), values("_id", 2, "device_id_fkey", "d2", "zone_index", 2));
        assertEquals(2, count(uri("helix_zones/deviceId/d1"), null));
        assertEquals(1, count(uri("helix_zones/deviceId/d1"), "_id = ?", "2"));
        assertEquals(1, count(uri("helix_zones/deviceId/d1/zoneIndex/2"), null));
        assertEquals(0, count(uri("helix_zones/deviceId/d1/zoneIndex/2"), "_id = ?", "1"));
        // The path narrows the update to d1 zone 2 and the selection to _id 2, and both must hold
        // for it to touch exactly one row.
        assertEquals(1, mResolver.update(uri("helix_zones/deviceId/d1/zoneIndex/2"), values("name", "Hall"), "_id = ?", new String[]{"2"}));
        assertEquals("Hall", read(uri("helix_zones/deviceId/d1/zoneIndex/2"), "name"));
        // Removes only d1's zone 2; d2's zone with the same numbers must survive, as the next line
        // checks.
        assertEquals(1, mResolver.delete(uri("helix_zones/deviceId/d1/zoneIndex/2"), null, null));
        assertEquals(1, count(uri("helix_zones/deviceId/d2"), null));
        // An _id path replaces the caller's selection.
        assertEquals(1, count(uri("tags/t1"), "tag_name = ?", "Other"));
        // Clips by camera keep the caller's selection, ANDed.
        mResolver.insert(uri("video_clips"), values("_id", "c2", "device_id_fkey", "d1", "url", "u", "start_time", 2));
        // The camera-clips constant with "d1" appended must reach the same two clips as
        // video_clips/deviceId/d1.
        assertEquals(2, count(VideoClipsTable.CONTENT_URI_CAMERA_CLIPS.buildUpon().appendPath("d1").build(), null));
        assertEquals(1, count(uri("video_clips/deviceId/d1"), "start_time = ?", "2"));
        assertEquals(1, mResolver.update(uri("video_clips/deviceId/d1"), values("thumb", "x"), "_id = ?", new String[]{"c2"}));
        // Only clip c1 has start_time 1, so one row goes and c2 stays.
        assertEquals(1, mResolver.delete(uri("video_clips/deviceId/d1"), "start_time = ?", new String[]{"1"}));
        assertEquals(0, count(uri("video_clips/deviceId/d9"), null));
        // users/1 addresses the single user by its row _id.
        assertEquals(1, mResolver.update(uri("users/1"), values("first_name", "Ann"), null, null));
        // ROWS added only one camera, so deleting it by serial number leaves the table empty.
        assertEquals(1, mResolver.delete(uri("cameras/S1"), null, null));
        assertEquals(0, count(uri("cameras"), null));
    }

    @Test
    public void ipListingJoinsMacRowsAndKeepsUnknownOnes() {
        mResolver.insert(uri("mac_devices"), values("macAddress", "AA:BB", "name", "Cam"));
        // The foreign key is lower case while the MAC row is upper case, yet the join is expected
        // to find "Cam", so the MAC match must ignore case.
        mResolver.insert(uri("ip_devices"), values("ipAddress", "192.0.2.5", "macAddress_fkey", "aa:bb"));
        // This IP has no MAC, but it must still be listed, with the joined macId column left null.
        mResolver.insert(uri("ip_devices"), values("ipAddress", "192.0.2.6"));
        // Sorting by ipAddress puts the joined .5 row before the unjoined .6 row.
        try (Cursor c = mResolver.query(uri("ip_devices"), null, null, null, "ipAddress")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Cam", c.getString(c.getColumnIndexOrThrow("name")));
            c.moveToNext();
            assertTrue(c.isNull(c.getColumnIndexOrThrow("macId")));
        }
        // The join is expected in the other direction too: a MAC row exposes the IP that points at
        // it.
        assertEquals("192.0.2.5", read(uri("mac_devices/AA:BB"), "ipAddress"));
    }

    @Test
    public void bulkInsertUpdatesRowsWithIdAndInsertsTheRest() {
        mResolver.insert(uri("devices"), values("device_id", "d1"));
        String rowId = read(uri("devices/d1"), "_id");
        // The first row carries the existing _id and so updates d1, d2 is new, and the repeated d1
        // conflicts with the existing row.
        ContentValues[] rows = {values("_id", rowId, "name", "Hall"), values("device_id", "d2"), values("device_id", "d1")};
        // The repeated d1 is dropped by the schema and not counted.
        assertEquals(2, mResolver.bulkInsert(uri("devices"), rows));
        // The name set through the _id row shows that an update happened rather than a second
        // insert.
        assertEquals("Hall", read(uri("devices/d1"), "name"));
        assertEquals(2, count(uri("devices"), null));
    }

    @Test
    public void repeatedKeysAreIgnoredAndDeviceDeleteCascades() {
        insertAll();
        assertNull(mResolver.insert(uri("devices"), values("device_id", "d1", "name", "Again")));
        // The name stays null, so the refused insert did not overwrite the existing row.
        assertNull(read(uri("devices/d1"), "name"));
        // A second camera for d1 is refused even with a new serial, so the device id alone is
        // enough to clash.
        assertNull(mResolver.insert(uri("cameras"), values("device_id_fkey", "d1", "serial_number", "S2")));
        assertNull(mResolver.insert(uri("helixes"), values("device_id_fkey", "d1")));
        assertNull(mResolver.insert(uri("notifications"), values("_id", "n1", "device_id_fkey", "d1", "event_type", "doorbell", "device_type_id", 1)));
        // Deleting device d1 is expected to remove every row that refers to it; only the tables
        // named in kept still hold their one row.
        assertEquals(1, mResolver.delete(uri("devices/d1"), null, null));
        for (Object[] row : ROWS) {
            String table = (String) row[0];
            boolean kept = table.equals("users") || table.equals("branding") || table.equals("mac_devices")
                    || table.equals("ip_devices") || table.equals("lock_event_logs");
            assertEquals(table, kept ? 1 : 0, count(uri(table), null));
        }
    }

    @Test
    public void unknownUrisAndEmptyValuesChangeNothing() {
        // For an unmatched path, query and insert return null while update and delete report 0
        // rows. Empty ContentValues behave the same way on a real table.
        assertNull(mResolver.query(uri("nothing"), null, null, null, null));
        assertNull(mResolver.insert(uri("nothing"), values("a", 1)));
        assertEquals(0, mResolver.update(uri("nothing"), values("a", 1), null, null));
        assertEquals(0, mResolver.delete(uri("nothing"), null, null));
        assertNull(mResolver.insert(uri("devices"), new ContentValues()));
        assertEquals(0, mResolver.update(uri("devices"), new ContentValues(), null, null));
        // A path without a key matches nothing.
        assertNull(mResolver.query(uri("video_clips/deviceId"), null, null, null, null));
    }

    /**
     * Written by observer callbacks and read by the test thread, so both sides lock on the list
     * itself.
     */
    private final List<Uri> mNotified = new ArrayList<>();

    private void observe(Uri uri) {
        // A null Handler makes onChange run on the thread that delivers the change. Passing false
        // limits it to notifications for exactly this URI, not its descendants.
        mResolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                synchronized (mNotified) {
                    mNotified.add(changed);
                }
            }
        });
    }

    private List<Uri> notifiedAfterFlush() throws InterruptedException {
        // Sleeps 1.6 s, past the one-second announcement window the tests rely on, so any batched
        // notice has arrived. Clearing the list afterwards lets each check see only the writes
        // made since the last flush.
        Thread.sleep(1600);
        synchronized (mNotified) {
            List<Uri> copy = new ArrayList<>(mNotified);
            mNotified.clear();
            return copy;
        }
    }

    @Test
    public void writesAreAnnouncedOncePerSecondOnlyInTheForeground() throws InterruptedException {
        Uri devices = uri("devices");
        observe(devices);
        // Starting an activity brings the app to the foreground, and announcing and notification
        // URIs are only expected there.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        try (Cursor c = mResolver.query(devices, null, null, null, null)) {
            // In the foreground a query on the plain URI carries that URI for notifications, while
            // the NO_NOTICE URI carries none.
            assertEquals(devices, c.getNotificationUri());
        }
        try (Cursor c = mResolver.query(DevicesTable.CONTENT_URI_NO_NOTICE, null, null, null, null)) {
            assertNull(c.getNotificationUri());
        }
        mResolver.insert(devices, values("device_id", "d1"));
        mResolver.insert(devices, values("device_id", "d2"));
        mResolver.update(devices, values("name", "x"), null, null);
        // Two inserts and an update within one window produce a single notification.
        assertEquals(1, notifiedAfterFlush().size());

        mResolver.insert(DevicesTable.CONTENT_URI_NO_NOTICE, values("device_id", "d3"));
        assertEquals(0, notifiedAfterFlush().size());

        // Pausing and stopping puts the app in the background. Idling the main looper for a second
        // lets that change be processed before the next write.
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        mResolver.insert(devices, values("device_id", "d4"));
        // In the background the write goes unannounced, and the query below gets no notification
        // URI.
        assertEquals(0, notifiedAfterFlush().size());
        try (Cursor c = mResolver.query(devices, null, null, null, null)) {
            assertNull(c.getNotificationUri());
        }
    }

    @Test
    public void updateAnnouncesOnlyChangedRowsWhileDeleteAlwaysAnnounces() throws InterruptedException {
        Uri devices = uri("devices");
        observe(devices);
        Robolectric.buildActivity(Activity.class).setup();
        // An update that changes no rows announces nothing, but a delete of zero rows is still
        // announced once.
        assertEquals(0, mResolver.update(devices, values("name", "x"), null, null));
        assertEquals(0, notifiedAfterFlush().size());
        assertEquals(0, mResolver.delete(devices, null, null));
        assertEquals(1, notifiedAfterFlush().size());
    }
}
