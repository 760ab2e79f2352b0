package com.engine.core.scene.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.engine.core.Engine;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs work where it belongs: scene work on the GL thread, at the start of the next frame (with
 * the context current and the viewport sized), and view work on the main thread.
 */
public class WidgetManager {
    private final Engine engine;
    private final ConcurrentLinkedQueue<Runnable> sceneTasks = new ConcurrentLinkedQueue<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public WidgetManager(Engine engine) {
        this.engine = engine;
    }

    /** Runs the task on the scene thread at the next frame. */
    public void post(Runnable task) {
        sceneTasks.add(task);
        if (engine.getRenderer() != null) {
            engine.getRenderer().invalidate();
        }
    }

    /** Runs the task on the main thread. */
    public void queue(Runnable task) {
        main.post(task);
    }

    /** Runs the task on the scene thread once the delay has passed. */
    public void postDelayed(final Runnable task, int delayMs) {
        main.postAtTime(new Runnable() {
            @Override
            public void run() {
                post(task);
            }
        }, task, SystemClock.uptimeMillis() + delayMs);
    }

    public void removeCallbacks(Runnable task) {
        main.removeCallbacksAndMessages(task);
        sceneTasks.remove(task);
    }

    /** Runs the scene tasks posted so far; the renderer calls it each frame. */
    public void runSceneTasks() {
        Runnable task;
        while ((task = sceneTasks.poll()) != null) {
            task.run();
        }
    }
}
