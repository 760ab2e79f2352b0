package com.base.infoc.callback;

public interface ReportResultCallback {
    void onSuccess();

    /** The bytes that were not delivered. */
    void onFailure(byte[] data);
}
