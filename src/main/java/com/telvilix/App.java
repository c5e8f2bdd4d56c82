package com.telvilix;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application. Its static members are ready before any content provider is created.
 */
public class App extends Application implements Configuration.Provider {
    /**
     * Runs work handed off from the main thread, such as the database open in
     * AppContentProvider.onCreate.
     */
    public static final Executor sMainExecutor = Executors.newSingleThreadExecutor();

    /**
     * Demo mode shows the screens without reaching the service or the cameras.
     */
    public static boolean sDemoMode;

    private static App sInstance;

    public static Context getContext() {
        return sInstance;
    }

    /**
     * Whether the device has an active, connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) sInstance.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
