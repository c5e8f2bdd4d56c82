package com.telvilix.enums.helix;

import java.util.Locale;

/**
 * The mode a thermostat scene action sets.
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum ThermostatMode
{
    OFF, HEAT, COOL, AUTO, UNKNOWN;

    public static ThermostatMode getFromValue(int value)
    {
        ThermostatMode[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
