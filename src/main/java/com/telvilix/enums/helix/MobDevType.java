package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * The kind of a mobile device enrolled on the panel.
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum MobDevType
{
    PHONE, TABLET, UNKNOWN;

    public static MobDevType getFromValue(int value)
    {
        MobDevType[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
