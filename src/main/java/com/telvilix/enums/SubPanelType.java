package com.telvilix.enums;

import java.util.Locale;

/**
 * The kind of panel named by the first byte of a panel definition frame.
 * The frame's number is the constant's ordinal; a number past the named ones reads UNKNOWN.
 */
public enum SubPanelType
{
    STANDARD, COMMERCIAL, UNKNOWN;

    public static SubPanelType getFromValue(int value)
    {
        SubPanelType[] all = values();
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public String getJsonString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
