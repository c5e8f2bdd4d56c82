package com.telvilix.network.remote.commands;

import androidx.preference.PreferenceManager;

import com.telvilix.App;
import com.telvilix.enums.helix.PushNoticeType;
import com.telvilix.users.AccountUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Account calls to the cloud service, made for the signed-in user. Each call posts
 * {"method", "params"} to the service's base URL, the "service_url" setting, and the service
 * answers {"result": ...} when it accepts the call or {"error": {"data": {"code": ...}}}.
 */
public class AlulaRequest
{
    /**
     * Returns the reply body, or null when the service cannot be reached.
     */
    static String call(String method, JSONObject params)
    {
        HttpURLConnection connection = null;
        try
        {
            String baseUrl = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("service_url", null);
            AccountUser self = AccountUser.getSelf();
            connection = (HttpURLConnection) new URL(baseUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (self != null)
                connection.setRequestProperty("X-User-Id", self.getApiUserId());

            byte[] body = new JSONObject().put("method", method).put("params", params).toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body);
            }

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream())
            {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; )
                    reply.write(buffer, 0, read);
            }
            return reply.toString("UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Returns the call's result, or null when the service refused it or could not be reached.
     */
    static JSONObject callForResult(String method, JSONObject params)
    {
        String reply = call(method, params);
        try
        {
            return reply == null ? null : new JSONObject(reply).optJSONObject("result");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    static JSONObject params(Object... pairs)
    {
        JSONObject params = new JSONObject();
        try
        {
            for (int i = 0; i < pairs.length; i += 2)
                params.put((String) pairs[i], pairs[i + 1]);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
        return params;
    }

    /**
     * Subscribes the user to the device's notifications of that type.
     */
    public static boolean createNotification(String deviceId, int deviceTypeId, String event, PushNoticeType type)
    {
        return callForResult("notification.create", params("deviceId", deviceId, "deviceTypeId", deviceTypeId,
                "event", event, "endpoint", type.getEndpoint())) != null;
    }

    /**
     * Turns the user's notification subscription on or off.
     */
    public static boolean enableNotification(String notificationId, boolean enable, PushNoticeType type)
    {
        return callForResult("notification.enable", params("id", notificationId, "enable", enable, "endpoint", type.getEndpoint())) != null;
    }

    /**
     * Returns the reply of the device's user links, or null when they could not be fetched.
     */
    public static JSONObject getDeviceUsers(String deviceId)
    {
        return callForResult("device.users", params("deviceId", deviceId));
    }

    /**
     * Returns the reply of the user's notification subscriptions.
     */
    public static JSONObject getNotifications()
    {
        return callForResult("notification.list", new JSONObject());
    }

    public static boolean renameDevice(String deviceId, String name)
    {
        return callForResult("device.rename", params("deviceId", deviceId, "name", name)) != null;
    }

    public static boolean updateDeviceTimezone(String deviceId, String timezoneId)
    {
        return callForResult("device.timezone", params("deviceId", deviceId, "timezone", timezoneId)) != null;
    }
}
