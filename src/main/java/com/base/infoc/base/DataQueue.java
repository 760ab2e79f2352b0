package com.base.infoc.base;

import com.base.infoc.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Hands the offered items, in order, to the consumer on one background thread. An item that
 * throws is logged and the worker goes on with the next.
 */
public class DataQueue<T> {
    private final Consumer<T> consumer;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "infoc-queue");
            thread.setDaemon(true);
            return thread;
        }
    });

    public DataQueue(Builder<T> builder) {
        consumer = builder.consumer;
    }

    public void offer(final T item) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    consumer.accept(item);
                } catch (RuntimeException e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    public interface Consumer<T> {
        void accept(T item);
    }

    public static class Builder<T> {
        public Consumer<T> consumer;
    }
}
