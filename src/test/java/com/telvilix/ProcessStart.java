package com.telvilix;

import android.content.ContentResolver;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.RuntimeEnvironment;

import com.telvilix.content.AppContentProvider;
import com.telvilix.util.CameraDiscovery;

import java.lang.reflect.Field;

/**
 * Does for the Robolectric host what Android does when the app's process starts: statics start
 * empty, and the manifest's providers are created before anything else runs.
 */
public final class ProcessStart {
    private ProcessStart() {
    }

    private static void reset(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    public static ContentResolver start() {
        try {
            // A new process has no open database, no discovery and no demo mode; the host keeps
            // statics from earlier tests.
            reset(AppContentProvider.class, "sDb");
            reset(CameraDiscovery.class, "sInstance");
            App.sDemoMode = false;
            // ... and a process lifecycle that has seen no activity yet.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            set(owner, "mRegistry", new LifecycleRegistry(owner));
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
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
