package com.telvilix.util;

public class RawDataUtils
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits a byte, in order, with no separators.
     */
    public static String toHexString(byte[] data)
    {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data)
        {
            builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }
}
