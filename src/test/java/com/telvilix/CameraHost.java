/*
 * Sets up Robolectric tests of the camera screens. start inserts the current user, starts the
 * cloud service, and points the service URL and discovery address settings at it. It has to run
 * before any screen reads those settings. The other helpers step the main looper while polling a
 * condition, and search the view tree for the snackbar's text and action views.
 */
package com.telvilix;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.telvilix.content.UsersTable;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloud.CloudService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the camera screens: a signed-in user, the cloud service stand-in with the app's
 * settings pointing at it, and waiting on what the screens show.
 */
public final class CameraHost {
    public static final String USER = "u-self";

    private CameraHost() {
    }

    public static CloudService start() throws Exception {
        // The user row has CURRENT_USER set to 1, which is what AccountUser.getSelf queries for,
        // so the screens see USER as signed in.
        ProcessStart.start().insert(UsersTable.CONTENT_URI, values(UsersTable.USER, "self@example.com",
                UsersTable.API_ID, USER, UsersTable.API_DEALER_ID, "dealer-1", UsersTable.CURRENT_USER, 1));
        CloudService service = CloudService.start();
        // commit writes synchronously, so both settings are stored by the time start returns.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putString("service_url", service.url())
                .putString("camera_discovery_address", service.discoveryAddress())
                .commit();
        return service;
    }

    public static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        // Arguments alternate key and value, so an even count is expected. Every value is stored
        // as a string, so 1 becomes "1".
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return cv;
    }

    /** Runs the main thread, and lets background work go on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15-second limit is real time. Each round advances the main looper's clock by 50 ms,
        // then sleeps 20 ms of real time so background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Searches depth-first, with a later shown match replacing an earlier one, so the last visible
     * view with the id in child order wins. Hidden views are skipped, but their children are still
     * searched.
     */
    private static View find(View view, int id) {
        View found = null;
        if (view.getId() == id && view.isShown()) {
            found = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /** The text of the newest snackbar on screen, or null. */
    public static String snackbar(Activity activity) {
        TextView text = (TextView) find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static String snackbarAction(Activity activity) {
        TextView action = (TextView) find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action);
        return action == null ? null : action.getText().toString();
    }

    /** Waits for a snackbar with the text, then taps its action. */
    public static void tapSnackbar(Activity activity, String text) throws InterruptedException {
        waitFor(() -> text.equals(snackbar(activity)));
        find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action).performClick();
        // Idling the looper for 500 ms lets the click's handlers run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
