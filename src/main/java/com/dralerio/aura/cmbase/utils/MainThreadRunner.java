package com.dralerio.aura.cmbase.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on numbered queues: queue 0 is the main thread, every other queue the one background
 * thread. A posted task always waits its turn, even when posted from its own queue's thread.
 */
public class MainThreadRunner {
    private static Handler main;
    private static Handler background;

    public static synchronized void init() {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
            HandlerThread thread = new HandlerThread("runner-6");
            thread.start();
            background = new Handler(thread.getLooper());
        }
    }

    private static Handler handler(int queue) {
        init();
        return queue == 0 ? main : background;
    }

    public static void post(int queue, Runnable task) {
        handler(queue).post(task);
    }

    public static void postDelayed(int queue, Runnable task, long delayMs) {
        handler(queue).postDelayed(task, delayMs);
    }

    /** Drops the task if it has not run yet. */
    public static void removeCallbacks(int queue, Runnable task) {
        handler(queue).removeCallbacks(task);
    }
}
