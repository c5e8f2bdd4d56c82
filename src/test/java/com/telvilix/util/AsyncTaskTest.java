/*
 * Checks under Robolectric that a task cancelled with interruption mid-run reports to its
 * callbacks in a fixed order: onPreExecute inside execute, then the progress it published, then
 * onCancelled on the main thread with what doInBackground returned, and no onPostExecute. Latches
 * let the test wait for the worker to start and to leave doInBackground.
 */
package com.telvilix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {
    @Test
    public void cancelledTaskEndsInOnCancelledOnTheMainThread() throws Exception {
        List<String> calls = new ArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>(AsyncTask.newCachedThreadPool()) {
            @Override
            protected String doInBackground(Void... params) {
                publishProgress(50);
                started.countDown();
                try {
                    // Only cancel(true) interrupting this sleep ends it within the 5-second waits,
                    // which makes the result "interrupted".
                    Thread.sleep(10000);
                    return "slept";
                }
                catch (InterruptedException e) {
                    return "interrupted";
                }
                finally {
                    finished.countDown();
                }
            }

            @Override
            protected void onPreExecute() {
                calls.add("pre");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                calls.add("progress " + values[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add("post " + result);
            }

            @Override
            protected void onCancelled(String result) {
                calls.add("cancelled " + result + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        task.execute(true);
        assertEquals(List.of("pre"), calls);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        task.cancel(true);
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // The latch drops in finally, before the result is handed back, so this pause gives the
        // worker time to pass its result on to the main looper before it is idled.
        Thread.sleep(50);
        // Robolectric holds main-looper messages until idled; this delivers the queued progress
        // and cancellation callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pre", "progress 50", "cancelled interrupted true"), calls);
    }
}
