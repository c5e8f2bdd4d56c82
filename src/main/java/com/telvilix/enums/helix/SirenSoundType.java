package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * The sound a zone's siren makes (low three bits of its siren data).
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum SirenSoundType
{
    NONE, STEADY, PULSED, TEMPORAL_3, TEMPORAL_4, UNKNOWN;

    public static SirenSoundType getFromValue(int value)
    {
        SirenSoundType[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
