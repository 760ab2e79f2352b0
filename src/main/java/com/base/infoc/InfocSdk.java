/*
 * Static entry point for event reporting. init fills the DataParseHandler and CacheReporter
 * singletons with the event key, common values, app id and context. When the reporter is enabled
 * and has no handler yet, init also registers the connectivity, locale and timer receiver, sets an
 * hourly alarm and schedules a job. reportData wraps values in a ReportData and queues it on
 * CacheReporter unless reporting is CLOSED. updatePublicData and setReportState apply their change
 * in this process. When multiProcess is set and a context is given, they instead broadcast it
 * within the package for MyBroadcastReceiver to apply.
 */
package com.base.infoc;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.base.infoc.base.ActivityLifecycleTracker;
import com.base.infoc.base.CacheReporter;
import com.base.infoc.base.DataParseHandler;
import com.base.infoc.util.JsonToValues;
import com.base.infoc.util.LogUtil;
import com.base.infoc.util.ReportPrefs;
import com.base.infoc.model.InitCallback;
import com.base.infoc.model.ReportData;
import com.base.infoc.model.ReportScope;
import com.base.infoc.model.ReportState;

/**
 * kinfoc上报管理器
 * 需要在Application中初始化
 */
public class InfocSdk {

    private static String sdkVersion = "3.0.1_t";// SDK版本

    /**
     * Set true only as the last step of init, so it stays false if anything before it throws
     * outside the caught block.
     */
    private static boolean initialized;// 是否已初始化成功
    /**
     * Flips to false when init gets a null callback and is never set back in this class, so a
     * later init with a callback still leaves it false.
     */
    private static boolean callbackRequired = true;// 是否初始化回调，默认需要回调

    /**
     * Both day counts stay at 30 and 7 here and are only read through their getters.
     */
    private static int maxDays = 30;
    private static int retainDays = 7;

    private static ReportScope reportScope = ReportScope.All;// 上报范围

    /**
     * Never assigned here; isAutoPosterEnabled() reads this field, while init() checks
     * reporter.enabled instead.
     */
    private static boolean autoPosterEnabled;// 是否开启自动上报

    /**
     * Separate from CacheReporter.sessionId, which InfocService exposes; getSessionId and
     * setSessionId touch only this field.
     */
    private static String sessionId;// 用户标识
    /**
     * Gates the broadcast branches of updatePublicData and setReportState, and is passed to
     * ReportPrefs.save and reporter.useBroadcastSession during init.
     */
    private static boolean multiProcess = false;// 是否是多进程，默认单进程

    private static String onResumeKey = "sdk_onResume";// onResume的Key值
    private static String onPauseKey = "sdk_onPause";// onPause的Key值

    /**
     * Only replaced by a non-null callback, so a later init with null keeps the earlier one.
     */
    private static InitCallback initCallback;

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 调试可用，控制调试日志是否开启
     *
     * @param enabled true：开启
     */
    public static void setLogEnabled(boolean enabled) {
        LogUtil.debug = enabled;
    }

    /**
     * 更新公用数据
     *
     * @param context  上下文
     * @param cv       更新的公用数据
     * @param isBroadcast 跨进程是否使用广播更新
     */
    public static void updatePublicData(Context context, ContentValues cv, boolean isBroadcast) {
        // A null cv is ignored entirely: nothing is merged and no broadcast is sent.
        if (cv == null) {
            return;
        }
        if (!isBroadcast) {
            DataParseHandler.getInstance().addCommonValues(cv);
        } else {
            // The broadcast needs both a context and multiProcess; otherwise the values are merged
            // locally, so the update is not lost. setPackage keeps the intent inside this app, and
            // the receiver reads the same "publicData" extra.
            if (context != null && multiProcess) {
                Intent intent = new Intent();
                intent.setAction("com.base.infoc,broadcast.update_public_data");
                intent.setPackage(context.getPackageName());
                intent.putExtra("publicData", cv);
                context.sendBroadcast(intent);
                LogUtil.d("发送updatePublicData监听广播");
            } else {
                DataParseHandler.getInstance().addCommonValues(cv);
            }
        }
    }

