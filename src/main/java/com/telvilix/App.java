package com.telvilix;

import android.app.Application;

import com.telvilix.util.EncryptionManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application. Its static members are ready before any content provider is created.
 */
public class App extends Application {
    /**
     * Runs work handed off from the main thread, such as the database open in
     * AppContentProvider.onCreate.
     */
    public static final Executor sMainExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        EncryptionManager.init(this);
    }
}
