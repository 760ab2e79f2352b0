/*
 * Handles the result of uploading one encrypted packet for a table: on failure, the returned bytes
 * are saved back under encrypt with the reporter's context so that a later cache drain retries
 * them; success is only logged.
 */
package com.base.infoc.base;

import com.base.infoc.callback.ReportResultCallback;
import com.base.infoc.util.LogUtil;
import com.base.infoc.util.ReportStore;

final class EncryptReportCallback implements ReportResultCallback {
    final CacheReporter reporter;
    final String tableName;

    EncryptReportCallback(CacheReporter cacheReporter, String tableName) {
        reporter = cacheReporter;
        this.tableName = tableName;
    }

    @Override
    public final void onFailure(byte[] data) {
        ReportStore.save(reporter.context, "encrypt", tableName, data);
        LogUtil.d("上报加密数据失败：" + tableName);
    }

    @Override
    public final void onSuccess() {
        LogUtil.d("上报加密数据成功：" + tableName);
    }
}