    /**
     * 客户端初始化
     *
     * @param application    上下文
     * @param eventKey       事件id
     * @param commonValues {@link DataParseHandler#commonValues}
     * @param appId          本app信息
     * @param callback       初始化告知结果
     */
    public static void init(final Application application, String eventKey, ContentValues commonValues, int appId,
                            final InitCallback callback) {
        if (callback == null) {
            callbackRequired = false;
        } else {
            initCallback = callback;
        }

        // Every init call overwrites these parser fields; commonValues is replaced by assignment
        // rather than merged through addCommonValues.
        DataParseHandler parser = DataParseHandler.getInstance();
        parser.eventKey = eventKey;// 事件初始化
        parser.commonValues = commonValues;
        parser.appId = appId;
        parser.initialized = true;

        CacheReporter reporter = CacheReporter.getInstance();
        Context baseContext = application.getBaseContext();
        reporter.useBroadcastSession = multiProcess;
        reporter.context = baseContext;
        // 保存到本地文件
        ReportPrefs.save(application.getBaseContext(), multiProcess);

        // 初始化自动上报
        if (reporter.context != null && reporter.handler == null && reporter.enabled) {
            // handler is assigned before the try, so even if registration throws, later init calls
            // skip this whole block and never register twice.
            reporter.handler = new Handler(reporter.context.getMainLooper());
            try {
                LogUtil.d("initAutoPoster");
                // The same receiver is registered under three filters; the timer action is the one
                // the alarm below fires.
                IntentFilter connectivityFilter = new IntentFilter();
                connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                reporter.context.registerReceiver(reporter.receiver, connectivityFilter);
                IntentFilter localeFilter = new IntentFilter();
                localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
                reporter.context.registerReceiver(reporter.receiver, localeFilter);
                IntentFilter timerFilter = new IntentFilter();
                timerFilter.addAction("com.base.infoc.kinfoc.ActivityTimer");
                reporter.context.registerReceiver(reporter.receiver, timerFilter);
                Intent timerIntent = new Intent();
                timerIntent.setAction("com.base.infoc.kinfoc.ActivityTimer");
                PendingIntent broadcast = PendingIntent.getBroadcast(reporter.context, 0, timerIntent, 0);
                AlarmManager alarmManager = (AlarmManager) reporter.context.getSystemService(Context.ALARM_SERVICE);
                // RTC alarms use wall-clock time and do not wake a sleeping device, so a due
                // broadcast waits until the device is awake.
                if (alarmManager != null) {
                    // 12秒后开始，之后每小时发送一次定时广播
                    alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 12000L, AlarmManager.INTERVAL_HOUR, broadcast);
                }
                // The job is a second trigger beside the alarm; MyJobService calls scheduleJob
                // again after each run on Android N and above.
                reporter.scheduleJob();
            } catch (Exception e) {
                // Failures here are only logged; init still registers the lifecycle tracker and
                // marks itself initialized.
                LogUtil.e(e);
            }
        }

        // Unlike the guarded block above, this runs on every init call and adds another tracker
        // each time.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        initialized = true;
    }

    /**
     * 发送自定义数据，并开启异步发送
     *
     * @param tableName 表名
     * @param values    Content Values
     * @param urgent    是否紧急上报
     */
    public static void reportData(String tableName, ContentValues values, boolean urgent) {
        CacheReporter reporter = CacheReporter.getInstance();
        // Only CLOSED drops the data here; OPEN and SAVE_ONLY both enqueue it, and CacheReporter
        // decides what happens next.
        if (reporter.reportState == ReportState.CLOSED) {
            LogUtil.d("上报被关闭");
            return;
        }
        LogUtil.d("上报数据：tableName:" + tableName);
        ReportData reportData = new ReportData();
        // Type 4 marks urgent data and type 1 normal data; for example, reportData("t", v, false)
        // enqueues a ReportData with type 1 and tableName "t".
        if (urgent) {
            reportData.type = 4;// 紧急上报
        } else {
            reportData.type = 1;
        }
        reportData.values = values;
        reportData.tableName = tableName;
        reporter.enqueue(reportData);
    }

    /**
     * 发送自定义文本数据
     *
     * @param tableName 表名
     * @param jsonText  文本 Values
     * @param urgent    是否紧急上报
     */
    @Deprecated
    public static void reportDataText(String tableName, String jsonText, boolean urgent) {
        // The JSON text becomes ContentValues and then takes exactly the reportData path,
        // including the CLOSED check.
        ContentValues contentValues = JsonToValues.parse(jsonText);
        reportData(tableName, contentValues, urgent);
    }

    /**
     * 获取sessionid
     */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * 设置sessionid
     */
    public static void setSessionId(String sessionid) {
        InfocSdk.sessionId = sessionid;
    }

    public static ReportScope getReportScope() {
        return reportScope;
    }

    public static int getMaxDays() {
        return maxDays;
    }

    public static int getRetainDays() {
        return retainDays;
    }

    /**
     * Reads the live state from CacheReporter; this class keeps no copy of it.
     */
    public static ReportState getReportState() {
        return CacheReporter.getInstance().reportState;
    }

    public static InitCallback getInitCallback() {
        return initCallback;
    }

    public static boolean isCallbackRequired() {
        return callbackRequired;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isAutoPosterEnabled() {
        return autoPosterEnabled;
    }

    /**
     * 设置上报开关
     *
     * @param context             上下文
     * @param isOpen              上报状态
     * @param isBroadCastReceiver 是否多进程广播机制
     */
    public static void setReportState(Context context, ReportState isOpen, boolean isBroadCastReceiver) {
        // isOpen must be non-null, since toString is called on it before any check.
        LogUtil.d("setReportState:" + isOpen.toString());
        // Compared against this process's state only, so an equal state returns early and no
        // broadcast is sent.
        if (isOpen == CacheReporter.getInstance().reportState) {
            return;
        }

        if (!isBroadCastReceiver) {
            CacheReporter.getInstance().setReportState(isOpen);
        } else {
            if (context != null && multiProcess) {
                Intent intent = new Intent();
                intent.setAction("com.base.infoc,broadcast.change_report_state");
                intent.setPackage(context.getPackageName());
                // The state travels as its toString text; MyBroadcastReceiver matches it back
                // against OPEN, SAVE_ONLY and CLOSED.
                intent.putExtra("reportState", isOpen.toString());
                context.sendBroadcast(intent);
            } else {
                CacheReporter.getInstance().setReportState(isOpen);
            }
        }
    }
}
