/*
 * Nothing happens until start() is called. onTick then checks the task's status every interval ms,
 * and cancel() ends the countdown early once the task has finished, so onFinish runs only when the
 * timeout elapses first.
 */
package net.elvotro.jinjin.xcop.common.socket;

import android.os.AsyncTask;
import android.os.CountDownTimer;

/**
 * Cancels an AsyncTask that is still running when the timeout ends. Every interval it checks the
 * task and stops itself once the task has finished. Build it on a thread with a Looper.
 */
public class AsyncTaskCancelTimerTask extends CountDownTimer {
    private final AsyncTask<?, ?, ?> mAsyncTask;
    private final boolean mInterrupt;

    public AsyncTaskCancelTimerTask(AsyncTask<?, ?, ?> asyncTask, long timeout, long interval, boolean interrupt) {
        super(timeout, interval);
        mAsyncTask = asyncTask;
        mInterrupt = interrupt;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stops polling once the task is done, so a finished task is never cancelled.
        if (mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            cancel();
        }
    }

    @Override
    public void onFinish() {
        if (mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            // mInterrupt is passed as mayInterruptIfRunning; true also interrupts the worker
            // thread.
            mAsyncTask.cancel(mInterrupt);
        }
    }
}
