package com.telvilix.util;

/**
 * Rules on the hardware ids and firmware versions the camera service reports. A hardware id is a
 * model family such as "C6" or "DB1", with "-AL" at the end for the partner's own build; its
 * custom firmware versions end the same way.
 */
public final class CameraUtils {
    private static final String PARTNER_SUFFIX = "-AL";

    private CameraUtils() {
    }

    public static boolean isDoorbell(String hardwareId) {
        return hardwareId != null && hardwareId.startsWith("DB");
    }

    /**
     * The second doorbell generation, which detects people.
     */
    public static boolean isNewDoorbell(String hardwareId) {
        return hardwareId != null && hardwareId.startsWith("DB2");
    }

    public static boolean isAlulaCam(String hardwareId) {
        return hardwareId != null && hardwareId.endsWith(PARTNER_SUFFIX);
    }

    public static boolean hasCustomFirmware(String firmware) {
        return firmware != null && firmware.endsWith(PARTNER_SUFFIX);
    }

    /**
     * Doorbells and the C6 family let the user draw a motion detection area.
     */
    public static boolean supportsDetectionArea(String hardwareId) {
        return isDoorbell(hardwareId) || (hardwareId != null && hardwareId.startsWith("C6"));
    }
}
