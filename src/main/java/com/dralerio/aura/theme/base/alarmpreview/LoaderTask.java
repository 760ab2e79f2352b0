/*
 * Base for preview loads: execute runs doInBackground on a shared worker, then posts onPostExecute
 * with its result through the WidgetManager given at construction. Subclasses supply the load and
 * the handling of its result.
 */
package com.dralerio.aura.theme.base.alarmpreview;

import com.engine.core.scene.manager.WidgetManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads in the background and hands the result to the scene thread, where textures can be
 * made from it.
 */
public abstract class LoaderTask<P, Pg, R> {
    /**
     * One daemon thread serves all tasks, so loads run one at a time in the order execute was
     * called, and the thread does not keep the process alive.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "preview-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final WidgetManager loadContext;

    protected LoaderTask(WidgetManager loadContext) {
        this.loadContext = loadContext;
    }

    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    protected void onCancelled(R result) {
    }

    public void execute() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // Called with no params, so subclasses receive an empty array.
                final R result = doInBackground();
                loadContext.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
