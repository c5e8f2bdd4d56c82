/*
 * Walks every row of the cameras table, fetches each camera's details from the service by device
 * id, and writes the model and firmware version back into that camera's row. A failed fetch does
 * not stop the walk; it only turns the result into a retry. On a retry WorkManager runs the whole
 * pass again, refetching every camera, including those already updated.
 */
package com.telvilix.workers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telvilix.App;
import com.telvilix.content.CamerasTable;
import com.telvilix.network.remote.commands.CameraRequest;

import org.json.JSONObject;

/**
 * Fetches from the service the camera details that only it knows, such as the model, into each
 * cameras row.
 */
public class CameraHikDetailsWorker extends Worker {
    public CameraHikDetailsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueueWork() {
        // Each call queues a separate one-time request, and duplicates are not merged.
        WorkManager.getInstance(App.getContext()).enqueue(OneTimeWorkRequest.from(CameraHikDetailsWorker.class));
    }

    @NonNull
    @Override
    public Result doWork() {
        ContentResolver resolver = App.getContext().getContentResolver();
        boolean complete = true;
        try (Cursor c = resolver.query(CamerasTable.CONTENT_URI, new String[]{CamerasTable.DEVICE_ID_FKEY}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                String deviceId = c.getString(0);
                JSONObject details = CameraRequest.getDetails(deviceId);
                // A null answer marks the pass incomplete and skips this row, leaving its stored
                // values as they were.
                if (details == null) {
                    complete = false;
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(CamerasTable.MODEL, details.optString("model"));
                values.put(CamerasTable.FIRMWARE_VERSION, details.optString("firmwareVersion"));
                // The row is addressed by appending the device id to the table URI, with no
                // selection.
                resolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, deviceId), values, null, null);
            }
        }
        return complete ? Result.success() : Result.retry();
    }
}
