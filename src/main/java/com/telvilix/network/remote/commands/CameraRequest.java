package com.telvilix.network.remote.commands;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Camera calls to the cloud service, made for the signed-in user through AlulaRequest's
 * transport. Each setting call returns whether the service accepted it.
 */
public class CameraRequest
{
    private static boolean set(String deviceId, String setting, Object value)
    {
        return AlulaRequest.callForResult("camera.set", AlulaRequest.params("deviceId", deviceId, "setting", setting, "value", value)) != null;
    }

    /**
     * Registers the camera of a QR string ("<brand> <serial> <code>") to the user and returns the
     * service's reply body, or null when the service cannot be reached.
     */
    public static String register(String qrString)
    {
        return AlulaRequest.call("camera.register", AlulaRequest.params("qrCode", qrString));
    }

    /**
     * Returns the camera's details (model, firmwareVersion), or null.
     */
    public static JSONObject getDetails(String deviceId)
    {
        return AlulaRequest.callForResult("camera.details", AlulaRequest.params("deviceId", deviceId));
    }

    public static boolean adjustDoorbellChime(String deviceId, int chimeMode, int duration)
    {
        return set(deviceId, "chime", AlulaRequest.params("mode", chimeMode, "duration", duration));
    }

    public static boolean adjustNotifSound(String deviceId, int soundMode)
    {
        return set(deviceId, "alarmSoundMode", soundMode);
    }

    /**
     * Returns the state of the camera's firmware update: {status (0 while updating), progress},
     * or null.
     */
    public static JSONObject checkUpdateProgress(String deviceId)
    {
        return AlulaRequest.callForResult("camera.updateProgress", AlulaRequest.params("deviceId", deviceId));
    }

    public static boolean enableMotionDetection(String deviceId, boolean enable)
    {
        return set(deviceId, "detectEnabled", enable);
    }

    public static boolean enablePrivacyMode(String deviceId, boolean enable)
    {
        return set(deviceId, "privacy", enable);
    }

    public static boolean enableStatusLight(String deviceId, boolean enable)
    {
        return set(deviceId, "statusLight", enable);
    }

    public static boolean reboot(String deviceId)
    {
        return AlulaRequest.callForResult("camera.reboot", AlulaRequest.params("deviceId", deviceId)) != null;
    }

    /**
     * Removes the camera from the user's account.
     */
    public static boolean unregister(String deviceId)
    {
        return AlulaRequest.callForResult("camera.unregister", AlulaRequest.params("deviceId", deviceId)) != null;
    }

    /**
     * Starts installing the firmware update that waits for the camera.
     */
    public static boolean updateFirmware(String deviceId)
    {
        return AlulaRequest.callForResult("camera.updateFirmware", AlulaRequest.params("deviceId", deviceId)) != null;
    }

    public static boolean adjustMotionSensitivity(String deviceId, int sensitivity)
    {
        return set(deviceId, "detectSensitivity", sensitivity);
    }

    public static boolean adjustPirRange(String deviceId, int range)
    {
        return set(deviceId, "pirRange", range);
    }

    public static boolean adjustRadialMotionDetectionArea(String deviceId, JSONArray area)
    {
        return set(deviceId, "detectArea", area);
    }

    public static boolean enableIRLight(String deviceId, boolean enable)
    {
        return set(deviceId, "irLight", enable);
    }

    public static boolean enableMicrophone(String deviceId, boolean enable)
    {
        return set(deviceId, "microphone", enable);
    }

    public static boolean enablePersonDetection(String deviceId, boolean enable)
    {
        return set(deviceId, "personDetect", enable);
    }

    public static boolean setTimeFormat(String deviceId, int format)
    {
        return set(deviceId, "timeFormat", format);
    }

    public static boolean setTimezone(String deviceId, String timezoneId)
    {
        return set(deviceId, "timezone", timezoneId);
    }
}
