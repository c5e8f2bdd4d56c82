package com.telvilix.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Runnable that runs on the main thread after a delay, with at most one run pending.
 */
public abstract class HandledRunnable implements Runnable {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs this after delayMillis, replacing a run that is still pending.
     */
    public void executeSingular(long delayMillis) {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, delayMillis);
    }

    public void cancel() {
        mHandler.removeCallbacks(this);
    }
}
