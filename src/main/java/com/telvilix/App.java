package com.telvilix;

import android.app.Application;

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
}
