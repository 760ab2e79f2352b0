/*
 * Applies changes sent between processes inside this process: a session id goes to CacheReporter,
 * a report-state name to CacheReporter.setReportState, and public data to
 * DataParseHandler.addCommonValues. Actions that match none of the three are ignored.
 */
package com.base.infoc.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.base.infoc.util.LogUtil;
import com.base.infoc.model.ReportState;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("接收到广播：" + action);
        if ("com.base.infoc,broadcast.update_sessionid".equals(action)) {// 更新sessionID
            String sessionId = intent.getStringExtra("sessionid");
            CacheReporter.getInstance().setSessionId(sessionId);
        } else if ("com.base.infoc,broadcast.change_report_state".equals(action)) {// 监听上报开关状态变化
            String reportState = intent.getStringExtra("reportState");
            LogUtil.d("接收到开关状态广播：" + reportState);
            // The extra must be present, because equals is called on it; text matching no enum
            // name leaves the state unchanged.
            if (reportState.equals(ReportState.OPEN.toString())) {
                CacheReporter.getInstance().setReportState(ReportState.OPEN);
            } else if (reportState.equals(ReportState.SAVE_ONLY.toString())) {
                CacheReporter.getInstance().setReportState(ReportState.SAVE_ONLY);
            } else if (reportState.equals(ReportState.CLOSED.toString())) {
                CacheReporter.getInstance().setReportState(ReportState.CLOSED);
            }
        } else if ("com.base.infoc,broadcast.update_public_data".equals(action)) {// 更新公用数据
            // ContentValues is Parcelable, so it arrives as the same object type
            // InfocSdk.updatePublicData put into the intent.
            ContentValues contentValues = intent.getParcelableExtra("publicData");
            DataParseHandler.getInstance().addCommonValues(contentValues);
        }
    }
}
