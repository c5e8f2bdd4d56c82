/*
 * Checks SetupCameraActivity's add flow under Robolectric. A QR string in the qr_string extra
 * starts provisioning against the CloudService from CameraHost.start. The tests read the outcome
 * from the snackbar, the intents the activity starts, the provider rows, notification channels,
 * and the service's camera and subscription records. start is package-private and is also used by
 * CameraSettingsActivityTest to add cameras. One test points service_url at a local HttpServer to
 * map reply codes to outcomes, and to check that leaving during a request cancels it.
 */
package com.telvilix.activities;

import static com.telvilix.CameraHost.snackbar;
import static com.telvilix.CameraHost.snackbarAction;
import static com.telvilix.CameraHost.tapSnackbar;
import static com.telvilix.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.telvilix.App;
import com.telvilix.CameraHost;
import com.telvilix.R;
import com.telvilix.content.CamerasTable;
import com.telvilix.content.DevicesTable;
import com.telvilix.fragments.cameras.ezviz.NameCameraStep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import cloud.CloudService;

@RunWith(RobolectricTestRunner.class)
public class SetupCameraActivityTest {
    private CloudService mService;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mService = CameraHost.start();
        mResolver = App.getContext().getContentResolver();
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    /**
     * setup() takes the activity through create, start and resume right away, so provisioning has
     * started when this returns.
     */
    static SetupCameraActivity start(String qrString) {
        Intent intent = new Intent(App.getContext(), SetupCameraActivity.class).putExtra("qr_string", qrString);
        return Robolectric.buildActivity(SetupCameraActivity.class, intent).setup().get();
    }

