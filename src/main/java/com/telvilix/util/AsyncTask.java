package com.telvilix.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A background task with the callbacks of Android's AsyncTask, run on an executor of the caller's
 * choosing. onPreExecute runs on the caller's thread, doInBackground on the executor, and
 * onProgressUpdate, onPostExecute or onCancelled on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Executor sSerialExecutor = Executors.newSingleThreadExecutor();

    private final ThreadPoolExecutor mExecutor;
    private volatile boolean mCancelled;
    private Future<?> mFuture;

    public AsyncTask(ThreadPoolExecutor executor) {
        mExecutor = executor;
    }

    /**
     * A pool that starts threads as tasks arrive and lets idle ones end after a minute.
     */
    public static ThreadPoolExecutor newCachedThreadPool() {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
    }

    /**
     * Starts the task. In parallel it runs on this task's executor, otherwise one after another
     * with the other serial tasks.
     */
    public final AsyncTask<Params, Progress, Result> execute(boolean parallel) {
        onPreExecute();
        Runnable work = () -> {
            try {
                // execute takes no parameters, so none are handed on.
                final Result result = doInBackground((Params[]) null);
                sHandler.post(() -> {
                    if (mCancelled) {
                        onCancelled(result);
                    }
                    else {
                        onPostExecute(result);
                    }
                });
            }
            catch (RuntimeException | Error e) {
                // As on Android, a failure in the background brings down the main thread.
                sHandler.post(() -> {
                    throw e;
                });
            }
        };
        if (parallel) {
            mFuture = mExecutor.submit(work);
        }
        else {
            sSerialExecutor.execute(work);
        }
        return this;
    }

    /**
     * Marks the task cancelled, so onCancelled replaces onPostExecute, and interrupts a running
     * doInBackground when asked to.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        if (!mCancelled) {
            sHandler.post(() -> onProgressUpdate(values));
        }
    }
}
