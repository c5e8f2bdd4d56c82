package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * The alarm a zone raises (four bits of its siren data), also a scene trigger's alarm.
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum AlarmType
{
    NONE, BURGLARY, FIRE, PANIC, MEDICAL, CARBON_MONOXIDE, WATER, UNKNOWN;

    public static AlarmType getFromValue(int value)
    {
        AlarmType[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
