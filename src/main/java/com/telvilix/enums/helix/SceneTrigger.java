/*
 * Maps the panel's numeric scene trigger codes to constants by ordinal: getFromValue turns a frame
 * number into a constant, or null for a reserved or out-of-range number, and getJsonString gives
 * the lowercase name used in JSON.
 */
package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * What sets a scene off. The frame's number is the constant's ordinal, so the order is fixed.
 * RESERVED_* only hold ordinals no trigger is known for; their numbers, like any past the last
 * constant, read null.
 */
public enum SceneTrigger
{
    ACCESS_CODE,                    // 0
    ALARM,
    KEYFOB,                         // 2
    SYS_ARM_LVL,
    /**
     * These placeholders keep later ordinals in line with the frame numbers; removing or
     * reordering any constant shifts every trigger after it, so TIME_DAILY would stop being 14.
     */
    RESERVED_4, RESERVED_5, RESERVED_6, RESERVED_7, RESERVED_8,
    RESERVED_9, RESERVED_10, RESERVED_11, RESERVED_12, RESERVED_13,
    TIME_DAILY,                     // 14
    RESERVED_15, RESERVED_16, RESERVED_17,
    TIME_MONTHLY,                   // 18
    TIME_SUNRISE,                   // 19
    RESERVED_20, RESERVED_21,
    TIME_SUNSET,                    // 22
    RESERVED_23, RESERVED_24,
    TIME_WEEKLY,                    // 25
    TIME_YEARLY,                    // 26
    ZONE_ALARM,
    ZONE_BATT_LO,
    ZONE_INACT_ELAPSED_TIME,        // 29
    ZONE_CLOSE,
    ZONE_MOTION,
    ZONE_OPEN,
    ZONE_SUPER_FAIL,
    ZONE_TAMPER,
    ZONE_TEMP_HI,                   // 35
    ZONE_TEMP_LO,                   // 36
    ZW_BARRIER_OPEN,                // 37
    ZW_BARRIER_CLOSE,
    ZW_BATT_LO,                     // 39
    ZW_HUMID_LO,                    // 40
    ZW_HUMID_HI,                    // 41
    ZW_LOCK_LOCK,
    ZW_LOCK_UNLOCK,
    ZW_OUT_OF_RANGE,
    ZW_SWITCH_LEVEL_ABOVE,          // 45
    ZW_SWITCH_LEVEL_ABOVE_TIMED,    // 46
    ZW_SWITCH_LEVEL_BELOW,          // 47
    ZW_SWITCH_LEVEL_BELOW_TIMED,    // 48
    ZW_SWITCH_OFF,
    ZW_SWITCH_OFF_TIMED,
    ZW_SWITCH_ON,
    ZW_SWITCH_ON_TIMED,
    ZW_SWITCH_TOGGLE,
    ZW_TEMP_LO,                     // 54
    ZW_TEMP_HI;                     // 55

    public static SceneTrigger getFromValue(int value)
    {
        SceneTrigger[] all = values();
        // For example, 7 is RESERVED_7 and 56 is past ZW_TEMP_HI at 55, so both return null, while
        // 14 returns TIME_DAILY; callers must handle null.
        if (value < 0 || value >= all.length || all[value].name().startsWith("RESERVED_"))
            return null;

        return all[value];
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
