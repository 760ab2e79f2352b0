/*
 * Sends report bytes by HTTP POST on one daemon thread and tells the caller when each send is
 * over. Both upload overloads wrap the bytes in an UploadTask run on the executor; the task calls
 * post, then the callback's success or failure method. The ReportCallback overload adds two
 * behaviours: empty input completes at once, and a failed block goes back to ReportStore before
 * completion is reported.
 */
package com.base.infoc.upload;

import com.base.infoc.InfocSdk;
import com.base.infoc.base.CacheReporter;
import com.base.infoc.callback.ReportCallback;
import com.base.infoc.callback.ReportResultCallback;
import com.base.infoc.util.LogUtil;
import com.base.infoc.util.ReportStore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts packets to the report address ({@link InfocSdk#getSessionId()}) on its own thread; any
 * answer but 2xx is a failure.
 */
public class ReportUploader {
    private static final ReportUploader INSTANCE = new ReportUploader();

    /**
     * With a single thread, posts run one at a time in the order they were submitted. The thread
     * is a daemon, so it does not keep the process alive.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "infoc-upload");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ReportUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Uploads a block taken from the store; on failure it goes back to the store. The callback
     * is called in every case.
     */
    public void upload(byte[] data, final ReportCallback callback) {
        // Null or empty data completes on the caller's thread and never touches the network.
        if (data == null || data.length == 0) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        executor.execute(new UploadTask(this, data, new ReportResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(byte[] failed) {
                // The block is saved again under the kind it was loaded from. A block that
                // ReportStore did not load goes to "urgent".
                ReportStore.restore(CacheReporter.getInstance().context, failed);
                // After a failure, completion is reported exactly as after a success.
                onSuccess();
            }
        }));
    }

    /**
     * Unlike the other overload, there is no empty check and no restore; the caller's callback
     * gets the outcome itself. The callback must be non-null, since UploadTask calls it directly.
     */
    public void upload(byte[] data, ReportResultCallback callback) {
        executor.execute(new UploadTask(this, data, callback));
    }

    /**
     * Returns true only for a 2xx status: 204 gives true and 304 gives false. Any I/O or runtime
     * error is logged and counts as a failure. The connection is disconnected on every path.
     */
    boolean post(byte[] data) {
        HttpURLConnection connection = null;
        try {
            // The URL is whatever InfocSdk.getSessionId returns.
            connection = (HttpURLConnection) new URL(InfocSdk.getSessionId()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            LogUtil.e(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
