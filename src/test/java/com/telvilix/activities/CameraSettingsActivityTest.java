/*
 * Drives CameraSettingsActivity under Robolectric against the CloudService started in setUp. Each
 * change is checked where it lands: in the service's camera record and in the camera row that the
 * content resolver returns. Each test first adds a camera through SetupCameraActivity with add.
 * Then open builds the settings activity from the deviceId and serial extras, and waitForLoad
 * blocks until the fragment in content_detail is resumed and has read its hardware id. A
 * sub-screen replaces that fragment and is recognised by its tag, and going back needs another
 * waitForLoad. tearDown stops the service and empties the static live-image map.
 */
package com.telvilix.activities;

import static com.telvilix.CameraHost.snackbar;
import static com.telvilix.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.telvilix.App;
import com.telvilix.CameraHost;
import com.telvilix.R;
import com.telvilix.adapters.viewholders.CameraViewHolder;
import com.telvilix.content.CamerasTable;
import com.telvilix.content.DevicesTable;
import com.telvilix.fragments.cameras.ezviz.EzVizSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Objects;

import cloud.CloudService;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActivityTest {
    /**
     * A new service is made for each test in setUp and stopped in tearDown.
     */
    private CloudService mService;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        // CameraHost.start runs before the resolver is taken, so every query below reads the app
        // state that start prepared.
        mService = CameraHost.start();
        mResolver = App.getContext().getContentResolver();
    }

    @After
    public void tearDown() {
        mService.stop();
        // sLiveImages is static, so the bitmaps that removeWifiAndAreaLeadElsewhere puts in would
        // otherwise stay for later tests in the same host.
        CameraViewHolder.sLiveImages.clear();
    }

    /** Adds the camera as the app does, its details fetched. */
    private CloudService.Camera add(String serial, String code) throws Exception {
        // Goes through the same QR path as SetupCameraActivityTest. With a code the service
        // rejects, such as "WRONG" there, "Camera added." never appears and this wait does not
        // end.
        SetupCameraActivity setup = SetupCameraActivityTest.start("ezviz " + serial + " " + code);
        waitFor(() -> "Camera added.".equals(snackbar(setup)));
        CloudService.Camera camera = mService.camera(serial);
        // The snackbar comes before the background fetch ends. Waiting for the model in the row
        // and for at least six service settings (the count setup writes, per
        // SetupCameraActivityTest) keeps later checks from racing that fetch.
        waitFor(() -> camera.model.equals(camera(camera, "model")) && camera.settings.size() >= 6);
        return camera;
    }

    private String camera(CloudService.Camera camera, String column) {
        // The row is addressed by appending the deviceId to the cameras content URI.
        return read(Uri.withAppendedPath(CamerasTable.CONTENT_URI, camera.deviceId), column);
    }

    private String read(Uri uri, String column) {
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            // Returns null when there is no row, and the removal checks rely on that.
            // getColumnIndexOrThrow makes a misspelled column fail at once instead of reading a
            // wrong one.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    private void setCamera(CloudService.Camera camera, Object... values) {
        // values are given as name-value pairs, e.g. ("online", 0), and CameraHost.values turns
        // them into the update. Writing the row directly, without the UI, lets the tests see how
        // an open screen reacts to a reload.
        mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, camera.deviceId), CameraHost.values(values), null, null);
    }

    private CameraSettingsActivity open(CloudService.Camera camera) throws Exception {
        Intent intent = new Intent(App.getContext(), CameraSettingsActivity.class)
                .putExtra("EXTRA_DEVICE_ID", camera.deviceId).putExtra("serial", camera.serial);
        CameraSettingsActivity activity = Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
        // Callers get the activity back only after its fragment has loaded, so pref can look up
        // keys right away.
        waitForLoad(activity);
        return activity;
    }

    private static EzVizSettingsFragment screen(CameraSettingsActivity activity) {
        return (EzVizSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_detail);
    }

    private static void waitForLoad(CameraSettingsActivity activity) throws InterruptedException {
        // Just after a fragment transaction the fragment can be null or not yet resumed. A
        // non-null mHardwareIdValue is taken as the sign that it has read its camera row.
        waitFor(() -> screen(activity) != null && screen(activity).isResumed()
                && ReflectionHelpers.getField(screen(activity), "mHardwareIdValue") != null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Preference> T pref(CameraSettingsActivity activity, String key) {
        // With the key as the message, requireNonNull makes a missing preference fail with that
        // key named. The unchecked cast to T only fails where the caller uses the result as the
        // wrong type.
        return (T) Objects.requireNonNull(screen(activity).findPreference(key), key);
    }

    /** Opens a sub-screen the way a tap does. */
    private static void openSub(CameraSettingsActivity activity, String key) throws InterruptedException {
        // performClick runs the preference's own click handling, and that handling swaps in the
        // sub-screen fragment.
        pref(activity, key).performClick();
        // The new fragment's tag equals the key, which tells the sub-screen apart from the main
        // screen that is still there for a moment.
        waitFor(() -> screen(activity) != null && key.equals(screen(activity).getTag()));
        waitForLoad(activity);
        // The subtitle must equal the entry's trimmed title. pref here already reads from the
        // sub-screen, which holds a preference with the same key.
        assertEquals(pref(activity, key).getTitle().toString().trim(), activity.getSupportActionBar().getSubtitle().toString());
    }

    /** Makes a change as the preference's own widget does. */
    private static boolean change(CameraSettingsActivity activity, String key, Object value) {
        // callChangeListener runs only the listener and does not set the value itself. It returns
        // the listener's verdict, so false means a refused change, as in the privacy and offline
        // cases.
        return pref(activity, key).callChangeListener(value);
    }

    private static boolean hasDot(Preference preference) {
        CharSequence title = preference.getTitle();
        // The dot is counted as exactly one ImageSpan in the title. A plain String title, a title
        // with no span, or one with two spans all read as no dot.
        return title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length == 1;
    }

    @Test
    public void screenShowsTheStoredState() throws Exception {
        CloudService.Camera camera = add("C6X000001", "CODE01");
        // These three values are what the dots asserted below on time_settings, storage_settings
        // and camera_info are checked against.
        setCamera(camera, "timezone_id", "", "sdcard_status", 4, "update_available", 1);
        CameraSettingsActivity activity = open(camera);
        assertEquals("C6X000001", activity.getSupportActionBar().getTitle());
        assertEquals("Settings", activity.getSupportActionBar().getSubtitle());
        // Each camera that add creates starts with its microphone and IR light on, as
        // SetupCameraActivityTest also checks in the service.
        assertTrue(((TwoStatePreference) pref(activity, "camera_microphone")).isChecked());
        assertTrue(((TwoStatePreference) pref(activity, "ir_light")).isChecked());
        assertEquals("Silent", pref(activity, "notification_sound").getSummary());
        assertTrue(pref(activity, "camera_privacy").isVisible());
        assertFalse(pref(activity, "chime_mode_settings").isVisible());
        assertFalse(pref(activity, "reboot").isVisible());
        assertTrue(hasDot(pref(activity, "time_settings")));
        assertTrue(hasDot(pref(activity, "storage_settings")));
        assertTrue(hasDot(pref(activity, "camera_info")));
        // A reload takes a dot away as well as it puts one on.
        CameraSettingsActivity first = activity;
        setCamera(camera, "update_available", 0);
        // Only the row changes here and the screen stays open, so this checks that a reload takes
        // off a dot that was there before.
        waitFor(() -> !hasDot(pref(first, "camera_info")));
        openSub(activity, "time_settings");
        assertTrue(hasDot(pref(activity, "timezone")));
        assertTrue(change(activity, "timezone", "Asia/Tokyo"));
        // The timezone dot clears on the sub-screen once the chosen zone is stored, with no
        // reopening.
        waitFor(() -> !hasDot(pref(first, "timezone")));
        activity.onBackPressed();
        waitForLoad(activity);
        // After going back and reloading, the main screen's time_settings dot is gone too, because
        // the timezone is no longer empty.
        assertFalse(hasDot(pref(activity, "time_settings")));

        // A doorbell gives another layout: no privacy switch, a chime entry with its summary, and
        // a reboot entry.
        CloudService.Camera doorbell = add("DB1X00002", "CODE04");
        activity = open(doorbell);
        assertFalse(pref(activity, "camera_privacy").isVisible());
        assertEquals("No chime", pref(activity, "chime_mode_settings").getSummary());
        assertTrue(pref(activity, "reboot").isVisible());
        assertFalse(hasDot(pref(activity, "time_settings")));
        CameraSettingsActivity second = activity;
        setCamera(doorbell, "update_available", 1);
        // The reverse of the first camera's case: setting update_available to 1 in the row puts
        // the camera_info dot on the open screen.
        waitFor(() -> hasDot(pref(second, "camera_info")));
        openSub(activity, "motion_detection_settings");
        assertTrue(pref(activity, "pir_range").isVisible());
        assertEquals("Medium", pref(activity, "pir_range").getSummary());
        // For this doorbell the motion sub-screen shows the PIR range and hides person detection.
        // In SetupCameraActivityTest the DB2X doorbell gets person_detect instead.
        assertFalse(pref(activity, "person_detect").isVisible());
    }

    @Test
    public void renameAndSwitchesReachTheServiceAndTheRow() throws Exception {
        CloudService.Camera camera = add("C6X000001", "CODE01");
        CameraSettingsActivity activity = open(camera);
        // The rename goes through the listener. The action bar title, both of the service's name
        // fields, the row, and the name of the video notification channel all become "Porch".
        assertTrue(change(activity, "camera_name", "Porch"));
        waitFor(() -> "Porch".equals(activity.getSupportActionBar().getTitle()));
        assertEquals("Porch", camera.name);
        assertEquals("Porch", camera.cameraName);
        assertEquals("Porch", camera(camera, "name"));
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Porch", manager.getNotificationChannel("video:" + camera.deviceId).getName());

        // Each row holds three keys: the preference, the service setting and the row column. For
        // example, camera_privacy is "privacy" in the service and "sleep_mode" in the row.
        String[][] switches = {
                {"camera_microphone", "microphone", "microphone"},
                {"ir_light", "irLight", "ir_light"},
                {"status_light", "statusLight", "status_light"},
                {"camera_privacy", "privacy", "sleep_mode"},
        };
        for (String[] s : switches) {
            TwoStatePreference preference = pref(activity, s[0]);
            // value is read before the tap flips the switch, so it is the state the tap should
            // produce.
            boolean value = !preference.isChecked();
            preference.performClick();
            // String.valueOf on both sides lets an absent setting (null) compare as "null" instead
            // of throwing. The row stores the boolean as "1" or "0".
            waitFor(() -> String.valueOf(value).equals(String.valueOf(camera.settings.get(s[1])))
                    && (value ? "1" : "0").equals(camera(camera, s[2])));
            // The loop waits for the fragment to be loaded again before the next switch is read
            // and tapped.
            waitForLoad(activity);
        }
        openSub(activity, "motion_detection_settings");
        // Privacy mode is on now, so motion settings are refused until it is off again.
        assertFalse(change(activity, "motion_detect", false));
        // The refusal is known at once from the false verdict, and the snackbar with the reason
        // follows.
        waitFor(() -> "Turn privacy mode off first.".equals(snackbar(activity)));
        activity.onBackPressed();
        // After going back, the wait until privacy reads checked makes sure the next tap turns
        // privacy off and not on.
        waitFor(() -> ((TwoStatePreference) pref(activity, "camera_privacy")).isChecked());
        pref(activity, "camera_privacy").performClick();
        waitFor(() -> "0".equals(camera(camera, "sleep_mode")));
        openSub(activity, "motion_detection_settings");
        pref(activity, "motion_detect").performClick();
        // With privacy off, the same motion change is accepted. It reaches the service as
        // detectEnabled false and the row as detect_enabled "0".
        waitFor(() -> Boolean.FALSE.equals(camera.settings.get("detectEnabled")) && "0".equals(camera(camera, "detect_enabled")));
    }

    @Test
    public void listsChimeAndTimeAreStoredOnceAccepted() throws Exception {
        CloudService.Camera camera = add("DB1X00002", "CODE04");
        CameraSettingsActivity activity = open(camera);
        // The list value is the string "1". It is stored as "1" in alarm_sound_mode and reaches
        // the service as the Integer 1.
        assertTrue(change(activity, "notification_sound", "1"));
        waitFor(() -> "1".equals(camera(camera, "alarm_sound_mode")) && Integer.valueOf(1).equals(camera.settings.get("alarmSoundMode")));

        openSub(activity, "chime_mode_settings");
        TwoStatePreference mechanical = pref(activity, "chime_mechanical");
        TwoStatePreference none = pref(activity, "chime_none");
        assertTrue(none.isChecked());
        mechanical.performClick();
        // The chime modes work as one choice. Checking mechanical unchecks none right away, before
        // any reply from the service.
        assertFalse(none.isChecked());
        // Mechanical reaches the service as mode 1 with duration 5 and is stored as chime_mode
        // "1".
        waitFor(() -> "1".equals(camera(camera, "chime_mode")) && "{\"mode\":1,\"duration\":5}".equals(String.valueOf(camera.settings.get("chime"))));
        // The chosen mode tapped again stays chosen.
        mechanical.performClick();
        assertTrue(mechanical.isChecked());
        // Setting the electronic duration to 8 also selects the electronic mode: chime_mode "2"
        // and chime_duration "8".
        assertTrue(change(activity, "chime_electronic_duration", 8));
        waitFor(() -> "2".equals(camera(camera, "chime_mode")) && "8".equals(camera(camera, "chime_duration")));
        activity.onBackPressed();
        // The main screen's summary joins the mode and the duration, here "Electronic, 8 seconds".
        waitFor(() -> "Electronic, 8 seconds".equals(String.valueOf(pref(activity, "chime_mode_settings").getSummary())));

        openSub(activity, "motion_detection_settings");
        assertTrue(change(activity, "motion_detection_sensitivity", 5));
        assertTrue(change(activity, "pir_range", "1"));
        pref(activity, "person_detect").performClick();
        // Three changes are made in a row without waiting in between, and all of them must land,
        // with person detection on in both places.
        waitFor(() -> "5".equals(camera(camera, "detect_sensitivity")) && "1".equals(camera(camera, "pir_range"))
                && "1".equals(camera(camera, "person_detect")) && Boolean.TRUE.equals(camera.settings.get("personDetect")));
        // The pir_range value "1" reaches the service as the Integer 1.
        assertEquals(1, camera.settings.get("pirRange"));
        activity.onBackPressed();
        waitForLoad(activity);

        openSub(activity, "time_settings");
        assertTrue(change(activity, "timezone", "Asia/Tokyo"));
        // One timezone change is written to two rows: timezone_id in the camera row and timezone
        // in the devices row.
        waitFor(() -> "Asia/Tokyo".equals(camera(camera, "timezone_id"))
                && "Asia/Tokyo".equals(read(Uri.withAppendedPath(DevicesTable.CONTENT_URI, camera.deviceId), "timezone")));
        assertEquals("Asia/Tokyo", camera.settings.get("deviceTimezone"));
        assertTrue(change(activity, "time_format", "0"));
        // A time_format of "0" is stored as "0" and shown as "12-hour".
        waitFor(() -> "0".equals(camera(camera, "time_format")) && "12-hour".equals(String.valueOf(pref(activity, "time_format").getSummary())));
        activity.onBackPressed();
        waitForLoad(activity);

        openSub(activity, "camera_info");
        int settings = camera.settings.size();
        assertTrue(change(activity, "auto_update", true));
        // The row holds the value right after the change, with no wait. An unchanged service
        // settings count shows that this switch is not sent to the service.
        assertEquals("1", camera(camera, "auto_update"));
        assertEquals(settings, camera.settings.size());
    }

    private int notifications(String selection) {
        // Counts the rows of the provider's notifications table. A null selection counts them all.
        try (Cursor c = mResolver.query(Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/notifications"), null, selection, null, null)) {
            return c.getCount();
        }
    }

    private long subscriptions(String eventType, boolean enabled) {
        // Counts the service's subscriptions with the given event type and push flag.
        return mService.subscriptions.stream().filter(s -> s.eventType.equals(eventType) && s.pushEnabled == enabled).count();
    }

    @Test
    public void pushSwitchesCreateOrToggleSubscriptions() throws Exception {
        CloudService.Camera camera = add("DB1X00001", "CODE02");
        // Adding this doorbell gives two subscription rows. Deleting the doorbell one leaves only
        // motion, so the doorbell switch starts off.
        waitFor(() -> notifications(null) == 2);
        mResolver.delete(Uri.parse("content://com.ghssecurity.android.SYSTEM_CONTENT/notifications"), "event_type LIKE '%doorbell'", null);
        CameraSettingsActivity activity = open(camera);
        openSub(activity, "push_notification_settings");
        assertTrue(pref(activity, "doorbell_push").isVisible());
        assertTrue(((TwoStatePreference) pref(activity, "motion_push")).isChecked());
        assertFalse(((TwoStatePreference) pref(activity, "doorbell_push")).isChecked());
        pref(activity, "motion_push").performClick();
        pref(activity, "doorbell_push").performClick();
        // The motion tap turns the existing subscription off. The doorbell tap, with no row to
        // toggle, creates a new subscription, which makes two camera.doorbell entries at the
        // service.
        waitFor(() -> subscriptions("camera.motion", false) == 1 && subscriptions("camera.doorbell", true) == 2);
        // The refresh brings both into the store (the second doorbell subscription repeats the
        // first, so the table keeps one), and a reload into the switches.
        waitFor(() -> notifications("push_enabled = 0") == 1 && notifications(null) == 2);
        activity.onBackPressed();
        waitForLoad(activity);
        openSub(activity, "push_notification_settings");
        assertFalse(((TwoStatePreference) pref(activity, "motion_push")).isChecked());
        // The reopened sub-screen reads the switches from the stored rows, so these checks show
        // the refresh reached the store.
        assertTrue(((TwoStatePreference) pref(activity, "doorbell_push")).isChecked());
    }

    private static void settle() throws InterruptedException {
        // Waits 1500 ms of wall-clock time through waitFor instead of a sleep, so the wait polls
        // in the same way as every other wait here.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the dialog click posted before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storageFirmwareAndRebootRunToTheEnd() throws Exception {
        CloudService.Camera camera = add("DB1X00002", "CODE04");
        // The new firmware is set before the screen opens, so the info sub-screen offers the
        // update entry that is waited for below.
        camera.availableFirmware = "V5.4.0-AL";
        CameraSettingsActivity activity = open(camera);
        openSub(activity, "storage_settings");
        // Format can only be tapped once the card status has loaded as "Normal" and the entry is
        // enabled.
        waitFor(() -> "Normal".equals(String.valueOf(pref(activity, "card_status").getSummary())) && pref(activity, "format").isEnabled());
        // The screen reloads the row while its polls run, so the writes of opening settle first.
        settle();
        pref(activity, "format").performClick();
        confirm();
        // The format counts as finished once the service's rate reaches 100, the row's
        // sdcard_status is "0" and the format entry is visible again.
        waitFor(() -> camera.formatRate == 100 && "0".equals(camera(camera, "sdcard_status")) && pref(activity, "format").isVisible());
        activity.onBackPressed();
        waitForLoad(activity);

        openSub(activity, "camera_info");
        waitFor(() -> pref(activity, "firmware_update").isVisible());
        pref(activity, "firmware_update").performClick();
        confirm();
        // The update entry is hidden right after confirming, before the update ends.
        assertFalse(pref(activity, "firmware_update").isVisible());
        waitFor(() -> "V5.4.0-AL".equals(String.valueOf(pref(activity, "firmware_version").getSummary())));
        assertEquals("V5.4.0-AL", camera(camera, "firmware_version"));
        // After the update, the row holds the new firmware version and no longer shows an update
        // as available.
        assertEquals("0", camera(camera, "update_available"));
        activity.onBackPressed();
        waitForLoad(activity);

        pref(activity, "reboot").performClick();
        // Reboot starts with a plain click and no confirm, and the row is marked offline.
        waitFor(() -> "0".equals(camera(camera, "online")));
    }

    @Test
    public void removeWifiAndAreaLeadElsewhere() throws Exception {
        CloudService.Camera camera = add("C6X000001", "CODE01");
        CloudService.Camera doorbell = add("DB1X00001", "CODE02");
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Both cameras get a live image under their serial before the motion-area entries are
        // checked.
        CameraViewHolder.sLiveImages.put(camera.serial, image);
        CameraViewHolder.sLiveImages.put(doorbell.serial, image);
        // Each pair gives a camera and the area activity it should open: radial for the doorbell,
        // rectangular for the camera.
        for (Object[] area : new Object[][]{{doorbell, RadialMotionDetectAreaActivity.class}, {camera, RectangularMotionDetectAreaActivity.class}}) {
            CameraSettingsActivity activity = open((CloudService.Camera) area[0]);
            openSub(activity, "motion_detection_settings");
            assertTrue(pref(activity, "motion_detection_area").isVisible());
            pref(activity, "motion_detection_area").performClick();
            // getNextStartedActivity returns the intent the click started, without running that
            // activity.
            assertEquals(((Class<?>) area[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        CameraSettingsActivity activity = open(camera);
        pref(activity, "wifi_network").performClick();
        Intent wifi = shadowOf(activity).getNextStartedActivity();
        // The wifi entry rebuilds the QR string from type, serial and code, joined by carriage
        // returns rather than spaces.
        assertEquals("ezviz\rC6X000001\rCODE01", wifi.getStringExtra("qr_string"));
        SetupCameraActivity setup = Robolectric.buildActivity(SetupCameraActivity.class, wifi).setup().get();
        // With that intent, the setup activity shows no fragment in content_detail.
        assertNull(setup.getSupportFragmentManager().findFragmentById(R.id.content_detail));

        // The id is kept in a local so the lookups after removal use the id the camera had before.
        String deviceId = camera.deviceId;
        shadowOf(activity).clickMenuItem(R.id.remove_camera);
        confirm();
        waitFor(activity::isFinishing);
        assertNull(camera.owner);
        assertNull(read(Uri.withAppendedPath(DevicesTable.CONTENT_URI, deviceId), "device_id"));
        assertNull(read(Uri.withAppendedPath(CamerasTable.CONTENT_URI, deviceId), "serial_number"));
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removal clears the service's owner, both rows and the video notification channel.
        assertNull(manager.getNotificationChannel("video:" + deviceId));
    }

    @Test
    public void refusedChangesSayWhyAndRollBack() throws Exception {
        CloudService.Camera camera = add("C6X000001", "CODE01");
        CameraSettingsActivity activity = open(camera);
        TwoStatePreference microphone = pref(activity, "camera_microphone");
        camera.online = false;
        microphone.performClick();
        assertFalse(microphone.isChecked());
        // With the service camera offline, the switch flips at once on the tap. It then flips back
        // to checked when the refusal arrives with the snackbar.
        waitFor(() -> "The camera did not change its microphone.".equals(snackbar(activity)) && microphone.isChecked());
        camera.online = true;

        ConnectivityManager connectivity = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        microphone.performClick();
        waitFor(() -> "No network connection.".equals(snackbar(activity)));
        // The saved network info is put back so the later steps have a network again.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        setCamera(camera, "online", 0);
        // The fragment notices the row's online change only through a reload, so its mOnline field
        // is polled.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(screen(activity), "mOnline"));
        // The offline refusal comes from the listener itself, which returns false before anything
        // is sent.
        assertFalse(change(activity, "camera_microphone", true));
        waitFor(() -> "The camera is offline.".equals(snackbar(activity)));
        setCamera(camera, "online", 1);
        waitFor(() -> (Boolean) ReflectionHelpers.getField(screen(activity), "mOnline"));

        // A removal the service refuses says so and leaves the camera.
        camera.owner = "u-other";
        shadowOf(activity).clickMenuItem(R.id.remove_camera);
        confirm();
        waitFor(() -> "The camera could not be removed.".equals(snackbar(activity)));
        // After the refused removal, the row is still there.
        assertEquals("C6X000001", camera(camera, "serial_number"));
        camera.owner = CameraHost.USER;

        App.sDemoMode = true;
        // In demo mode the listener accepts the change, but the checks below show that neither the
        // service nor the row changes.
        assertTrue(change(activity, "camera_microphone", false));
        pref(activity, "storage_settings").performClick();
        waitFor(() -> "Not available in demo mode.".equals(snackbar(activity)));
        // The dialogs left from earlier are cleared, so a null latest dialog after the menu tap
        // means that tap opened none.
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.remove_camera);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Boolean.TRUE, camera.settings.get("microphone"));
        assertEquals("1", camera(camera, "microphone"));
        assertEquals(CameraHost.USER, camera.owner);
    }
}
