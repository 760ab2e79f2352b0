package com.base.infoc.callback;

/**
 * Called once when a flush or an upload is over, whatever its outcome.
 */
public interface ReportCallback {
    void onComplete();
}
