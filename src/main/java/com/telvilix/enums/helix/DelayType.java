package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * A zone's alarm delay (two bits of its siren data).
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum DelayType
{
    INSTANT, DELAY_1, DELAY_2, UNKNOWN;

    public static DelayType getFromValue(int value)
    {
        DelayType[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