    private String camera(String deviceId, String column) {
        // Returns null when the device has no camera row.
        try (Cursor c = mResolver.query(Uri.withAppendedPath(CamerasTable.CONTENT_URI, deviceId), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    private int count(Uri uri) {
        // Counts every row at the URI, with no selection.
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void knownCameraIsAddedAndNextNamesIt() throws Exception {
        SetupCameraActivity activity = start("ezviz C6X000001 CODE01");
        CloudService.Camera camera = mService.camera("C6X000001");
        // Tapping the success snackbar moves the activity to the naming step checked below.
        tapSnackbar(activity, "Camera added.");
        String deviceId = camera.deviceId;
        assertEquals(CameraHost.USER, camera.owner);

        Fragment next = activity.getSupportFragmentManager().findFragmentById(R.id.content_detail);
        assertTrue(next instanceof NameCameraStep);
        // The naming step gets the same deviceId that the service assigned to the camera.
        assertEquals(deviceId, ReflectionHelpers.getField(next, "mDeviceId"));

        try (Cursor c = mResolver.query(Uri.withAppendedPath(DevicesTable.CONTENT_URI, deviceId), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The devices row takes the serial as the device's first name.
            assertEquals("C6X000001", c.getString(c.getColumnIndexOrThrow("name")));
            assertEquals(4096, c.getInt(c.getColumnIndexOrThrow("program_id")));
        }
        assertEquals("C6X000001", camera(deviceId, "serial_number"));
        assertEquals("CODE01", camera(deviceId, "key_code"));
        assertEquals("C6", camera(deviceId, "hardware_id"));
        // The row is given a detection sensitivity of 3, and the service receives the same value
        // as detectSensitivity.
        assertEquals("3", camera(deviceId, "detect_sensitivity"));
        // The analytics event names the camera but not its verification code.
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.contains("qrCode=ezviz C6X000001") && !event.contains("CODE01"));

        // The JVM's default zone is read here and is expected as both timezone and deviceTimezone.
        String zone = TimeZone.getDefault().getID();
        // The settings, the name and the motion subscription reach the service in the background
        // after the snackbar, so they are waited for.
        waitFor(() -> camera.settings.size() == 6 && camera.name != null && mService.subscriptions.size() == 1);
        assertEquals(zone, camera.settings.get("timezone"));
        assertEquals(zone, camera.settings.get("deviceTimezone"));
        assertEquals(1, camera.settings.get("timeFormat"));
        assertEquals(true, camera.settings.get("microphone"));
        assertEquals(true, camera.settings.get("irLight"));
        assertEquals(3, camera.settings.get("detectSensitivity"));
        assertEquals("C6X000001", camera.name);
        assertEquals("camera.motion", mService.subscriptions.get(0).eventType);

        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one channel exists, and it sits in the "video" group with an id made from the
        // deviceId.
        assertEquals(1, manager.getNotificationChannels().size());
        assertEquals("video", manager.getNotificationChannel("video:" + deviceId).getGroup());

        // Device users, both workers' results and the discovered camera land in the store.
        waitFor(() -> count(Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/device_users")) == 1
                && "CS-C6N".equals(camera(deviceId, "model")) && "V5.3.0".equals(camera(deviceId, "firmware_version")));
        // The discovered camera is one row in the ip_devices table.
        waitFor(() -> count(Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/ip_devices")) == 1);
        // Advances the main looper by four seconds of virtual time so work posted there with a
        // delay runs. Only after that is the notifications row waited for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        waitFor(() -> count(Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/notifications")) == 1);
    }

    @Test
    public void malformedCodeOffersManualEntry() throws Exception {
        // Two tokens are rejected as a camera code, but the serial is carried into the manual
        // entry dialog.
        SetupCameraActivity activity = start("ezviz C6X000001");
        tapSnackbar(activity, "This QR code is not a camera's code.");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText serial = dialog.findViewById(R.id.serial_number);
        EditText code = dialog.findViewById(R.id.verification_code);
        Button add = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("C6X000001", serial.getText().toString());
        assertEquals("", code.getText().toString());
        // Add is enabled only while both fields are non-empty. The following steps check each
        // field on its own.
        assertFalse(add.isEnabled());
        code.setText("CODE01");
        assertTrue(add.isEnabled());
        serial.setText("");
        assertFalse(add.isEnabled());
        serial.setText("C6X000001");
        add.performClick();
        waitFor(() -> "Camera added.".equals(snackbar(activity)));
        assertEquals(CameraHost.USER, mService.camera("C6X000001").owner);

        // A corrected serial is the one stored.
        SetupCameraActivity again = start("ezviz DB1X0000I CODE02 x");
        tapSnackbar(again, "This QR code is not a camera's code.");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.serial_number)).setText("DB1X00001");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CloudService.Camera camera = mService.camera("DB1X00001");
        waitFor(() -> "Camera added.".equals(snackbar(again)) && "DB1X00001".equals(camera.name));
        assertEquals("DB1X00001", camera(camera.deviceId, "serial_number"));
    }

    @Test
    public void cameraOfAnotherUserLeadsToTheDealer() throws Exception {
        // The service lists this serial under another user, so the snackbar tap opens the dealer
        // screen and finishes setup.
        SetupCameraActivity activity = start("ezviz C6X000002 CODE05");
        tapSnackbar(activity, "This camera is registered to another account.");
        assertEquals(DealerInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRegistrationRetriesTwiceThenStartsOver() throws Exception {
        SetupCameraActivity activity = start("ezviz C6X000001 WRONG");
        // Each tap on the failure snackbar retries the add.
        tapSnackbar(activity, "Adding the camera failed.");
        tapSnackbar(activity, "Adding the camera failed.");
        // After two retries the action becomes "Start over".
        waitFor(() -> "Start over".equals(snackbarAction(activity)));
        tapSnackbar(activity, "Adding the camera failed.");
        // Start over restarts setup with the same QR string and finishes this activity. The
        // service's camera stays without an owner.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupCameraActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("ezviz C6X000001 WRONG", restart.getStringExtra("qr_string"));
        assertTrue(activity.isFinishing());
        assertEquals(null, mService.camera("C6X000001").owner);
    }

    @Test
    public void withoutNetworkRetryChecksAgain() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // The network is removed before the activity starts, so the first check fails. Each tap
        // checks again.
        shadowOf(manager).setActiveNetworkInfo(null);
        SetupCameraActivity activity = start("ezviz C6X000001 CODE01");
        tapSnackbar(activity, "Not connected. Check your network.");
        waitFor(() -> "Not connected. Check your network.".equals(snackbar(activity)));
        shadowOf(manager).setActiveNetworkInfo(network);
        // Once the network is back, the next tap goes on to a successful add.
        tapSnackbar(activity, "Not connected. Check your network.");
        waitFor(() -> "Camera added.".equals(snackbar(activity)));
    }

    @Test
    public void eachDoorbellKindGetsItsOwnMotionSetting() throws Exception {
        // Each row holds: the QR tail, the camera row column and its expected value, then the
        // service setting key and its expected value after String.valueOf.
        String[][] doorbells = {
                {"DB2X00001 CODE03", "person_detect", "0", "personDetect", "false"},
                {"DB1X00002 CODE04", "pir_range", "2", "pirRange", "2"},
                {"DB1X00001 CODE02", "detect_area", "[0, 15, 15]", "detectArea", "[[0,0,0,0],[1,1,1,1],[1,1,1,1]]"},
        };
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] doorbell : doorbells) {
            SetupCameraActivity activity = start("ezviz " + doorbell[0]);
            waitFor(() -> "Camera added.".equals(snackbar(activity)));
            CloudService.Camera camera = mService.camera(doorbell[0].split(" ")[0]);
            assertEquals(doorbell[2], camera(camera.deviceId, doorbell[1]));
            waitFor(() -> camera.settings.containsKey(doorbell[3]));
            assertEquals(doorbell[4], String.valueOf(camera.settings.get(doorbell[3])));
            // Every doorbell gets a doorbell channel at maximum importance, as well as its video
            // channel.
            assertEquals(NotificationManager.IMPORTANCE_MAX, manager.getNotificationChannel("doorbell:" + camera.deviceId).getImportance());
            assertNotNull(manager.getNotificationChannel("video:" + camera.deviceId));
        }
        // Each of the three doorbells ends up with one camera.doorbell subscription.
        waitFor(() -> mService.subscriptions.stream().filter(s -> s.eventType.equals("camera.doorbell")).count() == 3);
    }

    @Test
    public void replyCodesChooseTheOutcome() throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A null reply is held back until the test sets one.
            while (reply.get() == null) {
                // The handler thread checks for a reply every millisecond. A null reply keeps the
                // request open, which the cancellation check below relies on.
                LockSupport.parkNanos(1_000_000);
            }
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            // The header declares the exact byte length of the UTF-8 body before the body is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit writes the preference synchronously, so the first activity started below already
        // uses this server.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putString("service_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        // code, snackbar, whether the failure image shows
        Object[][] outcomes = {
                {"20007", "Camera added.", false},
                {"20021", "Adding the camera failed.", true},
                {"20030", "Adding the camera failed.", true},
                {"20022", "This camera is registered to another account.", true},
                {"20001", "Adding the camera failed.", false},
                {null, "Adding the camera failed.", true},
        };
        try {
            for (Object[] outcome : outcomes) {
                // A null code sends an error object with no data, and the table expects a failure
                // with the failure image.
                reply.set(outcome[0] == null ? "{\"error\": {}}" : "{\"error\": {\"data\": {\"code\": " + outcome[0] + "}}}");
                SetupCameraActivity activity = start("ezviz C6X000001 CODE01");
                // The snackbar alone is not enough. The step fragment's mProvisionTask must also
                // be cleared, so the image is read after the task has ended.
                waitFor(() -> outcome[1].equals(snackbar(activity)) && !activity.getSupportFragmentManager().getFragments().isEmpty()
                        && ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "mProvisionTask") == null);
                ImageView image = activity.findViewById(R.id.provisioning);
                boolean failureImage = shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.failure_provision;
                // The message is the code as text, so a failing row is named in the assertion.
                assertEquals(String.valueOf(outcome[0]), outcome[2], failureImage);
            }

            // Leaving while the reply is awaited cancels the task, and its late result touches no view.
            reply.set(null);
            Intent intent = new Intent(App.getContext(), SetupCameraActivity.class).putExtra("qr_string", "ezviz C6X000001 CODE01");
            // Here the reply is null, so the request hangs in the handler while the activity is
            // resumed.
            ActivityController<SetupCameraActivity> controller = Robolectric.buildActivity(SetupCameraActivity.class, intent).setup();
            Fragment step = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_detail);
            controller.pause().stop().destroy();
            // Leaving clears the step's task reference before any reply has come in.
            assertNull(ReflectionHelpers.getField(step, "mProvisionTask"));
            // Releasing a reply now lets the request that was held back finish after the activity
            // is gone.
            reply.set("{\"error\": {\"data\": {\"code\": 20002}}}");
            ThreadPoolExecutor executor = ReflectionHelpers.getField(step, "mTaskExecutor");
            // A true result means the step's executor has shut down and its running task has ended
            // within ten seconds.
            assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
            // Idles the main looper for one second so anything the late result posted runs against
            // the destroyed activity while the test still runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        finally {
            // compareAndSet releases a handler that is still waiting only if no reply was set, so
            // stop(0) does not leave that handler looping.
            reply.compareAndSet(null, "{}");
            server.stop(0);
        }
    }
}
