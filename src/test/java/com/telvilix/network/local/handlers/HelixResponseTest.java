/*
 * Builds panel reply frames byte by byte, passes each one with a device id to a HelixResponse
 * handler, and reads the stored rows back through the provider. setUp starts the provider and
 * creates devices d1 and d2. Rows placed under d2 show that a reply for d1 leaves another device's
 * data alone. The Call interface lets the fob, pin pad and siren tests run their handlers from one
 * table, and the row helpers turn a cursor's first row into ContentValues so columns can be
 * compared as strings.
 */
package com.telvilix.network.local.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.telvilix.ProcessStart;
import com.telvilix.content.AppContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Each panel reply frame is built here, fed to its call and read back through the provider. */
@RunWith(RobolectricTestRunner.class)
public class HelixResponseTest {
    /**
     * Matches the signature shared by the handler methods, so they can be kept in an array as
     * method references.
     */
    private interface Call {
        void run(Context context, String deviceId, ByteBuffer data);
    }

    private ContentResolver mResolver;
    /**
     * Passed to every handler, and it is also where the pin test reads its shared preferences.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mResolver = ProcessStart.start();
        // Two devices, so rows under d2 can show that replies for d1 do not touch them.
        insert("devices", "device_id", "d1");
        insert("devices", "device_id", "d2");
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + path);
    }

    /**
     * Stores every value as a string. The insert result is ignored, so a refused row only shows up
     * in a later assertion.
     */
    private void insert(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        mResolver.insert(uri(table), cv);
    }

    /** Two frame-type bytes, then each int as a byte, each String or byte[] as its bytes. */
    private static ByteBuffer frame(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both frame-type bytes are zero. ByteBuffer.wrap leaves the position at 0, so the handler
        // receives these two bytes first.
        out.write(0);
        out.write(0);
        for (Object part : parts) {
            byte[] bytes = part instanceof String ? ((String) part).getBytes(StandardCharsets.US_ASCII)
                    : part instanceof byte[] ? (byte[]) part : new byte[]{(byte) (int) (Integer) part};
            out.write(bytes, 0, bytes.length);
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    private int count(String path, String selection) {
        // The selection is literal SQL with no arguments, so callers embed values such as 'd1'
        // directly.
        try (Cursor c = mResolver.query(uri(path), null, selection, null, null)) {
            return c.getCount();
        }
    }

    private ContentValues row(String path, String selection) {
        try (Cursor c = mResolver.query(uri(path), null, selection, null, null)) {
            assertTrue(path + " " + selection, c.moveToFirst());
            ContentValues cv = new ContentValues();
            // Copies every column of the first row. assertRow then reads them with getAsString, so
            // numbers are compared as text, for example "64".
            DatabaseUtils.cursorRowToContentValues(c, cv);
            return cv;
        }
    }

    private static void assertRow(ContentValues row, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // An expected null passes when the column is null or absent, which the pin check
            // relies on.
            assertEquals(pairs[i], pairs[i + 1], row.getAsString(pairs[i]));
        }
    }

    @Test
    public void panelInfoFillsTheHelixRowOfItsDevice() {
        insert("helixes", "device_id_fkey", "d1", "dst_enabled", 1);
        // level 1 has a name; level 2 keeps its own name "level 2"; level 3 is blank: only level 1 is listed
        HelixResponse.processArmingLevelNames(mContext, "d1", frame(0, 2, 9, "home stay", 7, "level 2", 2, "  "));
        HelixResponse.processGatewayVersions(mContext, "d1", frame(1, 2, 3, 4));
        HelixResponse.processPanelDefinition(mContext, "d1", frame(1, 64, 32, 6));
        // The location payload is built as a little-endian buffer, a zero short and then two
        // floats making 10 bytes, rather than through frame.
        HelixResponse.processLocationInfo(mContext, "d1", ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).putFloat(45.5f).putFloat(-73.25f));
        HelixResponse.processTimeOptions(mContext, "d1", frame(-5));
        // dst_enabled was inserted as 1 and is expected as 0 once the replies are processed, and
        // the level name "home stay" is expected stored as "homeStay".
        assertRow(row("helixes/d1", null), "arming_level_names", "[{\"level\":1,\"name\":\"homeStay\"}]",
                "firmware_version", "1.2.3.4", "sub_panel_type", "commercial", "max_zones", "64",
                "max_users", "32", "max_code_length", "6", "latitude", "45.5", "longitude", "-73.25",
                "timezone_offset", "-5", "dst_enabled", "0");
    }

