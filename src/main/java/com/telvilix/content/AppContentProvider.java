/*
 * Serves the app's SQLite database through a content provider, mapping each request URI to a table
 * through a static UriMatcher and turning single-item URIs into WHERE clauses on id or key
 * columns. Writes put the changed URI into a pending map. While the process is in the foreground,
 * a one-thread scheduler drains that map every second and calls notifyChange, so many writes to
 * one URI within a second produce one notification. Any URI whose text contains "no_notice" is
 * never queued and never gets a cursor notification URI. The database is opened lazily under a
 * lock and held in a static field that getRawDatabase also exposes.
 */
package com.telvilix.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.telvilix.App;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppContentProvider extends ContentProvider implements DefaultLifecycleObserver {
    /**
     * Every pattern below is registered under this authority, so only client URIs built with
     * exactly this string will match any code.
     */
    public static final String AUTHORITY = "com.ghssecurity.android.SYSTEM_CONTENT";
    /**
     * Codes come in pairs: a collection code ending in 00 and its item codes ending in 01 or 02.
     * getTableName maps both members of a pair to the same table, and the CRUD switches rewrite
     * the selection only for the item codes.
     */
    private static final int ACTION = 101;
    private static final int ACTIONS = 100;
    private static final int CAMERA = 201;
    private static final int CAMERAS = 200;
    private static final int CAMERA_CLIPS = 302;
    private static final int CLIP = 301;
    private static final int CLIPS = 300;
    private static final int DEALER_BRAND = 401;
    private static final int DEALER_BRANDS = 400;
    private static final int DEVICE = 501;
    private static final int DEVICES = 500;
    private static final int DEVICE_USER = 601;
    private static final int DEVICE_USERS = 600;
    private static final int HELIX = 701;
    private static final int HELIXES = 700;
    /**
     * Both zone item codes share the helix_zones table. 1301 needs a device key and a numeric zone
     * index, while 1302 selects every zone of one device.
     */
    private static final int HELIX_ID_ZONES = 1302;
    private static final int HELIX_KEY_FOB = 801;
    private static final int HELIX_KEY_FOBS = 800;
    private static final int HELIX_MOB_DEV = 901;
    private static final int HELIX_MOB_DEVS = 900;
    private static final int HELIX_PIN_PAD = 1001;
    private static final int HELIX_PIN_PADS = 1000;
    private static final int HELIX_SIREN = 1101;
    private static final int HELIX_SIRENS = 1100;
    private static final int HELIX_USER = 1201;
    private static final int HELIX_USERS = 1200;
    private static final int HELIX_ZONE = 1301;
    private static final int HELIX_ZONES = 1300;
    private static final int IP_DEVICE = 1401;
    private static final int IP_DEVICES = 1400;
    private static final int LOCK_EVENT = 1501;
    private static final int LOCK_EVENTS = 1500;
    private static final int MAC_DEVICE = 1601;
    private static final int MAC_DEVICES = 1600;
    private static final int NOTIFICATION = 1701;
    private static final int NOTIFICATIONS = 1700;
    private static final int SCENE = 1801;
    private static final int SCENES = 1800;
    private static final int TAG = 1901;
    private static final int TAGS = 1900;
    private static final int TRIGGER = 2001;
    private static final int TRIGGERS = 2000;
    private static final int USER = 2101;
    private static final int USERS = 2100;
    /**
     * The zwave codes have no item form, and their sub-paths (lights, locks, thermostats, other)
     * all resolve to the same code. Any filtering on these URIs must come from the caller's own
     * selection.
     */
    private static final int ZWAVE_DEVICES = 2200;
    private static final int ZWAVE_DEVICE_USER_CODES = 2300;
    private static final int ZWAVE_MULTICHANNEL_INFOS = 2400;
    /**
     * A URI that fits no pattern matches to NO_MATCH, which falls to getTableName's default and
     * yields a null table.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Shared by all instances of this provider and written only inside getDatabase's synchronized
     * block. Being volatile lets getRawDatabase read it without taking that lock.
     */
    private static volatile SQLiteDatabase sDb;

    static {
        sUriMatcher.addURI(AUTHORITY, "helix_scene_actions", ACTIONS);
        sUriMatcher.addURI(AUTHORITY, "helix_scene_actions/#", ACTION);
        sUriMatcher.addURI(AUTHORITY, "cameras", CAMERAS);
        // The no_notice forms map to the same code as the plain path, so they reach the same
        // table; only shouldNotify tells them apart, by text. The matcher takes the first
        // registered child that fits a segment, so this literal must be added before the "*" entry
        // at the same level, or "no_notice" would be read as an item key.
        sUriMatcher.addURI(AUTHORITY, "cameras/no_notice", CAMERAS);
        sUriMatcher.addURI(AUTHORITY, "cameras/no_notice/#", CAMERA);
        // "#" accepts only digits and "*" accepts any single segment. Registering both lets a
        // numeric row id or a text key reach CAMERA, and the selection then tries the value
        // against several columns.
        sUriMatcher.addURI(AUTHORITY, "cameras/no_notice/*", CAMERA);
        sUriMatcher.addURI(AUTHORITY, "cameras/#", CAMERA);
        sUriMatcher.addURI(AUTHORITY, "cameras/*", CAMERA);
        sUriMatcher.addURI(AUTHORITY, "video_clips", CLIPS);
        sUriMatcher.addURI(AUTHORITY, "video_clips/no_notice", CLIPS);
        sUriMatcher.addURI(AUTHORITY, "video_clips/deviceId/*", CAMERA_CLIPS);
        sUriMatcher.addURI(AUTHORITY, "video_clips/*", CLIP);
        // Added after the "#" child at this level, and "#" rejects non-digits, so
        // "helix_scene_actions/no_notice" still reaches this entry and not ACTION.
        sUriMatcher.addURI(AUTHORITY, "helix_scene_actions/no_notice", ACTIONS);
        sUriMatcher.addURI(AUTHORITY, "branding", DEALER_BRANDS);
        sUriMatcher.addURI(AUTHORITY, "branding/#", DEALER_BRAND);
        sUriMatcher.addURI(AUTHORITY, "branding/*", DEALER_BRAND);
        sUriMatcher.addURI(AUTHORITY, "devices", DEVICES);
        sUriMatcher.addURI(AUTHORITY, "devices/no_notice", DEVICES);
        sUriMatcher.addURI(AUTHORITY, "devices/no_notice/#", DEVICE);
        sUriMatcher.addURI(AUTHORITY, "devices/no_notice/*", DEVICE);
        sUriMatcher.addURI(AUTHORITY, "devices/#", DEVICE);
        sUriMatcher.addURI(AUTHORITY, "devices/*", DEVICE);
        sUriMatcher.addURI(AUTHORITY, "device_users", DEVICE_USERS);
        sUriMatcher.addURI(AUTHORITY, "device_users/*", DEVICE_USER);
        sUriMatcher.addURI(AUTHORITY, "helixes", HELIXES);
        sUriMatcher.addURI(AUTHORITY, "helixes/no_notice", HELIXES);
        sUriMatcher.addURI(AUTHORITY, "helixes/no_notice/#", HELIX);
        sUriMatcher.addURI(AUTHORITY, "helixes/no_notice/*", HELIX);
        sUriMatcher.addURI(AUTHORITY, "helixes/#", HELIX);
        sUriMatcher.addURI(AUTHORITY, "helixes/*", HELIX);
        sUriMatcher.addURI(AUTHORITY, "helix_key_fobs", HELIX_KEY_FOBS);
        sUriMatcher.addURI(AUTHORITY, "helix_key_fobs/*", HELIX_KEY_FOB);
        sUriMatcher.addURI(AUTHORITY, "helix_mobile_devices", HELIX_MOB_DEVS);
        sUriMatcher.addURI(AUTHORITY, "helix_mobile_devices/*", HELIX_MOB_DEV);
        sUriMatcher.addURI(AUTHORITY, "helix_pin_pads", HELIX_PIN_PADS);
        sUriMatcher.addURI(AUTHORITY, "helix_pin_pads/*", HELIX_PIN_PAD);
        sUriMatcher.addURI(AUTHORITY, "helix_sirens", HELIX_SIRENS);
        sUriMatcher.addURI(AUTHORITY, "helix_sirens/*", HELIX_SIREN);
        sUriMatcher.addURI(AUTHORITY, "helix_users", HELIX_USERS);
        sUriMatcher.addURI(AUTHORITY, "helix_users/no_notice", HELIX_USERS);
        sUriMatcher.addURI(AUTHORITY, "helix_users/*", HELIX_USER);
        sUriMatcher.addURI(AUTHORITY, "helix_zones", HELIX_ZONES);
        sUriMatcher.addURI(AUTHORITY, "helix_zones/no_notice", HELIX_ZONES);
        // For helix_zones/deviceId/D/zoneIndex/3, the path segments are [helix_zones, deviceId, D,
        // zoneIndex, 3]. The CRUD code takes D from size minus 3 and takes 3 from the last
        // segment.
        sUriMatcher.addURI(AUTHORITY, "helix_zones/deviceId/*/zoneIndex/#", HELIX_ZONE);
        sUriMatcher.addURI(AUTHORITY, "helix_zones/deviceId/*", HELIX_ID_ZONES);
        sUriMatcher.addURI(AUTHORITY, "ip_devices", IP_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "ip_devices/*", IP_DEVICE);
        sUriMatcher.addURI(AUTHORITY, "lock_event_logs", LOCK_EVENTS);
        sUriMatcher.addURI(AUTHORITY, "lock_event_logs/#", LOCK_EVENT);
        sUriMatcher.addURI(AUTHORITY, "mac_devices", MAC_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "mac_devices/*", MAC_DEVICE);
        sUriMatcher.addURI(AUTHORITY, "notifications", NOTIFICATIONS);
        sUriMatcher.addURI(AUTHORITY, "notifications/#", NOTIFICATION);
        sUriMatcher.addURI(AUTHORITY, "helix_scenes", SCENES);
        sUriMatcher.addURI(AUTHORITY, "helix_scenes/no_notice", SCENES);
        sUriMatcher.addURI(AUTHORITY, "helix_scenes/#", SCENE);
        sUriMatcher.addURI(AUTHORITY, "tags", TAGS);
        sUriMatcher.addURI(AUTHORITY, "tags/*", TAG);
        sUriMatcher.addURI(AUTHORITY, "helix_scene_triggers", TRIGGERS);
        sUriMatcher.addURI(AUTHORITY, "helix_scene_triggers/no_notice", TRIGGERS);
        sUriMatcher.addURI(AUTHORITY, "helix_scene_triggers/#", TRIGGER);
        sUriMatcher.addURI(AUTHORITY, "users", USERS);
        sUriMatcher.addURI(AUTHORITY, "users/#", USER);
        sUriMatcher.addURI(AUTHORITY, "zwave_devices", ZWAVE_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "zwave_devices/other", ZWAVE_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "zwave_devices/lights", ZWAVE_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "zwave_devices/locks", ZWAVE_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "zwave_devices/thermostats", ZWAVE_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "zwave_devices/no_notice", ZWAVE_DEVICES);
        sUriMatcher.addURI(AUTHORITY, "zwave_device_user_codes", ZWAVE_DEVICE_USER_CODES);
        sUriMatcher.addURI(AUTHORITY, "zwave_multichannel_info", ZWAVE_MULTICHANNEL_INFOS);
    }

    /**
     * Gates both the queuing of changed URIs and the registration of cursor notification URIs.
     * onStart sets it to true and onStop sets it to false, so changes made while in the background
     * are not queued.
     */
    private final AtomicBoolean mInForeground = new AtomicBoolean();
    // Uris with pending change notifications, flushed periodically while in foreground
    private final ConcurrentHashMap<Uri, Uri> mUriMap = new ConcurrentHashMap<>();
    /**
     * Set once in onCreate and used by both the flush task and query's setNotificationUri.
     */
    private ContentResolver mResolver;
    /**
     * Replaced on each onStart when it is absent or shut down, and dropped in onStop. Only one
     * periodic flush task should run at a time.
     */
    private ScheduledThreadPoolExecutor mExecutor;

    /**
     * Returns null until getDatabase has run at least once, which onCreate starts through
     * App.sMainExecutor.
     */
    public static SQLiteDatabase getRawDatabase() {
        return sDb;
    }

    /**
     * Acts as an upsert per row inside one transaction. A row that carries _id is first updated by
     * that id, and it is inserted only if the update touched no rows. For example, with three rows
     * where one updates an existing _id, one inserts fresh and one insert returns -1, the method
     * returns 2.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        String tableName = getTableName(uri);
        db.beginTransaction();
        int numberInserted = 0;
        boolean hasChanges = false;
        try {
            for (ContentValues value : values) {
                int numChanged = 0;
                if (value.containsKey(BaseColumns._ID)) {
                    // The _id value is bound as text: a Long 5 becomes "5" for the placeholder.
                    numChanged = db.update(tableName, value, BaseColumns._ID + " = ?", new String[]{String.valueOf(value.get(BaseColumns._ID))});
                }

                // Because of short-circuit evaluation, insert is attempted only when the update
                // changed nothing. SQLiteDatabase.insert returns -1 on failure, so such rows are
                // not counted.
                if (numChanged != 0 || db.insert(tableName, null, value) > -1) {
                    numberInserted++;
                    hasChanges = true;
                }
            }
            // Marks the transaction for commit. If an exception escapes the loop, this line is
            // skipped, endTransaction rolls every row back, and no URI is queued.
            db.setTransactionSuccessful();
            if (shouldNotify(uri) && hasChanges && mInForeground.get()) {
                mUriMap.put(uri, uri);
            }
        } finally {
            db.endTransaction();
        }
        return numberInserted;
    }


    /**
     * The URI decides the WHERE clause. For item codes, the caller's selection and arguments are
     * discarded and replaced. For collection codes, they pass through unchanged. For example,
     * devices/abc becomes "_id = ? OR device_id = ?" with ["abc", "abc"].
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }

        switch (sUriMatcher.match(uri)) {
            case ACTION:
            case CLIP:
            case DEVICE_USER:
            case HELIX_KEY_FOB:
            case HELIX_MOB_DEV:
            case HELIX_PIN_PAD:
            case HELIX_SIREN:
            case HELIX_USER:
            case LOCK_EVENT:
            case NOTIFICATION:
            case SCENE:
            case TAG:
            case TRIGGER:
            case USER:
                // For these codes the last path segment is taken as the row id, so any selection
                // passed with an item URI is ignored.
                selection = BaseColumns._ID + " = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            // The device filter from the path comes first, and the caller's selection is ANDed
            // inside parentheses so its ORs cannot widen the match. For example,
            // video_clips/deviceId/cam1 with selection "x > ?" and args ["5"] becomes
            // "device_id_fkey = ? AND (x > ?)" with ["cam1", "5"].
            case CAMERA_CLIPS:
                StringBuilder newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                } else {
                    // The path value goes at index 0 to match the first placeholder, and the
                    // caller's arguments shift right by one so they keep lining up with their own
                    // placeholders.
                    String[] newSelectionArgs = new String[selectionArgs.length + 1];
                    newSelectionArgs[0] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case CAMERA:
                // One segment is tried against three columns. For "42", a camera row matches if
                // its _id is 42, its device_id_fkey is "42", or its serial_number is "42".
                selection = BaseColumns._ID + " = ? OR device_id_fkey = ? OR serial_number = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case DEALER_BRAND:
                selection = BaseColumns._ID + " = ? OR dealer_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case DEVICE:
                selection = BaseColumns._ID + " = ? OR device_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case HELIX_ZONE:
                newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ? AND zone_index = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                List<String> pathSegments = uri.getPathSegments();
                if (selectionArgs == null) {
                    // With no caller arguments, the array holds only the two path values: the
                    // device key from three segments before the end, and the zone index from the
                    // last segment.
                    selectionArgs = new String[]{pathSegments.get(pathSegments.size() - 3), uri.getLastPathSegment()};
                } else {
                    // Two path values take slots 0 and 1, so the caller's arguments are copied
                    // starting at index 2.
                    String[] newSelectionArgs = new String[selectionArgs.length + 2];
                    newSelectionArgs[0] = pathSegments.get(pathSegments.size() - 3);
                    newSelectionArgs[1] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 2, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case HELIX_ID_ZONES:
                newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                } else {
                    String[] newSelectionArgs = new String[selectionArgs.length + 1];
                    newSelectionArgs[0] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case HELIX:
                selection = BaseColumns._ID + " = ? OR device_id_fkey = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case IP_DEVICE:
                selection = BaseColumns._ID + " = ? OR ipAddress = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case MAC_DEVICE:
                selection = BaseColumns._ID + " = ? OR macAddress = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            default:
                break;
        }

        // The URI is queued whatever the row count, even 0, unlike update, which requires at least
        // one changed row.
        int rows = getDatabase().delete(tableName, selection, selectionArgs);

        if (shouldNotify(uri) && mInForeground.get()) mUriMap.put(uri, uri);
        return rows;
    }

    /**
     * Locks on DatabaseHelper.class, so the open started from onCreate and a first CRUD call
     * arriving at the same time cannot both create a helper. The later caller waits and then gets
     * the cached instance.
     */
    private SQLiteDatabase getDatabase() {
        synchronized (DatabaseHelper.class) {
            if (null == sDb) {
                sDb = new DatabaseHelper(getContext()).getWritableDatabase();
            }
            return sDb;
        }
    }

    /**
     * Resolves the table from the match code. Unmatched URIs yield null, which delete and update
     * turn into 0 and which insert and query turn into null.
     */
    private String getTableName(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ACTIONS:
            case ACTION:
                return "helix_scene_actions";
            case CAMERAS:
            case CAMERA:
                return "cameras";
            case CLIP:
            case CLIPS:
            case CAMERA_CLIPS:
                return "video_clips";
            case DEALER_BRAND:
            case DEALER_BRANDS:
                return "branding";
            case DEVICE:
            case DEVICES:
                return "devices";
            case DEVICE_USER:
            case DEVICE_USERS:
                return "device_users";
            case HELIX:
            case HELIXES:
                return "helixes";
            case HELIX_KEY_FOB:
            case HELIX_KEY_FOBS:
                return "helix_key_fobs";
            case HELIX_MOB_DEV:
            case HELIX_MOB_DEVS:
                return "helix_mobile_devices";
            case HELIX_PIN_PAD:
            case HELIX_PIN_PADS:
                return "helix_pin_pads";
            case HELIX_SIREN:
            case HELIX_SIRENS:
                return "helix_sirens";
            case HELIX_USER:
            case HELIX_USERS:
                return "helix_users";
            case HELIX_ZONE:
            case HELIX_ZONES:
            case HELIX_ID_ZONES:
                return "helix_zones";
            case IP_DEVICE:
            case IP_DEVICES:
                return "ip_devices";
            case LOCK_EVENT:
            case LOCK_EVENTS:
                return "lock_event_logs";
            case MAC_DEVICE:
            case MAC_DEVICES:
                return "mac_devices";
            case NOTIFICATION:
            case NOTIFICATIONS:
                return "notifications";
            case SCENE:
            case SCENES:
                return "helix_scenes";
            case TAG:
            case TAGS:
                return "tags";
            case TRIGGER:
            case TRIGGERS:
                return "helix_scene_triggers";
            case USER:
            case USERS:
                return "users";
            case ZWAVE_DEVICES:
                return "zwave_devices";
            case ZWAVE_DEVICE_USER_CODES:
                return "zwave_device_user_codes";
            case ZWAVE_MULTICHANNEL_INFOS:
                return "zwave_multichannel_info";
            default:
                return null;
        }
    }

    /**
     * Returns null for null or empty values, an unmatched table, an insert that yields no positive
     * row id, or any exception, which is swallowed. On success the row id is appended to the
     * request URI, so inserting into tags at row 7 returns tags/7.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (null == values || 0 == values.size()) {
            return null;
        }
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        try {
            long row = getDatabase().insert(tableName, null, values);
            // Only a positive row id counts as success, and the URI is queued only in that case.
            if (row > 0) {
                if (shouldNotify(uri) && mInForeground.get()) mUriMap.put(uri, uri);
                return ContentUris.withAppendedId(uri, row);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Registers this provider with the process lifecycle, so onStart and onStop track the whole
     * app entering and leaving the foreground rather than any single screen.
     */
    @Override
    public boolean onCreate() {
        // Hands the first database open to App.sMainExecutor instead of doing it inside onCreate.
        // Any CRUD call made before it finishes opens or waits through getDatabase's lock.
        App.sMainExecutor.execute(this::getDatabase);
        mResolver = getContext().getContentResolver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        return true;
    }

    /**
     * Starts the flush loop with a one-second initial delay and a one-second period. Each tick
     * notifies every URI queued since the previous tick.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        if (mExecutor == null || mExecutor.isShutdown()) mExecutor = new ScheduledThreadPoolExecutor(1);
        mExecutor.scheduleAtFixedRate(() -> {
            // Iterates over a snapshot so writers can keep adding during the loop. Each URI is
            // removed before its notifyChange, so a write landing mid-tick is queued again for the
            // next tick instead of being lost.
            for (Uri uri : new HashSet<>(mUriMap.keySet())) {
                mUriMap.remove(uri);
                mResolver.notifyChange(uri, null);
            }
        }, 1, 1, TimeUnit.SECONDS);
        // Set only after the flush task is scheduled, so anything queued from now on has a running
        // consumer.
        mInForeground.set(true);

    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Once this is false, writes stop queuing and new cursors skip notification registration.
        // URIs already in the map stay there and are flushed by the first tick after the next
        // onStart.
        mInForeground.set(false);
        // Cancels the periodic task. A new executor is built in onStart because a shut-down
        // executor cannot be reused.
        mExecutor.shutdownNow();
        mExecutor = null;
    }

    /**
     * Rewrites the selection the same way as delete and update for most item codes, but serves the
     * IP and MAC codes from a join of ip_devices (alias B) and mac_devices (alias A) with a fixed
     * projection that replaces the caller's.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        switch (sUriMatcher.match(uri)) {
            case ACTION:
            case CLIP:
            case DEVICE_USER:
            case HELIX_KEY_FOB:
            case HELIX_MOB_DEV:
            case HELIX_PIN_PAD:
            case HELIX_SIREN:
            case HELIX_USER:
            case LOCK_EVENT:
            case NOTIFICATION:
            case SCENE:
            case TAG:
            case TRIGGER:
            case USER:
                selection = BaseColumns._ID + " = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            case CAMERA_CLIPS:
                StringBuilder newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                } else {
                    String[] newSelectionArgs = new String[selectionArgs.length + 1];
                    newSelectionArgs[0] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case CAMERA:
                selection = BaseColumns._ID + " = ? OR device_id_fkey = ? OR serial_number = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case DEALER_BRAND:
                selection = BaseColumns._ID + " = ? OR dealer_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case DEVICE:
                selection = BaseColumns._ID + " = ? OR device_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case HELIX_ZONE:
                newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ? AND zone_index = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                List<String> pathSegments = uri.getPathSegments();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{pathSegments.get(pathSegments.size() - 3), uri.getLastPathSegment()};
                } else {
                    String[] newSelectionArgs = new String[selectionArgs.length + 2];
                    newSelectionArgs[0] = pathSegments.get(pathSegments.size() - 3);
                    newSelectionArgs[1] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 2, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case HELIX_ID_ZONES:
                newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                } else {
                    String[] newSelectionArgs = new String[selectionArgs.length + 1];
                    newSelectionArgs[0] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case HELIX:
                selection = BaseColumns._ID + " = ? OR device_id_fkey = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case IP_DEVICE:
                // Column names are qualified with the aliases because both tables in the join have
                // an _id column, so an unqualified _id would be ambiguous.
                selection = "B._id = ? OR B.ipAddress = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                // fall through to the joined ip/mac projection
            case IP_DEVICES:
                // The left outer join keeps every ip_devices row. Where no mac_devices row shares
                // its MAC address, the A columns, including macId, come back null. Caller
                // selections on the collection URI run against this join and face the same _id
                // ambiguity.
                projection = new String[]{
                        "B._id AS _id",
                        "B.ipAddress AS ipAddress",
                        "A.macAddress AS macAddress",
                        "A.lastSeen AS lastSeen",
                        "A.description AS description",
                        "A.location AS location",
                        "A.manufacturer AS manufacturer",
                        "A.name AS name",
                        "A.services AS services",
                        "A._id AS macId"};
                tableName = "ip_devices AS B LEFT OUTER JOIN mac_devices AS A ON A.macAddress = B.macAddress_fkey";
                break;
            case MAC_DEVICE:
                selection = "A._id = ? OR A.macAddress = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                // fall through to the joined mac/ip projection
            case MAC_DEVICES:
                // Driven from mac_devices, so a MAC address linked to two IP rows yields two
                // result rows, and a MAC address with no IP row yields one row with a null
                // ipAddress.
                projection = new String[]{
                        "A._id AS _id",
                        "B.ipAddress AS ipAddress",
                        "A.macAddress AS macAddress",
                        "A.lastSeen AS lastSeen",
                        "A.description AS description",
                        "A.location AS location",
                        "A.manufacturer AS manufacturer",
                        "A.name AS name",
                        "A.services AS services",
                        "A._id AS macId"};
                tableName = "mac_devices AS A LEFT OUTER JOIN ip_devices AS B ON A.macAddress = B.macAddress_fkey";
                break;
            default:
                break;
        }

        SQLiteDatabase db = getDatabase();
        // No grouping or having clause is used, and sortOrder passes through unchanged.
        Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        // Cursors created in the background, or for no_notice URIs, get no notification URI, so
        // they do not learn of later changes.
        if (shouldNotify(uri) && mInForeground.get())
            cursor.setNotificationUri(mResolver, uri);
        return cursor;
    }

    /**
     * Plain substring test on the whole URI text, so "no_notice" anywhere in the URI, even inside
     * an item key or a query string, turns notification off.
     */
    private boolean shouldNotify(Uri uri) {
        return !uri.toString().contains("no_notice");
    }

    /**
     * Returns 0 without touching the database for null or empty values or an unmatched table. The
     * selection rewriting mirrors delete's, and the URI is queued only when at least one row
     * actually changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (null == values || 0 == values.size()) {
            return 0;
        }

        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }

        switch (sUriMatcher.match(uri)) {
            case ACTION:
            case CLIP:
            case DEVICE_USER:
            case HELIX_KEY_FOB:
            case HELIX_MOB_DEV:
            case HELIX_PIN_PAD:
            case HELIX_SIREN:
            case HELIX_USER:
            case LOCK_EVENT:
            case NOTIFICATION:
            case SCENE:
            case TAG:
            case TRIGGER:
            case USER:
                selection = BaseColumns._ID + " = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            case CAMERA_CLIPS:
                StringBuilder newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                } else {
                    String[] newSelectionArgs = new String[selectionArgs.length + 1];
                    newSelectionArgs[0] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case CAMERA:
                selection = BaseColumns._ID + " = ? OR device_id_fkey = ? OR serial_number = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case DEALER_BRAND:
                selection = BaseColumns._ID + " = ? OR dealer_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case DEVICE:
                selection = BaseColumns._ID + " = ? OR device_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case HELIX_ZONE:
                newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ? AND zone_index = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                List<String> pathSegments = uri.getPathSegments();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{pathSegments.get(pathSegments.size() - 3), uri.getLastPathSegment()};
                } else {
                    String[] newSelectionArgs = new String[selectionArgs.length + 2];
                    newSelectionArgs[0] = pathSegments.get(pathSegments.size() - 3);
                    newSelectionArgs[1] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 2, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case HELIX_ID_ZONES:
                newSelectionBuilder = new StringBuilder();
                newSelectionBuilder.append("device_id_fkey = ?");
                if (!TextUtils.isEmpty(selection)) {
                    newSelectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = newSelectionBuilder.toString();
                if (selectionArgs == null) {
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                } else {
                    String[] newSelectionArgs = new String[selectionArgs.length + 1];
                    newSelectionArgs[0] = uri.getLastPathSegment();
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
            case HELIX:
                selection = BaseColumns._ID + " = ? OR device_id_fkey = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case IP_DEVICE:
                // Unlike query's joined form, update works on the plain ip_devices table, so the
                // columns here carry no alias.
                selection = BaseColumns._ID + " = ? OR ipAddress = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            case MAC_DEVICE:
                selection = BaseColumns._ID + " = ? OR macAddress = ?";
                selectionArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment()};
                break;
            default:
                break;
        }
        int rows = getDatabase().update(tableName, values, selection, selectionArgs);
        if (rows > 0 && shouldNotify(uri) && mInForeground.get()) mUriMap.put(uri, uri);
        return rows;
    }

    /**
     * Returns no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
