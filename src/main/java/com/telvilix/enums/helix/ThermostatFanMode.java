package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * The fan mode a thermostat scene action sets.
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum ThermostatFanMode
{
    AUTO, ON, UNKNOWN;

    public static ThermostatFanMode getFromValue(int value)
    {
        ThermostatFanMode[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