    @Test
    public void fobPinPadAndSirenIdsAndStatusesLandOnTheirRows() {
        // Each entry gives the table, index column, type column, sequence-sync column, id handler
        // and status handler.
        Object[][] kinds = {
                {"helix_key_fobs", "fob_index", "fob_type", "fob_seq_sync",
                        (Call) HelixResponse::processKeyfobIds, (Call) HelixResponse::processKeyfobStatuses},
                {"helix_pin_pads", "pin_pad_index", "pin_pad_type", "pin_pad_seq_sync",
                        (Call) HelixResponse::processPinpadIds, (Call) HelixResponse::processPinpadStatuses},
                {"helix_sirens", "siren_index", "siren_type", "siren_seq_sync",
                        (Call) HelixResponse::processSirenIds, (Call) HelixResponse::processSirenStatuses}};
        for (Object[] kind : kinds) {
            String table = (String) kind[0];
            String index = (String) kind[1];
            // Seeds indexes 0 and 1 with the placeholder ids old0 and old1 and type "t".
            for (int i = 0; i < 2; i++) {
                insert(table, index, i, "device_id_fkey", "d1", "_id", "old" + i, kind[2], "t");
            }
            // index 0 reports no id (zero) and keeps its own; index 1's id bytes are little-endian
            ((Call) kind[4]).run(mContext, "d1", frame(0, 1, 4, 0, 0, 0, 0, 4, 1, 2, 3, 4));
            ((Call) kind[5]).run(mContext, "d1", frame(1, 1, 0, 0x81, 0, 200));
            // Index 1's id bytes 1, 2, 3, 4, read low byte first, give 0x04030201, which is stored
            // as the hex text "04030201".
            assertRow(row(table, index + " = 0"), "_id", "old0");
            assertRow(row(table, index + " = 1"), "_id", "04030201", "low_batt", "1", "tamper", "0",
                    (String) kind[3], "1", "signal_level", "200");
        }
    }

