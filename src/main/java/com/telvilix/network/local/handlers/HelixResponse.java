/*
 * Decodes the binary payloads of Helix panel responses and writes the decoded fields through the
 * ContentResolver into per-device tables keyed by deviceId. List responses keep an inclusive index
 * range in bytes 2 and 3 and carry their entries from offset 4; each handler walks these entries
 * in a slice and updates, inserts or deletes one row per index. Single-record responses read from
 * offset 2 and update the device's own row in HelixesTable. The handlers share no state and set
 * the buffer position themselves. Update-only handlers (names, statuses, ids) change a row only if
 * one already exists at that index.
 */
package com.telvilix.network.local.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telvilix.content.HelixKeyFobsTable;
import com.telvilix.content.HelixMobileDevicesTable;
import com.telvilix.content.HelixPinpadsTable;
import com.telvilix.content.HelixSceneActionsTable;
import com.telvilix.content.HelixSceneTriggersTable;
import com.telvilix.content.HelixScenesTable;
import com.telvilix.content.HelixSirensTable;
import com.telvilix.content.HelixUsersTable;
import com.telvilix.content.HelixZonesTable;
import com.telvilix.content.HelixesTable;
import com.telvilix.content.ZWaveDevicesTable;
import com.telvilix.enums.SubPanelType;
import com.telvilix.enums.helix.AlarmType;
import com.telvilix.enums.helix.DelayType;
import com.telvilix.enums.helix.MobDevType;
import com.telvilix.enums.helix.RelayMomentary;
import com.telvilix.enums.helix.SceneAction;
import com.telvilix.enums.helix.SceneTrigger;
import com.telvilix.enums.helix.SirenSoundType;
import com.telvilix.enums.helix.SoundType;
import com.telvilix.enums.helix.ThermostatFanMode;
import com.telvilix.enums.helix.ThermostatMode;
import com.telvilix.network.local.Connection;
import com.telvilix.network.local.protocols.HelixProtocol;
import com.telvilix.util.EncryptionManager;
import com.telvilix.util.RawDataUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static handlers. Each one takes the context for its ContentResolver, the panel's deviceId
 * used as the foreign key, and the raw response buffer. Multi-byte fields read from a slice come
 * out big-endian, because ByteBuffer.slice() always starts in big-endian order whatever the
 * parent's order is.
 */
public class HelixResponse
{
    private static final String TAG = "HelixResponse";

