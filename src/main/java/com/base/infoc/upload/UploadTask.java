/*
 * A Runnable that posts one block through its uploader and reports the outcome to the callback.
 */
package com.base.infoc.upload;

import com.base.infoc.callback.ReportResultCallback;

/**
 * One upload, run on the uploader's thread.
 */
public class UploadTask implements Runnable {
    private final ReportUploader uploader;
    private final byte[] data;
    private final ReportResultCallback callback;

    public UploadTask(ReportUploader uploader, byte[] data, ReportResultCallback callback) {
        this.uploader = uploader;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (uploader.post(data)) {
            callback.onSuccess();
        } else {
            // The same array reference is passed back, so ReportStore can look up the kind it was
            // loaded from.
            callback.onFailure(data);
        }
    }
}
