/*
 * Runs the app under Robolectric as a walk-through that prints what a user would see, without
 * asserting anything. It starts the host and cloud service through CameraHost.start, then opens
 * SetupCameraActivity with the QR string from the qr system property, or a built-in default. Every
 * printed line goes through show, so each starts with ">> ". Once the snackbar has moved past the
 * provisioning message, it prints the image and the snackbar. Only when the snackbar shows the
 * provision-complete text does it tap it, report the next step's fragment, and open that camera's
 * settings screen.
 */
package com.telvilix;

import static com.telvilix.CameraHost.snackbar;
import static com.telvilix.CameraHost.snackbarAction;
import static com.telvilix.CameraHost.tapSnackbar;
import static com.telvilix.CameraHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.telvilix.activities.CameraSettingsActivity;
import com.telvilix.activities.SetupCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudService;

/**
 * Starts the app in its host for a run, not a test: a signed-in user, the cloud service stand-in,
 * and SetupCameraActivity for the QR string in -Dqr; it prints what the screen shows, and for a camera
 * it added, what its settings screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static void show(String line) {
        System.out.println(">> " + line);
    }

    /** Opens the camera's settings screen, as the camera list does, and prints its entries. */
    private static void showSettings(CloudService.Camera camera) throws InterruptedException {
        Intent intent = new Intent(App.getContext(), CameraSettingsActivity.class)
                .putExtra("EXTRA_DEVICE_ID", camera.deviceId).putExtra("serial", camera.serial);
        CameraSettingsActivity activity = Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
        // The title is polled until it equals the serial, so the preferences printed below belong
        // to the loaded camera and not to an empty first state of the screen.
        waitFor(() -> camera.serial.equals(activity.getSupportActionBar().getTitle()));
        show("screen: " + activity.getSupportActionBar().getTitle() + " / " + activity.getSupportActionBar().getSubtitle());
        PreferenceScreen screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_detail)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            if (preference.isVisible()) {
                // A two-state preference prints "on" or "off" from isChecked. Any other preference
                // prints its summary, and a null summary prints as an empty string rather than
                // "null".
                String state = preference instanceof TwoStatePreference ? (((TwoStatePreference) preference).isChecked() ? "on" : "off")
                        : String.valueOf(preference.getSummary() == null ? "" : preference.getSummary());
                show("  " + preference.getTitle().toString().trim() + ": " + state);
            }
        }
    }

    @Test
    public void run() throws Exception {
        CloudService service = CameraHost.start();
        // The string is split on whitespace further down, so its second token must be a serial the
        // service knows, e.g. "C6X000001" in the default.
        String qrString = System.getProperty("qr", "ezviz C6X000001 CODE01");
        show("service stand-in at " + service.url() + ", adding the camera of \"" + qrString + "\"");
        Intent intent = new Intent(App.getContext(), SetupCameraActivity.class).putExtra("qr_string", qrString);
        SetupCameraActivity activity = Robolectric.buildActivity(SetupCameraActivity.class, intent).setup().get();
        show("screen: " + activity.getSupportActionBar().getTitle());
        // The condition holds once a snackbar exists and no longer shows the provisioning text,
        // which means the add has ended, whether it succeeded or failed.
        waitFor(() -> snackbar(activity) != null && !snackbar(activity).equals(activity.getString(R.string.provisioning_camera)));
        ImageView image = activity.findViewById(R.id.provisioning);
        // getCreatedFromResId gives the resource id the image's drawable was built from, and it is
        // printed as its entry name.
        show("image: " + activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
        String text = snackbar(activity);
        show("snackbar: \"" + text + "\", action [" + snackbarAction(activity) + "]");
        if (text.equals(activity.getString(R.string.provision_complete))) {
            tapSnackbar(activity, text);
            // For "ezviz C6X000001 CODE01", the split gives token 1 = "C6X000001", and the service
            // is asked for that camera.
            CloudService.Camera camera = service.camera(qrString.split("\\s+")[1]);
            show("next step: " + activity.getSupportFragmentManager().findFragmentById(R.id.content_detail).getClass().getSimpleName()
                    + " for device " + camera.deviceId);
            // The settings screen is opened only after the snackbar tap, when the service has
            // given the camera a deviceId.
            showSettings(camera);
        }
        service.stop();
    }
}
