package com.telvilix.workers;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telvilix.App;
import com.telvilix.content.NotificationsTable;
import com.telvilix.network.remote.commands.AlulaRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Fetches the signed-in user's notification subscriptions into the notifications table.
 */
public class NotificationRetrievalWorker extends Worker {
    private static final String WORK_NAME = "notification_retrieval";

    public NotificationRetrievalWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Callers queue their subscription changes just before this, so the fetch waits a few seconds
     * for them to reach the service; a new call restarts the wait.
     */
    public static void enqueueWork() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationRetrievalWorker.class)
                .setInitialDelay(3, TimeUnit.SECONDS).build();
        WorkManager.getInstance(App.getContext()).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        JSONObject result = AlulaRequest.getNotifications();
        if (result == null) {
            return Result.retry();
        }
        JSONArray subscriptions = result.optJSONArray("data");
        ContentValues[] rows = new ContentValues[subscriptions.length()];
        for (int i = 0; i < rows.length; ++i) {
            JSONObject subscription = subscriptions.optJSONObject(i);
            rows[i] = new ContentValues();
            rows[i].put(NotificationsTable.NOTIF_ID, subscription.optString("id"));
            rows[i].put(NotificationsTable.DEVICE_ID_FKEY, subscription.optString("deviceId"));
            rows[i].put(NotificationsTable.PUSH_ENABLED, subscription.optBoolean("pushEnabled"));
            rows[i].put(NotificationsTable.EVENT_TYPE, subscription.optString("eventType"));
            rows[i].put(NotificationsTable.DEVICE_TYPE_ID, subscription.optInt("deviceTypeId"));
        }
        // Rows carry their _id, so known subscriptions are updated in place and new ones inserted.
        App.getContext().getContentResolver().bulkInsert(NotificationsTable.CONTENT_URI, rows);
        return Result.success();
    }
}
