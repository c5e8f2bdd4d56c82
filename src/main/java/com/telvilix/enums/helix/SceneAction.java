package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * What a scene action does. The frame's number is the constant's ordinal, so the order is fixed.
 * RESERVED_* only hold ordinals no action is known for; their numbers, like any past the last
 * constant, read null.
 */
public enum SceneAction
{
    SYS_ARM_LEVEL,          // 0
    SYS_SOUND,
    RESERVED_2,
    RESERVED_3,
    RESERVED_4,
    ZW_BARRIER_CLOSE,       // 5
    ZW_BARRIER_OPEN,
    ZW_LOCK_LOCK,
    ZW_LOCK_UNLOCK,
    ZW_SWITCH_LEVEL,        // 9
    RESERVED_10,
    ZW_SWITCH_MOM,          // 11
    ZW_SWITCH_OFF,
    ZW_SWITCH_ON,
    ZW_SWITCH_TOGGLE,
    ZW_TSTAT_FAN_MODE,      // 15
    ZW_TSTAT_MODE,          // 16
    ZW_TSTAT_SET_COOL,      // 17
    ZW_TSTAT_SET_HEAT;      // 18

    public static SceneAction getFromValue(int value)
    {
        SceneAction[] all = values();
        if (value < 0 || value >= all.length || all[value].name().startsWith("RESERVED_"))
            return null;

        return all[value];
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
