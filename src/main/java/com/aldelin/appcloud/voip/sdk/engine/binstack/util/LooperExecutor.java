/*
 * Runs tasks on one background thread that owns an Android Looper, and can also post tasks to the
 * main thread. requestStart starts that thread and blocks until run() has made both handlers and
 * recorded the thread id. execute, executeInMainThread and scheduleAtFixedRate need that first;
 * when not running they log a warning and drop the task. requestStop posts a quit to the looper,
 * so tasks already queued ahead of it still run. Periodic tasks repost themselves after each run
 * and are tracked so cancelScheduledTasks can remove their pending callbacks.
 */
package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class LooperExecutor extends Thread implements Executor {

    // Object on which requestStart() waits while the looper thread is initialized.
    private final Object looperStartedEvent = new Object();
    private static final String TAG = "LooperExecutor";
    // Looper thread id.
    private long threadId;
    /**
     * Keeps each periodic wrapper so its pending callback can be removed; emptied only by
     * cancelScheduledTasks.
     */
    private final List<Runnable> scheduledPeriodicRunnables = new LinkedList<Runnable>();
    private Handler handler = null;
    private Handler mainHandler = null;

    /**
     * Periodic wrappers read this on every run and stop rescheduling once it is false.
     */
    private boolean running = false;

    /**
     * Any exception from the main looper lookup is printed and reported as not the main thread.
     */
    public static boolean isCurrentMainThread() {
        try {
            return Thread.currentThread() == Looper.getMainLooper().getThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void cancelScheduledTasks() {
        if (!running) {
            FinLog.w(TAG, "Trying to cancel schedule tasks for non running executor");
            return;
        }
        for (Runnable r : scheduledPeriodicRunnables) {
            handler.removeCallbacks(r);
        }
        scheduledPeriodicRunnables.clear();
    }

    public boolean checkOnLooperThread() {
        return (Thread.currentThread().getId() == threadId);
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        if (!running) {
            FinLog.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        // A call made on the looper thread runs at once rather than queueing behind itself; other
        // threads post it to the looper's queue.
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public synchronized void executeInMainThread(final Runnable runnable) {
        if (!running) {
            FinLog.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }

        mainHandler.post(runnable);
    }

    /**
     * A Thread object can be started only once, so calling requestStart again after requestStop
     * makes start() throw IllegalThreadStateException.
     */
    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        handler = null;
        start();
        // Wait for Handler allocation.
        synchronized (looperStartedEvent) {
            // Waits in a loop until run() sets handler, because wait can wake early; an interrupt
            // marks the executor not running, yet the loop keeps waiting. The instance lock is
            // held meanwhile, which is fine since run() takes only looperStartedEvent.
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    FinLog.e(TAG, "Can not start looper thread");
                    running = false;
                }
            }
        }
    }

    public synchronized void requestStop() {
        if (!running) {
            return;
        }
        // Cleared first so periodic wrappers stop reposting; quit is posted, not called, so it
        // runs on the looper thread after tasks already queued.
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
                FinLog.d(TAG, "Looper thread finished.");
            }
        });
    }

    @Override
    public void run() {
        // prepare must come before new Handler(), which binds to the current thread's looper.
        Looper.prepare();
        synchronized (looperStartedEvent) {
            handler = new Handler();
            mainHandler = new Handler(Looper.getMainLooper());
            threadId = Thread.currentThread().getId();
            // Wakes requestStart, which is waiting on this same lock for handler to be set.
            looperStartedEvent.notify();
            FinLog.d(TAG, "Looper thread started. id==" + threadId);
        }
        // Blocks here handling queued messages until the quit posted by requestStop runs.
        Looper.loop();
    }

    public synchronized void scheduleAtFixedRate(final Runnable command, final long periodMillis) {
        if (!running) {
            FinLog.w(TAG, "Trying to schedule task for non running executor");
            return;
        }
        // With periodMillis 1000 the command first runs about 1 s after scheduling, then about
        // every 1 s plus its own run time, since each repost happens after command.run() returns.
        Runnable periodicRunnable = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                command.run();
                if (!handler.postDelayed(this, periodMillis)) {
                    FinLog.e(TAG, "Failed to post a delayed runnable in the chain.");
                }
            }
        };
        scheduledPeriodicRunnables.add(periodicRunnable);
        if (!handler.postDelayed(periodicRunnable, periodMillis)) {
            FinLog.e(TAG, "Failed to post a delayed runnable.");
        }
    }
}