    @Test
    public void mobileDevicesAreInsertedOnceThenUpdated() {
        // Fills the id for index 1 with the bytes 0x10 through 0x1F.
        byte[] id = new byte[16];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) (0x10 + i);
        }
        // index 0 has an all-zero id and is skipped; the second reply changes the type
        for (int type = 0; type < 2; type++) {
            // The same index is sent twice, with type 0 and then type 1. The single row counted
            // below shows that the second reply updates the row instead of inserting another.
            HelixResponse.processMobDeviceIds(mContext, "d1", frame(0, 1, 20, new byte[20], 20, id, 0x34, 0x12, 0, type));
        }
        HelixResponse.processMobDeviceNames(mContext, "d1", frame(1, 1, 5, "Phone"));
        HelixResponse.processMobDeviceStatuses(mContext, "d1", frame(1, 1, 0, 0x40, 0x01, 77));
        HelixResponse.processMobDeviceVersions(mContext, "d1", frame(1, 1, 0, 0, 0, 0, 1, 2, 0, 3, 1, 60));
        assertEquals(1, count("helix_mobile_devices", null));
        // mob_device_id 4660 is 0x1234, which matches the frame bytes 0x34 and 0x12 taken low byte
        // first.
        assertRow(row("helix_mobile_devices", "mob_dev_index = 1"), "_id", "171615141312111",
                "mob_device_id", "4660", "mob_dev_type", "tablet", "mob_dev_name", "Phone",
                "read_sw_open", "1", "low_batt", "0", "ac_fail", "1", "mob_dev_fw_version", "258",
                "mob_dev_hw_version", "3", "seq_sync", "1", "signal_level", "60");
    }

    @Test
    public void sceneActionsAndTriggersKeepTheirDataAndSkipEmptyOrUnknownTypes() {
        // action 0 is empty, 1 of an unknown type, 2 sets switch 12 to 80, 3 arms level 2
        HelixResponse.processLocalSceneActions(mContext, "d1", frame(0, 3, 0, 1, 200, 4, 9, 12, 1, 80, 3, 0, 2, 0x03));
        // A second reply for action 2 alone, with level 60, replaces the earlier 80 rather than
        // adding a row.
        HelixResponse.processLocalSceneActions(mContext, "d1", frame(2, 2, 4, 9, 12, 1, 60));
        // Only actions 2 and 3 are stored, because the empty action and the unknown-type action
        // are dropped.
        assertEquals(2, count("helix_scene_actions", null));
        assertRow(row("helix_scene_actions/2", null), "action_type", "zw_switch_level",
                "action_data", "{\"nodeId\":12,\"endpoint\":1,\"level\":60}");
        assertRow(row("helix_scene_actions/3", null), "action_type", "sys_arm_level", "action_data",
                "{\"armingLevelValue\":2,\"armSilent\":true,\"noEntryDelay\":true,\"silentProtest\":false}");
        // trigger 0 has a reserved type, 1 is weekly, 2 a timed switch level
        HelixResponse.processLocalSceneTriggers(mContext, "d1",
                frame(0, 2, 1, 5, 4, 25, 30, 7, 2, 6, 46, 5, 1, 50, 15, 1));
        // The reserved-type trigger 0 is dropped, which leaves triggers 1 and 2.
        assertEquals(2, count("helix_scene_triggers", null));
        assertRow(row("helix_scene_triggers/1", null), "trigger_type", "time_weekly",
                "trigger_data", "{\"minute\":30,\"hour\":7,\"dayOfWeek\":2}");
        assertRow(row("helix_scene_triggers/2", null), "trigger_type", "zw_switch_level_above_timed",
                "trigger_data", "{\"nodeId\":5,\"endpoint\":1,\"level\":50,\"minute\":15,\"hour\":1}");
    }

    @Test
    public void scenesAreMatchedByAltIdAndThoseMissingFromAReplyRemoved() {
        insert("helix_scenes", "_id", 7, "alt_id", 5, "device_id_fkey", "d1", "scene_name", "Old");
        insert("helix_scenes", "_id", 8, "alt_id", 9, "device_id_fkey", "d1", "scene_name", "Stale");
        // A d2 scene with the same _id and alt_id, which the d1 reply must leave alone.
        insert("helix_scenes", "_id", 8, "alt_id", 9, "device_id_fkey", "d2", "scene_name", "Other");
        // scene 0: alt 5, active, "Night", trigger 3, actions 1 and 2; scene 1: alt 6, "Away"
        HelixResponse.processLocalScenes(mContext, "d1",
                frame(0, 1, 0, 1, 5, 5, 1, 2, "Night", 3, 1, 2, 0, 0, 6, 4, 0, 0, "Away"));
        // The reply lists alt ids 5 and 6, so d1's alt 9 scene is removed and two rows remain.
        assertEquals(2, count("helix_scenes", "device_id_fkey = 'd1'"));
        // Alt 5 keeps its stored _id 7 even though it came first in the reply, so scenes are
        // matched by alt id rather than by position.
        assertRow(row("helix_scenes", "alt_id = 5"), "_id", "7", "scene_name", "Night", "active", "1",
                "trigger_ids", "[3]", "action_ids", "[1,2]");
        // The new alt 6 scene is stored with _id 1.
        assertRow(row("helix_scenes", "alt_id = 6"), "_id", "1", "scene_name", "Away", "active", "0");
        assertEquals(1, count("helix_scenes", "device_id_fkey = 'd2'"));
    }

    @Test
    public void userConfigurationsFillExistingUsersWithAnEncryptedPin() throws Exception {
        // User 0 already exists with the name "Keep", which the reply must not overwrite.
        insert("helix_users", "device_id_fkey", "d1", "user_number", 0, "first_name", "Keep");
        insert("helix_users", "device_id_fkey", "d1", "user_number", 1);
        // user 0 has no name and is skipped by its length; user 1: "Ann Lee", pin 1234, fob 3, levels 1 and 3
        HelixResponse.processUserConfigurations(mContext, "d1", frame(0, 1, 4, 0, 0, 9, 9,
                23, 7, "Ann Lee", 0, 0, 6, 1, 2, 3, 4, 0xFF, 0xFF, 0, 0, 0, 3, 0, 0x05));
        assertRow(row("helix_users", "user_number = 0"), "first_name", "Keep", "pin", null);
        ContentValues user = row("helix_users", "user_number = 1");
        // "Ann Lee" is split at the space into first and last name. The level byte 0x05 is binary
        // 101, which grants levels 1 and 3 but not level 2.
        assertRow(user, "first_name", "Ann", "last_name", "Lee", "fob_id_fkey", "2",
                "can_arm_level_1", "1", "can_arm_level_2", "0", "can_arm_level_3", "1");
        // the stored pin opens with the key the app keeps, and is not the pin itself
        assertNotEquals("1234", user.getAsString("pin"));
        // The key is read as Base64 text from the "encryption" preferences under "aes_key".
        byte[] key = Base64.getDecoder().decode(
                mContext.getSharedPreferences("encryption", Context.MODE_PRIVATE).getString("aes_key", ""));
        byte[] sealed = Base64.getDecoder().decode(user.getAsString("pin"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The stored pin is expected to hold a 12-byte IV followed by AES-GCM ciphertext with a
        // 128-bit tag, all Base64-encoded.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        assertEquals("1234", new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8));
    }

    @Test
    public void zoneRepliesFillZonesAndAZeroIdDeletesOne() {
        insert("helix_zones", "_id", 2, "device_id_fkey", "d1", "zone_index", 2);
        insert("helix_zones", "_id", 2, "device_id_fkey", "d2", "zone_index", 2);
        // Z-wave device 4 exists so that the names reply has a row to rename.
        insert("zwave_devices", "_id", 4, "device_id_fkey", "d1");
        // zone 1: source 2, id 0x12345678, input 5, report 0x130, levels 1 and 8, siren data 0x0893
        // (sound 3, alarm type 2, delay 1, restoral report), low battery detect with swinger 5,
        // normally open, "Door"; zone 2: id 0, deleted
        HelixResponse.processZoneConfigurations(mContext, "d1", frame(1, 2,
                18, 2, 0x78, 0x56, 0x34, 0x12, 5, 0, 0x30, 0x01, 0x81, 0x08, 0x93, 0xA1, 0x08, "Door",
                5, 0, 0, 0, 0, 0));
        String zone = "helix_zones/deviceId/d1/zoneIndex/1";
        // Right after configuration the zone name is "Door", and the names reply below must
        // replace it with "Hall".
        assertRow(row(zone, null), "name", "Door");
        HelixResponse.processZoneNames(mContext, "d1", frame(1, 1, 4, "Hall"));
        HelixResponse.processZoneStatuses(mContext, "d1", frame(1, 1, 0, 0x08, 0x22, 0x02, 0, 90, 7));
        // The name "Lamp " arrives with a trailing space and is expected stored as "Lamp".
        HelixResponse.processZwaveDeviceNames(mContext, "d1", frame(4, 4, 5, "Lamp "));
        // The zero-id zone 2 is gone for d1, while d2's zone 2 remains.
        assertEquals(1, count("helix_zones/deviceId/d1", null));
        assertEquals(1, count("helix_zones/deviceId/d2", null));
        // _id 305419896 is 0x12345678, from the bytes 0x78, 0x56, 0x34, 0x12 taken low byte first.
        // report_code 304 is 0x130, from 0x30, 0x01 taken the same way.
        assertRow(row(zone, null), "_id", "305419896", "zone_source", "2", "input_index", "5",
                "report_code", "304", "active_level_0", "1", "active_level_1", "0", "active_level_7", "1",
                "siren_type", "temporal_3", "alarm_type", "fire", "delay_type", "delay_1",
                "restoral_report_needed", "1", "chime_close", "0", "low_battery_detect_enabled", "1",
                "swinger_bypass_threshold", "5", "normally_open", "1", "name", "Hall",
                "sensor_malfunction_trouble", "1", "alarm", "1", "open", "1", "tamper", "0",
                "protesting", "1", "signal_level", "90", "device_type_data", "7");
        assertRow(row("zwave_devices", "_id = 4"), "friendly_name", "Lamp");
    }
}
