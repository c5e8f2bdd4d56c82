package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * The panel sound a scene action sets.
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum SoundType
{
    SILENT, CHIME, SIREN, UNKNOWN;

    public static SoundType getFromValue(int value)
    {
        SoundType[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
