package com.telvilix;

import android.content.ContentResolver;

import org.robolectric.RuntimeEnvironment;

import com.telvilix.content.AppContentProvider;

import java.lang.reflect.Field;

/**
 * Does for the Robolectric host what Android does when the app's process starts: statics start
 * empty, and the manifest's providers are created before anything else runs.
 */
public final class ProcessStart {
    private ProcessStart() {
    }

    public static ContentResolver start() {
        try {
            // A new process has no open database; the host keeps statics from earlier tests.
            Field db = AppContentProvider.class.getDeclaredField("sDb");
            db.setAccessible(true);
            db.set(null, null);
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.acquireContentProviderClient("com.telvilix.lifecycle-process").close();
        resolver.acquireContentProviderClient(AppContentProvider.AUTHORITY).close();
        return resolver;
    }
}
