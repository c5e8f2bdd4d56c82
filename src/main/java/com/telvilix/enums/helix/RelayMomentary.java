package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * How a momentary Z-Wave switch action pulses its relay.
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum RelayMomentary
{
    ON_OFF, OFF_ON, UNKNOWN;

    public static RelayMomentary getFromValue(int value)
    {
        RelayMomentary[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
