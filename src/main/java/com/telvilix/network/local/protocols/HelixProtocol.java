package com.telvilix.network.local.protocols;

/**
 * Reads the panel's unsigned frame fields, which Java holds in signed types, as their unsigned
 * values in the next wider type.
 */
public class HelixProtocol
{
    public static short ensurePositiveByte(byte value)
    {
        return (short) (value & 0xFF);
    }

    public static int ensurePositiveShort(short value)
    {
        return value & 0xFFFF;
    }

    public static long ensurePositiveInt(int value)
    {
        return value & 0xFFFFFFFFL;
    }
}