    /**
     * Turns the arming level name entries into a JSON array of {level, name} objects and stores
     * that array as the arming_level_names column of the device row. Each entry is a length byte
     * followed by that many name bytes.
     */
    public static void processArmingLevelNames(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        // Bytes 2 and 3 are the first and last level index in this response. Both ends are
        // included, so 0 and 3 give four entries.
        int fromLevel = HelixProtocol.ensurePositiveByte(data.get(2));
        short toLevel = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        // The slice's position 0 is byte 4 of the response, so the entry positions below are
        // relative to the first entry.
        ByteBuffer entries = data.slice();
        JSONArray array = new JSONArray();

        for (int level = fromLevel; level <= toLevel; ++level)
        {
            // Start of this entry's length byte. The entry ends at nextPosition + 1 + length.
            int nextPosition = entries.position();
            short nameDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            byte[] nameData = new byte[nameDataLength];
            entries.get(nameData, 0, nameDataLength);
            // String.trim() drops every char at or below U+0020, NUL included, so a name made only
            // of zero padding or spaces ends up empty.
            String name = new String(nameData).trim();

            if (TextUtils.isEmpty(name))
            {
                // The name bytes have already been read, so this moves to the same position the
                // read left the buffer at. That is the start of the next entry.
                entries.position(nextPosition + nameData.length + 1);
                continue;
            }

            // Words after the first get an upper-case first letter and are joined with no
            // separator, so "home stay" becomes "homeStay". A single word is left as it is.
            String[] parts = name.split("\\s+");
            if (parts.length > 1)
            {
                for (int i = 1; i < parts.length; ++i)
                {
                    parts[i] = parts[i].substring(0, 1).toUpperCase() + parts[i].substring(1);
                }

                name = TextUtils.join("",parts);
            }

            // level names with the same name as their level (level + 1, e.g. "level2") are useless
            if (("level" + (level + 1)).equals(name))
                continue;

            JSONObject obj = new JSONObject();
            try
            {
                // Stored levels are one-based: loop index 0 becomes level 1.
                obj.put("level", level + 1);
                obj.put("name", name);
                array.put(obj);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The column is replaced by the array built from this response alone. Levels outside the
        // received range, or skipped above, do not appear in the stored value.
        ContentValues values = new ContentValues();
        values.put("arming_level_names", array.toString());
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(Uri.withAppendedPath(HelixesTable.CONTENT_URI, deviceId), values, null, null);
    }

    public static void processConfigVersions(Context context, final String deviceId, ByteBuffer data, Connection connection)
    {
        data.position(2);

        data.slice();
    }

    /**
     * Reads four version bytes right after the 2-byte header and stores them as a dotted string in
     * the device row's firmware_version.
     */
    public static void processGatewayVersions(Context context, final String deviceId, ByteBuffer data)
    {
        data.position(2);

        ByteBuffer versionsData = data.slice();

        String gatewayVersion = versionsData.get() + "." +
                versionsData.get() + "." +
                versionsData.get() + "." +
                versionsData.get();

        ContentValues values = new ContentValues();
        values.put("firmware_version", gatewayVersion);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(Uri.withAppendedPath(HelixesTable.CONTENT_URI, deviceId), values, null, null);
    }

    /**
     * Stores the 4-byte id of each key fob slot as a hex string in the _id column of the
     * HelixKeyFobsTable row with the matching fob_index.
     */
    public static void processKeyfobIds(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            // The length byte is used only to skip an empty slot. Otherwise the entry is read as a
            // fixed 4-byte id.
            short idDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            // The int is read big-endian from the slice and written little-endian, so the array
            // holds the wire bytes in reverse order: wire 01 02 03 04 becomes 04 03 02 01.
            ByteBuffer id = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putInt(entries.getInt());
            id.rewind();

            // An all-zero id marks an empty slot. The loop jumps past the length byte and its data
            // without writing anything.
            if (id.getInt() == 0)
            {
                entries.position(nextPosition + idDataLength + 1);
                continue;
            }

            String fobId = RawDataUtils.toHexString(id.array());
            ContentValues values = new ContentValues();
            values.put("_id", fobId);
            // Update only: if no row exists for this device and fob_index, nothing is stored.
            contentResolver.update(HelixKeyFobsTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND fob_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Each status entry is exactly 4 bytes: an ignored byte, a bit field, another ignored byte and
     * the signal level. Nothing repositions the buffer, so entries stay aligned only through these
     * fixed reads.
     */
    public static void processKeyfobStatuses(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            entries.get();
            byte status = entries.get();

            ContentValues values = new ContentValues();
            // Each flag is one bit of the status byte. For 0x03, low_batt and tamper are true and
            // the rest false. The 0x80 test also works, because both sides sign-extend: status
            // (byte)0xC0 masked with (byte)0x80 gives -128, which equals (byte)0x80.
            values.put("low_batt", (status & (byte)0x01) == (byte)0x01);
            values.put("tamper", (status & (byte)0x02) == (byte)0x02);
            values.put("receiver_sup_fail", (status & (byte)0x04) == (byte)0x04);
            values.put("ac_fail", (status & (byte)0x08) == (byte)0x08);
            values.put("superv_fail", (status & (byte)0x10) == (byte)0x10);
            values.put("panel_seq_sync", (status & (byte)0x20) == (byte)0x20);
            values.put("power_up", (status & (byte)0x40) == (byte)0x40);
            values.put("fob_seq_sync", (status & (byte)0x80) == (byte)0x80);

            entries.get();
            // The fourth byte is stored as signal_level after conversion by ensurePositiveByte.
            short signalLevel = HelixProtocol.ensurePositiveByte(entries.get());
            values.put("signal_level", signalLevel);

            contentResolver.update(HelixKeyFobsTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND fob_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Decodes scene action entries into an action_type string plus an action_data JSON object,
     * then upserts each into HelixSceneActionsTable with _id equal to the entry index.
     */
    public static void processLocalSceneActions(final Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            // The length byte counts the type byte and every parameter byte after it. Each later
            // field is read only when the length covers it.
            short length = HelixProtocol.ensurePositiveByte(entries.get());
            ContentValues values = new ContentValues();

            SceneAction sceneAction = null;
            if (length >= 1)
            {
                short actionType = HelixProtocol.ensurePositiveByte(entries.get());
                sceneAction = SceneAction.getFromValue(actionType);
            }

            // An entry with length 0, or a type that getFromValue maps to null, is skipped by
            // jumping past the length byte and its data.
            if (sceneAction == null)
            {
                entries.position(nextPosition + length + 1);
                continue;
            }

            values.put("action_type", sceneAction.getJsonString());

            JSONObject actionData = new JSONObject();
            try
            {
                // Second byte: node id for Z-Wave actions, arming level value for SYS_ARM_LEVEL,
                // or a sound type for SYS_SOUND. Other action types consume the byte and ignore
                // it.
                if (length >= 2)
                {
                    short value = HelixProtocol.ensurePositiveByte(entries.get());
                    switch (sceneAction)
                    {
                    // Z-Wave actions using nodeId
                    case ZW_BARRIER_CLOSE:
                    case ZW_BARRIER_OPEN:
                    case ZW_LOCK_LOCK:
                    case ZW_LOCK_UNLOCK:
                    case ZW_SWITCH_LEVEL:
                    case ZW_SWITCH_MOM:
                    case ZW_SWITCH_OFF:
                    case ZW_SWITCH_ON:
                    case ZW_SWITCH_TOGGLE:
                    case ZW_TSTAT_FAN_MODE:
                    case ZW_TSTAT_MODE:
                    case ZW_TSTAT_SET_COOL:
                    case ZW_TSTAT_SET_HEAT:
                        actionData.put("nodeId", value);
                        break;
                    // arming levels
                    case SYS_ARM_LEVEL:
                        actionData.put("armingLevelValue", value);
                        break;
                    // sound
                    case SYS_SOUND:
                        actionData.put("soundType", SoundType.getFromValue(value).getJsonString());
                        break;
                    default:
                        break;
                    }
                }

                // Third byte: Z-Wave endpoint, or arming option bits for SYS_ARM_LEVEL. It is
                // stored as a signed byte.
                if (length >= 3)
                {
                    byte endpoint = entries.get();
                    switch (sceneAction)
                    {
                    // Z-Wave actions using endpoint
                    case ZW_BARRIER_CLOSE:
                    case ZW_BARRIER_OPEN:
                    case ZW_LOCK_LOCK:
                    case ZW_LOCK_UNLOCK:
                    case ZW_SWITCH_LEVEL:
                    case ZW_SWITCH_MOM:
                    case ZW_SWITCH_OFF:
                    case ZW_SWITCH_ON:
                    case ZW_SWITCH_TOGGLE:
                    case ZW_TSTAT_FAN_MODE:
                    case ZW_TSTAT_MODE:
                    case ZW_TSTAT_SET_COOL:
                    case ZW_TSTAT_SET_HEAT:
                        actionData.put("endpoint", endpoint);
                        break;
                    // arming levels
                    case SYS_ARM_LEVEL:
                        // For flags 0x05, armSilent and silentProtest are true and noEntryDelay is
                        // false.
                        boolean armSilent = (endpoint & (byte)0x01) == (byte)0x01;
                        actionData.put("armSilent", armSilent);

                        boolean noEntryDelay = (endpoint & (byte)0x02) == (byte)0x02;
                        actionData.put("noEntryDelay", noEntryDelay);

                        boolean silentProtest = (endpoint & (byte)0x04) == (byte)0x04;
                        actionData.put("silentProtest", silentProtest);
                        break;
                    default:
                        break;
                    }
                }

                // Fourth byte, used only by switch and thermostat actions: level, momentary type,
                // fan mode, thermostat mode or setpoint temperature.
                if (length >= 4)
                {
                    short value = HelixProtocol.ensurePositiveByte(entries.get());
                    switch (sceneAction)
                    {
                    case ZW_SWITCH_LEVEL:
                        actionData.put("level", value);
                        break;
                    case ZW_SWITCH_MOM:
                        actionData.put("type", RelayMomentary.getFromValue(value).getJsonString());
                        break;
                    case ZW_TSTAT_FAN_MODE:
                        actionData.put("mode", ThermostatFanMode.getFromValue(value).getJsonString());
                        break;
                    case ZW_TSTAT_MODE:
                        actionData.put("mode", ThermostatMode.getFromValue(value).getJsonString());
                        break;
                    case ZW_TSTAT_SET_COOL:
                    case ZW_TSTAT_SET_HEAT:
                        actionData.put("temperature", value);
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e)
            {
                // Any exception while building the JSON, including one from a value converter,
                // ends parsing of this entry. The object holds whatever was put before the
                // exception, and that object is still stored below.
                e.printStackTrace();
            }

            values.put("action_data", actionData.toString());

            ContentResolver contentResolver = context.getContentResolver();
            // Update first, keyed by device and index. If no row matched, the same values are
            // inserted with the key columns added.
            int updatedRows = contentResolver.update(HelixSceneActionsTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND _id = ?",
                    new String[]{ deviceId, String.valueOf(index) });

            if (updatedRows == 0)
            {
                // The key columns are added only for the insert, so the update above never
                // rewrites them.
                values.put("_id", index);
                values.put("device_id_fkey", deviceId);
                contentResolver.insert(HelixSceneActionsTable.CONTENT_URI, values);
            }
        }
    }

    /**
     * Decodes scene trigger entries into trigger_type and a trigger_data JSON object, then upserts
     * each into HelixSceneTriggersTable with _id equal to the entry index. Each parameter byte's
     * meaning depends on the trigger type.
     */
    public static void processLocalSceneTriggers(final Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            // The length counts the type byte plus up to five parameter bytes. Each parameter is
            // read only when the length reaches it.
            int length = HelixProtocol.ensurePositiveByte(entries.get());
            ContentValues values = new ContentValues();

            SceneTrigger sceneTrigger = null;
            if (length >= 1)
            {
                short triggerType = HelixProtocol.ensurePositiveByte(entries.get());
                sceneTrigger = SceneTrigger.getFromValue(triggerType);
            }

            // An empty entry, or a type that getFromValue maps to null, is passed over by jumping
            // length + 1 bytes from its start.
            if (sceneTrigger == null)
            {
                entries.position(nextPosition + length + 1);
                continue;
            }

            values.put("trigger_type", sceneTrigger.getJsonString());
            JSONObject triggerData = new JSONObject();

            try
            {
                // Second byte: node id for Z-Wave triggers, zone number, user number, key fob
                // number, alarm type, arming level, or the minute for time triggers.
                if (length >= 2)
                {
                    short value = HelixProtocol.ensurePositiveByte(entries.get());
                    switch (sceneTrigger)
                    {
                    // Z-Wave triggers using nodeId
                    case ZW_BARRIER_OPEN:
                    case ZW_BARRIER_CLOSE:
                    case ZW_BATT_LO:
                    case ZW_HUMID_LO:
                    case ZW_HUMID_HI:
                    case ZW_LOCK_LOCK:
                    case ZW_LOCK_UNLOCK:
                    case ZW_OUT_OF_RANGE:
                    case ZW_SWITCH_LEVEL_ABOVE:
                    case ZW_SWITCH_LEVEL_ABOVE_TIMED:
                    case ZW_SWITCH_LEVEL_BELOW:
                    case ZW_SWITCH_LEVEL_BELOW_TIMED:
                    case ZW_SWITCH_OFF:
                    case ZW_SWITCH_OFF_TIMED:
                    case ZW_SWITCH_ON:
                    case ZW_SWITCH_ON_TIMED:
                    case ZW_SWITCH_TOGGLE:
                    case ZW_TEMP_LO:
                    case ZW_TEMP_HI:
                        triggerData.put("nodeId", value);
                        break;
                    // system triggers using zone
                    case ZONE_ALARM:
                    case ZONE_BATT_LO:
                    case ZONE_CLOSE:
                    case ZONE_INACT_ELAPSED_TIME:
                    case ZONE_MOTION:
                    case ZONE_OPEN:
                    case ZONE_SUPER_FAIL:
                    case ZONE_TAMPER:
                    case ZONE_TEMP_HI:
                    case ZONE_TEMP_LO:
                        triggerData.put("zoneNumber", value);
                        break;
                    // system triggers using user number
                    case ACCESS_CODE:
                        triggerData.put("userNumber", value);
                        break;
                    // system triggers using key fob number
                    case KEYFOB:
                        triggerData.put("number", value);
                        break;
                    // system triggers using alarm type
                    case ALARM:
                        triggerData.put("alarmType", AlarmType.getFromValue(value).getJsonString());
                        break;
                    // system triggers using arming level number
                    case SYS_ARM_LVL:
                        triggerData.put("armingLevelValue", value);
                        break;
                    // time triggers using minute
                    case TIME_DAILY:
                    case TIME_MONTHLY:
                    case TIME_SUNRISE:
                    case TIME_SUNSET:
                    case TIME_WEEKLY:
                    case TIME_YEARLY:
                        triggerData.put("minute", value);
                        break;
                    default:
                        break;
                    }
                }

                // Third byte: key fob button, the minute of an inactivity interval, the hour of a
                // time trigger, a zone temperature, or a Z-Wave endpoint.
                if (length >= 3)
                {
                    short value = HelixProtocol.ensurePositiveByte(entries.get());
                    switch (sceneTrigger)
                    {
                    case KEYFOB:
                        triggerData.put("button", value);
                        break;
                    case ZONE_INACT_ELAPSED_TIME:
                        triggerData.put("minute", value);
                        break;
                    case TIME_DAILY:
                    case TIME_MONTHLY:
                    case TIME_SUNRISE:
                    case TIME_SUNSET:
                    case TIME_WEEKLY:
                    case TIME_YEARLY:
                        triggerData.put("hour", value);
                        break;
                    case ZONE_TEMP_HI:
                    case ZONE_TEMP_LO:
                        triggerData.put("temperature", value);
                        break;
                    case ZW_BARRIER_OPEN:
                    case ZW_BARRIER_CLOSE:
                    case ZW_BATT_LO:
                    case ZW_HUMID_LO:
                    case ZW_HUMID_HI:
                    case ZW_LOCK_LOCK:
                    case ZW_LOCK_UNLOCK:
                    case ZW_OUT_OF_RANGE:
                    case ZW_SWITCH_LEVEL_ABOVE:
                    case ZW_SWITCH_LEVEL_ABOVE_TIMED:
                    case ZW_SWITCH_LEVEL_BELOW:
                    case ZW_SWITCH_LEVEL_BELOW_TIMED:
                    case ZW_SWITCH_OFF:
                    case ZW_SWITCH_OFF_TIMED:
                    case ZW_SWITCH_ON:
                    case ZW_SWITCH_ON_TIMED:
                    case ZW_SWITCH_TOGGLE:
                    case ZW_TEMP_LO:
                    case ZW_TEMP_HI:
                        triggerData.put("endpoint", value);
                        break;
                    default:
                        break;
                    }
                }

                // Fourth byte: inactivity hour, Z-Wave temperature, day of month, sunrise/sunset
                // offset direction, day of week, humidity or level. A TIME_YEARLY entry uses
                // minute, hour, day of month and, next, month.
                if (length >= 4)
                {
                    short value = HelixProtocol.ensurePositiveByte(entries.get());
                    switch (sceneTrigger)
                    {
                    case ZONE_INACT_ELAPSED_TIME:
                        triggerData.put("hour", value);
                        break;
                    case ZW_TEMP_LO:
                    case ZW_TEMP_HI:
                        triggerData.put("temperature", value);
                        break;
                    case TIME_MONTHLY:
                    case TIME_YEARLY:
                        triggerData.put("dayOfMonth", value);
                        break;
                    case TIME_SUNRISE:
                    case TIME_SUNSET:
                        // Only 0 means "after". Every other value, 1 included, means "before".
                        triggerData.put("offset", value == 0 ? "after" : "before");
                        break;
                    case TIME_WEEKLY:
                        triggerData.put("dayOfWeek", value);
                        break;
                    case ZW_HUMID_LO:
                    case ZW_HUMID_HI:
                        triggerData.put("humidity", value);
                        break;
                    case ZW_BATT_LO:
                    case ZW_SWITCH_LEVEL_ABOVE:
                    case ZW_SWITCH_LEVEL_ABOVE_TIMED:
                    case ZW_SWITCH_LEVEL_BELOW:
                    case ZW_SWITCH_LEVEL_BELOW_TIMED:
                        triggerData.put("level", value);
                        break;
                    default:
                        break;
                    }
                }

                // Fifth byte: month for yearly triggers, or the minute of a timed switch-level
                // trigger.
                if (length >= 5)
                {
                    short value = HelixProtocol.ensurePositiveByte(entries.get());
                    switch (sceneTrigger)
                    {
                    case TIME_YEARLY:
                        triggerData.put("month", value);
                        break;
                    // nodeId triggers using minute
                    case ZW_SWITCH_LEVEL_ABOVE_TIMED:
                    case ZW_SWITCH_LEVEL_BELOW_TIMED:
                        triggerData.put("minute", value);
                        break;
                    default:
                        break;
                    }
                }

                // Sixth byte: the hour of a timed switch-level trigger. With the minute before it,
                // this gives the duration fields of those two types.
                if (length >= 6)
                {
                    short value = HelixProtocol.ensurePositiveByte(entries.get());
                    switch (sceneTrigger)
                    {
                    case ZW_SWITCH_LEVEL_ABOVE_TIMED:
                    case ZW_SWITCH_LEVEL_BELOW_TIMED:
                        triggerData.put("hour", value);
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e)
            {
                // As for actions, a failure leaves a partly built JSON object, which is still
                // stored.
                e.printStackTrace();
            }

            values.put("trigger_data", triggerData.toString());

            ContentResolver contentResolver = context.getContentResolver();
            // Same update-then-insert pattern as scene actions, keyed by device and entry index.
            int updatedRows = contentResolver.update(HelixSceneTriggersTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND _id = ?",
                    new String[]{ deviceId, String.valueOf(index) });

            if (updatedRows == 0)
            {
                values.put("_id", index);
                values.put("device_id_fkey", deviceId);
                contentResolver.insert(HelixSceneTriggersTable.CONTENT_URI, values);
            }
        }
    }

    /**
     * Makes the stored scene list match this response. Every scene of the device is flagged as not
     * updated, each entry is upserted by alt_id with updated set to true, and rows still not
     * updated are deleted.
     */
    public static void processLocalScenes(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentValues values = new ContentValues();

        // Set all the scenes as updated = false, then any scenes not returned in the response
        //  are removed at the end.
        values.put("updated", false);
        // This must run before the loop and the delete after it. Otherwise, scenes received in
        // this response would be removed as well.
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(HelixScenesTable.CONTENT_URI, values,
                "device_id_fkey = ?", new String[]{ deviceId });

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            // Entry layout: an ignored byte, flags, alt id, name length, trigger count, action
            // count, then the name bytes, trigger id bytes and action id bytes in that order.
            entries.get();
            // One ContentValues object is reused across entries, so it is cleared to keep fields
            // from the previous scene out of this one.
            values.clear();

            byte flags = entries.get();

            boolean active = (flags & (byte) 0x01) == (byte) 0x01;
            values.put("active", active);

            // The alt id, not the loop index, is the match key for existing scene rows.
            short altId = HelixProtocol.ensurePositiveByte(entries.get());

            short nameDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            short triggerIdCount = HelixProtocol.ensurePositiveByte(entries.get());
            short actionIdCount = HelixProtocol.ensurePositiveByte(entries.get());

            // With a zero name length, scene_name is left out of the values, so an update keeps
            // the stored name. A name that trims to empty is written as null.
            if (nameDataLength > 0)
            {
                byte[] sceneNameData = new byte[nameDataLength];
                entries.get(sceneNameData, 0, nameDataLength);
                String sceneName = new String(sceneNameData).trim();
                if (TextUtils.isEmpty(sceneName))
                {
                    values.putNull("scene_name");
                }
                else
                {
                    values.put("scene_name", sceneName);
                }
            }

            // Each id byte is put into the JSON array as a number, so ids 1, 4, 7 are stored as
            // "[1,4,7]". With a zero count the column is not touched.
            if (triggerIdCount > 0)
            {
                JSONArray triggerIds = new JSONArray();
                byte[] triggerIdData = new byte[triggerIdCount];
                entries.get(triggerIdData, 0, triggerIdCount);
                for (int i = 0; i < triggerIdCount; ++i)
                {
                    byte id = triggerIdData[i];
                    triggerIds.put(id);
                }

                values.put("trigger_ids", triggerIds.toString());
            }

            if (actionIdCount > 0)
            {
                JSONArray actionIds = new JSONArray();
                byte[] actionIdData = new byte[actionIdCount];
                entries.get(actionIdData, 0, actionIdCount);
                for (int i = 0; i < actionIdCount; ++i)
                {
                    byte id = actionIdData[i];
                    actionIds.put(id);
                }

                values.put("action_ids", actionIds.toString());
            }

            values.put("updated", true);
            // updated = true marks this scene to be kept by the final delete.
            int updatedRows = contentResolver.update(HelixScenesTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND alt_id = ?", new String[]{ deviceId, String.valueOf(altId) });

            if (updatedRows == 0)
            {
                // A new scene takes the loop index as _id and keeps alt_id for later matches.
                values.put("_id", index);
                values.put("alt_id", altId);
                values.put("device_id_fkey", deviceId);
                contentResolver.insert(HelixScenesTable.CONTENT_URI, values);
            }
        }

        // Removes every scene of this device that was not in this response. This depends on the
        // false written above being stored as 0.
        contentResolver.delete(HelixScenesTable.CONTENT_URI, "device_id_fkey = ? AND updated = 0", new String[]{ deviceId });
    }

    /**
     * Reads latitude and longitude as two 4-byte floats after the header, cut to six decimals,
     * into the device row.
     */
    public static void processLocationInfo(Context context, final String deviceId, ByteBuffer data)
    {
        data.position(2);

        ByteBuffer configData = data.slice();
        // Each float is read big-endian and written little-endian, which reverses its bytes.
        // Reading them back big-endian then gives the floats as little-endian values of the wire
        // bytes.
        ByteBuffer value = ByteBuffer.allocate(2 * Float.SIZE / Byte.SIZE);
        value.order(ByteOrder.LITTLE_ENDIAN);
        value.putFloat(configData.getFloat());
        value.putFloat(configData.getFloat());
        value.rewind();
        value.order(ByteOrder.BIG_ENDIAN);

        // Floor of value times 1e6, then divided back, so 45.1234567 gives about 45.123456. For
        // negative coordinates, floor rounds away from zero.
        float latitude = (float) Math.floor(value.getFloat() * 1E6F) / 1E6F;
        float longitude = (float) Math.floor(value.getFloat() * 1E6F) / 1E6F;

        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(Uri.withAppendedPath(HelixesTable.CONTENT_URI, deviceId), values, null, null);
    }

    /**
     * Upserts each mobile device slot into HelixMobileDevicesTable, keyed by mob_dev_index. The
     * row gets a hex id, the device type and a 16-bit id.
     */
    public static void processMobDeviceIds(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            short idLength = HelixProtocol.ensurePositiveByte(entries.get());
            // The 16-byte id is read as two big-endian longs, each written little-endian. Each
            // 8-byte half is reversed in place while the halves keep their order.
            ByteBuffer id = ByteBuffer.allocate(16);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putLong(entries.getLong());
            id.putLong(entries.getLong());
            id.rewind();

            // The second getLong runs only when the first half is zero, so a slot is empty only
            // when all 16 bytes are zero.
            if (id.getLong() == 0L && id.getLong() == 0L)
            {
                entries.position(nextPosition + idLength + 1);
                continue;
            }

            // The hex string has its leading "00" pairs removed, then is cut to its first 15
            // characters. For example, "0000ABCDEF..." becomes "ABCDEF..." before the cut.
            String mobDevId = RawDataUtils.toHexString(id.array());

            // strip leading zero bytes
            while (mobDevId.startsWith("00"))
                mobDevId = mobDevId.substring(2);

            mobDevId = mobDevId.substring(0, 15);

            // Two bytes are swapped the same way, so the short is the little-endian value of the
            // wire bytes: wire 34 12 gives 0x1234.
            id = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putShort(entries.getShort());
            id.rewind();
            id.order(ByteOrder.BIG_ENDIAN);

            // One byte is skipped, then the device type byte is read.
            entries.get();
            short mobDevType = HelixProtocol.ensurePositiveByte(entries.get());


            ContentValues values = new ContentValues();
            values.put("_id", mobDevId);
            values.put("mob_dev_type", MobDevType.getFromValue(mobDevType).getJsonString());
            values.put("mob_device_id", HelixProtocol.ensurePositiveShort(id.getShort()));

            // Matched by slot index. A new row gets the index and device key and uses the hex id
            // as _id.
            int updatedRows = contentResolver.update(HelixMobileDevicesTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND mob_dev_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });

            if (updatedRows == 0)
            {
                values.put("mob_dev_index", index);
                values.put("device_id_fkey", deviceId);
                contentResolver.insert(HelixMobileDevicesTable.CONTENT_URI, values);
            }
        }
    }

    /**
     * Sets mob_dev_name on an existing mobile device row for each index whose name does not trim
     * to empty. Entries are a length byte plus the name bytes.
     */
    public static void processMobDeviceNames(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            short nameDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            byte[] nameData = new byte[nameDataLength];
            entries.get(nameData, 0, nameDataLength);
            String mobDevName = new String(nameData).trim();

            if (TextUtils.isEmpty(mobDevName))
            {
                // Past the length byte and name bytes, which is where the read already left the
                // buffer.
                entries.position(nextPosition + nameData.length + 1);
                continue;
            }

            ContentValues values = new ContentValues();
            values.put("mob_dev_name", mobDevName);
            contentResolver.update(HelixMobileDevicesTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND mob_dev_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Each entry is 4 bytes: an ignored byte, eight status flags, a second status byte of which
     * only bit 0 is used, and the signal level. Rows are only updated.
     */
    public static void processMobDeviceStatuses(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            entries.get();
            byte status = entries.get();

            ContentValues values = new ContentValues();
            values.put("low_batt", (status & (byte)0x01) == (byte)0x01);
            values.put("tamper", (status & (byte)0x02) == (byte)0x02);
            values.put("seq_sync", (status & (byte)0x04) == (byte)0x04);
            values.put("power_up", (status & (byte)0x08) == (byte)0x08);
            values.put("superv_fail", (status & (byte)0x10) == (byte)0x10);
            values.put("key_tamper", (status & (byte)0x20) == (byte)0x20);
            values.put("read_sw_open", (status & (byte)0x40) == (byte)0x40);
            values.put("offsite_up", (status & (byte)0x80) == (byte)0x80);

            // The variable is reused for the second status byte. Only its lowest bit is read, into
            // ac_fail.
            status = entries.get();
            values.put("ac_fail", (status & (byte)0x01) == (byte)0x01);

            short signalLevel = HelixProtocol.ensurePositiveByte(entries.get());
            values.put("signal_level", signalLevel);

            contentResolver.update(HelixMobileDevicesTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND mob_dev_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Each version entry is a fixed 10 bytes: 2 ignored, a 4-byte firmware version, a 2-byte
     * hardware version, a sequence byte and the signal level. Rows are only updated.
     */
    public static void processMobDeviceVersions(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            entries.getShort();
            ContentValues values = new ContentValues();
            // These are signed big-endian reads put as they are, so a firmware int with its top
            // bit set is stored as a negative number.
            values.put("mob_dev_fw_version", entries.getInt());
            values.put("mob_dev_hw_version", entries.getShort());
            values.put("seq_sync", entries.get());

            short signalLevel = HelixProtocol.ensurePositiveByte(entries.get());
            values.put("signal_level", signalLevel);

            contentResolver.update(HelixMobileDevicesTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND mob_dev_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Reads panel limits from the first four bytes after the header into the device row.
     */
    public static void processPanelDefinition(Context context, final String deviceId, ByteBuffer data)
    {
        data.position(2);

        ByteBuffer panelData = data.slice();

        // Absolute gets from the slice: byte 0 is the sub-panel type, 1 the zone count, 2 the user
        // count and 3 the code length. The read order here does not follow the byte order.
        byte subPanel = panelData.get(0);
        SubPanelType subPanelType = SubPanelType.getFromValue(HelixProtocol.ensurePositiveByte(subPanel));
        short maxCodeLen = HelixProtocol.ensurePositiveByte(panelData.get(3));
        short numMaxUsers = HelixProtocol.ensurePositiveByte(panelData.get(2));
        short maxZoneCount = HelixProtocol.ensurePositiveByte(panelData.get(1));

        ContentValues values = new ContentValues();
        values.put("sub_panel_type", subPanelType.getJsonString());

        values.put("max_code_length", maxCodeLen);
        values.put("max_users", numMaxUsers);
        values.put("max_zones", maxZoneCount);

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(Uri.withAppendedPath(HelixesTable.CONTENT_URI, deviceId), values, null, null);
    }

    /**
     * Same layout and byte reversal as the key fob ids. Stores each non-zero 4-byte id as the _id
     * of the pinpad row with that pin_pad_index.
     */
    public static void processPinpadIds(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            short idDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            ByteBuffer id = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putInt(entries.getInt());
            id.rewind();

            if (id.getInt() == 0)
            {
                entries.position(nextPosition + idDataLength + 1);
                continue;
            }

            String pinpadId = RawDataUtils.toHexString(id.array());
            ContentValues values = new ContentValues();
            values.put("_id", pinpadId);
            contentResolver.update(HelixPinpadsTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND pin_pad_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Same 4-byte entry and bit layout as key fob statuses, except that bit 0x80 is
     * pin_pad_seq_sync.
     */
    public static void processPinpadStatuses(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            entries.get();
            byte status = entries.get();

            ContentValues values = new ContentValues();
            values.put("low_batt", (status & (byte)0x01) == (byte)0x01);
            values.put("tamper", (status & (byte)0x02) == (byte)0x02);
            values.put("receiver_sup_fail", (status & (byte)0x04) == (byte)0x04);
            values.put("ac_fail", (status & (byte)0x08) == (byte)0x08);
            values.put("superv_fail", (status & (byte)0x10) == (byte)0x10);
            values.put("panel_seq_sync", (status & (byte)0x20) == (byte)0x20);
            values.put("power_up", (status & (byte)0x40) == (byte)0x40);
            values.put("pin_pad_seq_sync", (status & (byte)0x80) == (byte)0x80);

            entries.get();
            short signalLevel = HelixProtocol.ensurePositiveByte(entries.get());
            values.put("signal_level", signalLevel);

            contentResolver.update(HelixPinpadsTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND pin_pad_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Same as the pinpad and key fob id handlers, applied to siren rows matched by siren_index.
     */
    public static void processSirenIds(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            short idDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            ByteBuffer id = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putInt(entries.getInt());
            id.rewind();

            if (id.getInt() == 0)
            {
                entries.position(nextPosition + idDataLength + 1);
                continue;
            }

            String sirenId = RawDataUtils.toHexString(id.array());
            ContentValues values = new ContentValues();
            values.put("_id", sirenId);
            contentResolver.update(HelixSirensTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND siren_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Same 4-byte entry and bit layout as key fob statuses, except that bit 0x80 is
     * siren_seq_sync.
     */
    public static void processSirenStatuses(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            entries.get();
            byte status = entries.get();

            ContentValues values = new ContentValues();
            values.put("low_batt", (status & (byte)0x01) == (byte)0x01);
            values.put("tamper", (status & (byte)0x02) == (byte)0x02);
            values.put("receiver_sup_fail", (status & (byte)0x04) == (byte)0x04);
            values.put("ac_fail", (status & (byte)0x08) == (byte)0x08);
            values.put("superv_fail", (status & (byte)0x10) == (byte)0x10);
            values.put("panel_seq_sync", (status & (byte)0x20) == (byte)0x20);
            values.put("power_up", (status & (byte)0x40) == (byte)0x40);
            values.put("siren_seq_sync", (status & (byte)0x80) == (byte)0x80);

            entries.get();
            short signalLevel = HelixProtocol.ensurePositiveByte(entries.get());
            values.put("signal_level", signalLevel);

            contentResolver.update(HelixSirensTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND siren_index = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Stores the time zone offset byte from the start of the payload in the device row.
     */
    public static void processTimeOptions(Context context, final String deviceId, ByteBuffer data)
    {
        data.position(2);

        ByteBuffer timeData = data.slice();
        // Read as a signed byte, so an offset below zero is kept negative.
        byte timeZoneOffset = timeData.get();

        ContentValues values = new ContentValues();
        values.put("timezone_offset", timeZoneOffset);

        // dst_enabled is written as false on every call, whatever the payload holds.
        values.put("dst_enabled", false);

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(Uri.withAppendedPath(HelixesTable.CONTENT_URI, deviceId), values, null, null);
    }

    /**
     * Updates each existing user row, matched by user_number, with name, encrypted pin, key fob
     * link and arming level permissions. Entries use variable-length fields, each preceded by its
     * own length byte.
     */
    public static void processUserConfigurations(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            // Total entry length after this byte. It is used only to skip an entry without a name.
            short length = HelixProtocol.ensurePositiveByte(entries.get());

            ContentValues values = new ContentValues();

            short nameDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            byte[] nameData = new byte[nameDataLength];
            entries.get(nameData, 0, nameDataLength);
            String name = new String(nameData).trim();

            if (!TextUtils.isEmpty(name))
            {
                // Only the first two words are kept. "Ann Marie Lee" gives first name "Ann" and
                // last name "Marie"; a single word sets last_name to null. If the name trims to
                // empty, neither column is set.
                String[] parts = name.split("\\s+");
                if (parts.length > 0)
                {
                    values.put("first_name", parts[0]);
                } else
                {
                    values.putNull("first_name");
                }

                if (parts.length > 1)
                {
                    values.put("last_name", parts[1]);
                } else
                {
                    values.putNull("last_name");
                }
            }

            // A second length-prefixed string is read only to step past it.
            short secondDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            byte[] secondData = new byte[secondDataLength];
            entries.get(secondData, 0, secondDataLength);
            new String(secondData).trim();

            // An empty name skips the whole entry. The jump is measured from the entry start, so
            // it is right even though two fields were already read.
            if (TextUtils.isEmpty(name))
            {
                entries.position(nextPosition + length + 1);
                continue;
            }

            // A third length-prefixed field is stepped over without being used.
            short splDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            entries.get(new byte[splDataLength], 0, splDataLength);

            short pinCodeLength = HelixProtocol.ensurePositiveByte(entries.get());
            if (pinCodeLength > 0)
            {
                // digits up to the first 0xFF byte form the pin
                byte[] pinCodeData = new byte[pinCodeLength];
                entries.get(pinCodeData, 0, pinCodeLength);
                StringBuilder builder = new StringBuilder();

                for(int i = 0; i < pinCodeLength; ++i)
                {
                    byte digit = pinCodeData[i];
                    if (HelixProtocol.ensurePositiveByte(digit) == 0xFF)
                        break;

                    // Each byte is appended as its decimal number: bytes 1, 2, 3, 4, 0xFF give
                    // "1234".
                    builder.append(digit);
                }

                // Only the encrypted pin is stored. A zero pin length stores null.
                values.put("pin", EncryptionManager.encrypt(builder.toString().trim()));
            }
            else
            {
                values.putNull("pin");
            }

            // Three bytes between the pin and the key fob number are not used.
            entries.get();
            entries.get();
            entries.get();

            // The stored fob reference is the fob number minus one: 1 becomes 0, and 0 becomes -1.
            int keyfobNumber = HelixProtocol.ensurePositiveByte(entries.get()) - 1;
            values.put("fob_id_fkey", keyfobNumber);

            entries.get();
            // One byte after another ignored byte. Each bit grants one arming level: 0x05 allows
            // levels 1 and 3.
            byte canArmLevel = entries.get();

            boolean canArmLevel1 = (canArmLevel & (byte)0x01) == (byte)0x01;
            values.put("can_arm_level_1", canArmLevel1);

            boolean canArmLevel2 = (canArmLevel & (byte)0x02) == (byte)0x02;
            values.put("can_arm_level_2", canArmLevel2);

            boolean canArmLevel3 = (canArmLevel & (byte)0x04) == (byte)0x04;
            values.put("can_arm_level_3", canArmLevel3);

            boolean canArmLevel4 = (canArmLevel & (byte)0x08) == (byte)0x08;
            values.put("can_arm_level_4", canArmLevel4);

            boolean canArmLevel5 = (canArmLevel & (byte)0x10) == (byte)0x10;
            values.put("can_arm_level_5", canArmLevel5);

            boolean canArmLevel6 = (canArmLevel & (byte)0x20) == (byte)0x20;
            values.put("can_arm_level_6", canArmLevel6);

            boolean canArmLevel7 = (canArmLevel & (byte)0x40) == (byte)0x40;
            values.put("can_arm_level_7", canArmLevel7);

            boolean canArmLevel8 = (canArmLevel & (byte)0x80) == (byte)0x80;
            values.put("can_arm_level_8", canArmLevel8);

            // Update only. A user number with no existing row gets nothing.
            contentResolver.update(HelixUsersTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND user_number = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Upserts zone rows by zone index from full zone configuration entries, and deletes the zone
     * at an index whose zone id is zero.
     */
    public static void processZoneConfigurations(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            int nextPosition = entries.position();
            // The length covers the 14 fixed bytes after it (source 1, id 4, input 2, report code
            // 2, areas 1, siren word 2, options 1, expansion 1) plus any name bytes.
            int length = HelixProtocol.ensurePositiveByte(entries.get());
            ContentValues values = new ContentValues();

            short zoneSource = HelixProtocol.ensurePositiveByte(entries.get());
            values.put("zone_source", zoneSource);

            // Byte reversal followed by a big-endian read gives the little-endian value of the 4
            // wire bytes: 01 02 03 04 gives 0x04030201.
            ByteBuffer id = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putInt(entries.getInt());
            id.rewind();
            id.order(ByteOrder.BIG_ENDIAN);

            long zoneId = HelixProtocol.ensurePositiveInt(id.getInt());
            // A zero id removes this index's zone row. The rest of the entry is skipped by its
            // length.
            if (zoneId == 0)
            {
                contentResolver.delete(Uri.withAppendedPath(Uri.withAppendedPath(
                        Uri.withAppendedPath(HelixZonesTable.CONTENT_URI_DEVICE_ZONES, deviceId),
                        "zoneIndex"), String.valueOf(index)), null, null);
                entries.position(nextPosition + length + 1);
                continue;
            }

            // Input index and report code are 16-bit little-endian values, decoded with the same
            // swap.
            id = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putShort(entries.getShort());
            id.rewind();
            id.order(ByteOrder.BIG_ENDIAN);
            values.put("input_index", HelixProtocol.ensurePositiveShort(id.getShort()));

            id = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
            id.order(ByteOrder.LITTLE_ENDIAN);
            id.putShort(entries.getShort());
            id.rewind();
            id.order(ByteOrder.BIG_ENDIAN);
            values.put("report_code", HelixProtocol.ensurePositiveShort(id.getShort()));

            // Bit n of this byte becomes active_level_n, with n counted from 0 for bit 0x01.
            byte assignedAreas = entries.get();

            boolean armLevel1 = (assignedAreas & (byte)0x01) == (byte)0x01;
            values.put("active_level_0", armLevel1);

            boolean armLevel2 = (assignedAreas & (byte)0x02) == (byte)0x02;
            values.put("active_level_1", armLevel2);

            boolean armLevel3 = (assignedAreas & (byte)0x04) == (byte)0x04;
            values.put("active_level_2", armLevel3);

            boolean armLevel4 = (assignedAreas & (byte)0x08) == (byte)0x08;
            values.put("active_level_3", armLevel4);

            boolean armLevel5 = (assignedAreas & (byte)0x10) == (byte)0x10;
            values.put("active_level_4", armLevel5);

            boolean armLevel6 = (assignedAreas & (byte)0x20) == (byte)0x20;
            values.put("active_level_5", armLevel6);

            boolean armLevel7 = (assignedAreas & (byte)0x40) == (byte)0x40;
            values.put("active_level_6", armLevel7);

            boolean armLevel8 = (assignedAreas & (byte)0x80) == (byte)0x80;
            values.put("active_level_7", armLevel8);

            // This 16-bit word is read big-endian, unlike the fields above. Bits 0 to 2 hold the
            // siren sound, 3 to 6 the alarm type, 7 to 8 the delay type and 11 to 15 five option
            // flags.
            short sirenData = entries.getShort();

            // Worked example for 0x0A1B: siren = 3, alarm = (0x0A1B >>> 3) & 0xF = 3, delay = 0,
            // and options = 1, so only restoral_report_needed is true.
            SirenSoundType sirenSoundType = SirenSoundType.getFromValue(sirenData & 0x07);
            values.put("siren_type", sirenSoundType.getJsonString());

            AlarmType alarmType = AlarmType.getFromValue((sirenData >>> 3) & 0x0F);
            values.put("alarm_type", alarmType.getJsonString());

            DelayType alarmDelayType = DelayType.getFromValue((sirenData >>> 7) & 0x03);
            values.put("delay_type", alarmDelayType.getJsonString());

            // The masks keep only bits from the 16-bit word, so sign extension of a negative short
            // never reaches the result.
            byte optionData = (byte) ((sirenData >>> 11) & 0x1F);

            boolean restoralReportNeeded = (optionData & (byte) 0x01) == (byte) 0x01;
            values.put("restoral_report_needed", restoralReportNeeded);

            boolean alarmReportDelayEnabled = (optionData & (byte) 0x02) == (byte) 0x02;
            values.put("alarm_report_delay_enabled", alarmReportDelayEnabled);

            boolean bypassEnabled = (optionData & (byte) 0x04) == (byte) 0x04;
            values.put("bypass_allowed", bypassEnabled);

            boolean chimeOpening = (optionData & (byte) 0x08) == (byte) 0x08;
            values.put("chime_open", chimeOpening);

            boolean chimeClosing = (optionData & (byte) 0x10) == (byte) 0x10;
            values.put("chime_close", chimeClosing);

            byte advancedOptionData = entries.get();

            boolean lowBatteryDetect = (advancedOptionData & (byte) 0x01) == (byte) 0x01;
            values.put("low_battery_detect_enabled", lowBatteryDetect);

            boolean tamperDetect = (advancedOptionData & (byte) 0x02) == (byte) 0x02;
            values.put("tamper_detection_enabled", tamperDetect);

            boolean followerZone = (advancedOptionData & (byte) 0x04) == (byte) 0x04;
            values.put("follower_zone", followerZone);

            boolean autoBypassEnabled = (advancedOptionData & (byte) 0x08) == (byte) 0x08;
            values.put("auto_bypass_enabled", autoBypassEnabled);

            boolean inactiveEnabled = (advancedOptionData & (byte) 0x10) == (byte) 0x10;
            values.put("zone_inactive", inactiveEnabled);

            // Bits 5 to 7 give a threshold from 0 to 7: 0xA0 gives 5.
            byte swingerBypassThreshold = (byte) ((advancedOptionData >>> 5) & 0x07);
            values.put("swinger_bypass_threshold", swingerBypassThreshold);

            byte expansionOptionData = entries.get();

            boolean tamperAlarm = (expansionOptionData & (byte) 0x01) == (byte) 0x01;
            values.put("tamper_alarm", tamperAlarm);

            boolean crossZoningEnabled = (expansionOptionData & (byte) 0x02) == (byte) 0x02;
            values.put("cross_zoning_enabled", crossZoningEnabled);

            boolean fireAlarmVerify = (expansionOptionData & (byte) 0x04) == (byte) 0x04;
            values.put("fire_alarm_verify", fireAlarmVerify);

            boolean normallyOpen = (expansionOptionData & (byte) 0x08) == (byte) 0x08;
            values.put("normally_open", normallyOpen);

            // Bytes past the 14 fixed ones are the zone name. A length of 20 gives a 6-byte name,
            // after which the buffer sits at the next entry.
            if (length > 14)
            {
                int zoneNameLength = length - 14;
                byte[] zoneNameData = new byte[zoneNameLength];
                entries.get(zoneNameData, 0, zoneNameLength);
                String zoneName = new String(zoneNameData).trim();
                if (TextUtils.isEmpty(zoneName))
                {
                    values.putNull("name");
                } else
                {
                    values.put("name", zoneName);
                }
            }

            // Updated through the device-zone URI by index. If no row matched, a row is inserted
            // with the zone id as _id.
            int updatedRows = contentResolver.update(Uri.withAppendedPath(Uri.withAppendedPath(
                    Uri.withAppendedPath(HelixZonesTable.CONTENT_URI_DEVICE_ZONES, deviceId),
                    "zoneIndex"), String.valueOf(index)), values, null, null);

            if ( updatedRows == 0)
            {
                values.put("_id", zoneId);
                values.put("zone_index", index);
                values.put("device_id_fkey", deviceId);
                contentResolver.insert(HelixZonesTable.CONTENT_URI, values);
            }
        }
    }

    /**
     * Writes each entry's name to the zone at that index, inserting a zone row keyed by the index
     * when none exists.
     */
    public static void processZoneNames(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            values.clear();
            short nameDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            // Stops at the first entry whose stated length is longer than the bytes left, so a
            // cut-off response writes only the complete entries before it.
            if (nameDataLength > entries.remaining())
                break;

            byte[] nameData = new byte[nameDataLength];
            entries.get(nameData, 0, nameDataLength);

            String name = new String(nameData).trim();
            if (TextUtils.isEmpty(name))
            {
                // A blank name is written as null, clearing any stored name.
                values.putNull("name");
            } else
            {
                values.put("name", name);
            }

            int updatedRows = contentResolver.update(Uri.withAppendedPath(Uri.withAppendedPath(
                    Uri.withAppendedPath(HelixZonesTable.CONTENT_URI_DEVICE_ZONES, deviceId),
                    "zoneIndex"), String.valueOf(index)), values, null, null);

            if (updatedRows == 0)
            {
                // A row created here uses the index as _id. A row created by the zone
                // configuration handler uses the zone id.
                values.put("_id", index);
                values.put("zone_index", index);
                values.put("device_id_fkey", deviceId);
                contentResolver.insert(HelixZonesTable.CONTENT_URI, values);
            }
        }
    }

    /**
     * Each status entry is a fixed 7 bytes: an ignored byte, trouble bits, zone bits, config bits,
     * an ignored byte, the signal level and a device type byte.
     */
    public static void processZoneStatuses(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            entries.get();
            ContentValues values = new ContentValues();

            byte troubleData = entries.get();
            // Only bits 3 to 7 of the trouble byte are used. Bits 0 to 2 are not stored.
            values.put("sensor_malfunction_trouble", (troubleData & (byte)0x08) == (byte)0x08);
            values.put("sensor_eol_trouble", (troubleData & (byte)0x10) == (byte)0x10);
            values.put("general_trouble", (troubleData & (byte)0x20) == (byte)0x20);
            values.put("supervisory_received", (troubleData & (byte)0x40) == (byte)0x40);
            values.put("momentary_open", (troubleData & (byte)0x80) == (byte)0x80);

            byte zoneData = entries.get();
            values.put("alarm_memory", (zoneData & (byte)0x01) == (byte)0x01);
            values.put("alarm", (zoneData & (byte)0x02) == (byte)0x02);
            values.put("entry_delay", (zoneData & (byte)0x04) == (byte)0x04);
            values.put("tamper", (zoneData & (byte)0x08) == (byte)0x08);
            values.put("bypassed", (zoneData & (byte)0x10) == (byte)0x10);
            values.put("open", (zoneData & (byte)0x20) == (byte)0x20);
            values.put("supervisory_trouble", (zoneData & (byte)0x40) == (byte)0x40);
            values.put("low_battery_trouble", (zoneData & (byte)0x80) == (byte)0x80);

            // Bits 0, 1, 2 and 4 are stored. Bit 3 and bits 5 to 7 are ignored.
            byte configData = entries.get();
            values.put("seq_num_out_of_sync", (configData & (byte)0x01) == (byte)0x01);
            values.put("protesting", (configData & (byte)0x02) == (byte)0x02);
            values.put("test_button", (configData & (byte)0x04) == (byte)0x04);
            values.put("nano_low_temp", (configData & (byte)0x10) == (byte)0x10);

            entries.get();
            short signalLevel = HelixProtocol.ensurePositiveByte(entries.get());
            values.put("signal_level", signalLevel);

            byte deviceTypeData = entries.get();
            // The device type byte is stored as it is, signed.
            values.put("device_type_data", deviceTypeData);

            // Update only. An index with no zone row gets nothing.
            contentResolver.update(Uri.withAppendedPath(Uri.withAppendedPath(
                    Uri.withAppendedPath(HelixZonesTable.CONTENT_URI_DEVICE_ZONES, deviceId),
                    "zoneIndex"), String.valueOf(index)), values, null, null);
        }
    }

    /**
     * Sets friendly_name on the Z-Wave device row whose _id equals the entry index. Entries are a
     * length byte plus name bytes.
     */
    public static void processZwaveDeviceNames(Context context, final String deviceId, ByteBuffer data)
    {
        data.rewind();

        int fromIndex = HelixProtocol.ensurePositiveByte(data.get(2));
        short toIndex = HelixProtocol.ensurePositiveByte(data.get(3));
        data.position(4);

        ByteBuffer entries = data.slice();
        ContentResolver contentResolver = context.getContentResolver();

        for (int index = fromIndex; index <= toIndex; ++index)
        {
            short nameDataLength = HelixProtocol.ensurePositiveByte(entries.get());
            byte[] nameData = new byte[nameDataLength];
            entries.get(nameData, 0, nameDataLength);
            String name = new String(nameData).trim();

            // Blank names change nothing. The name was already read, so the buffer is already at
            // the next entry.
            if (TextUtils.isEmpty(name))
                continue;

            ContentValues values = new ContentValues();
            values.put("friendly_name", name);
            contentResolver.update(ZWaveDevicesTable.CONTENT_URI, values,
                    "device_id_fkey = ? AND _id = ?",
                    new String[]{ deviceId, String.valueOf(index) });
        }
    }

    /**
     * Package-private no-argument constructor. Every handler is static, so no instance is needed
     * to call them.
     */
    HelixResponse()
    {
    }
}
