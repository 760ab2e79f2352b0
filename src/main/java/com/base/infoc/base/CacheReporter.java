/*
 * Turns queued report records into encoded event bytes and routes them to immediate upload, to a
 * local store under "urgent", "encrypt" or "batch", or to a counted batch flush. Records enter
 * through enqueue and reach the consumer built in the constructor, which loads the event
 * definitions from datStream on the first record and then dispatches on the record's type.
 * reportCacheData later drains the stored urgent, encrypt and batch data in that order, throttled
 * by timers; it is triggered from onPause and, through the handler, from the receiver. reportState
 * gates the reporting paths: CLOSED drops data, and SAVE_ONLY stores it without uploading.
 */
package com.base.infoc.base;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.base.infoc.InfocSdk;
import com.base.infoc.callback.ReportCallback;
import com.base.infoc.callback.ReportResultCallback;
import com.base.infoc.crypto.Flags;
import com.base.infoc.crypto.KeyManager;
import com.base.infoc.crypto.KeyMaterial;
import com.base.infoc.model.ReportData;
import com.base.infoc.model.EventInfo;
import com.base.infoc.model.ReportState;
import com.base.infoc.upload.ReportUploader;
import com.base.infoc.upload.UploadTask;
import com.base.infoc.util.JsonToValues;
import com.base.infoc.util.LogUtil;
import com.base.infoc.util.ReportConditions;
import com.base.infoc.util.ReportPrefs;
import com.base.infoc.util.ReportStore;
import com.base.infoc.util.StringKeyMap;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * <p>
 * CacheReporter 负责管理Kinfoc数据上报逻辑
 * 【主要接口介绍】
 * 1. getInstance：获取CacheReporter 单例实例对象
 * 2. reportCacheData ：上报已缓存的数据
 * </p>
 */

public class CacheReporter {
    private static CacheReporter instance = null;

    public String                           activeTable;            //服务活跃数据表
    /**
     * Source of the event definitions; DatLoader reads it on the first consumed record that has a
     * context, after which it is closed and set to null.
     */
    public InputStream datStream;
    /**
     * When this is false, only type 2 and 3 records get uptime2, in seconds since the epoch.
     */
    public boolean      uptimeEnabled    = false;                   //是否给每条日志增加uptime字段
    public boolean                          enabled          = true;                    //功能总开关
    /**
     * Decides in onResume whether a new session id is broadcast to the package or set directly on
     * this instance.
     */
    public boolean      useBroadcastSession;
    /**
     * CLOSED drops new records and SAVE_ONLY stores them without upload; only OPEN allows batch
     * flushes and cache draining.
     */
    public ReportState  reportState      = ReportState.OPEN;
    public volatile Context  context;
    /**
     * Put into every consumed record as sessionid; onResume replaces it after a pause longer than
     * 30 seconds.
     */
    public String                           sessionId        = JsonToValues.generateSessionId();
    /**
     * Extra named table that type 2 records are also encoded into, when it is set and the
     * definitions are loaded.
     */
    public String                           urgentTable;
    public Handler      handler;
    /**
     * Event definitions loaded from datStream and also handed to DataParseHandler as its eventMap;
     * null until the first record is consumed with a context.
     */
    private StringKeyMap<String, EventInfo> datCache;
    /**
     * Time of the last batch flush; because it starts at zero, the first batch save flushes at
     * once, since more than ten minutes have passed since zero.
     */
    private long                            lastBatchReportTime;
    /**
     * 是否正在执行自动缓存上报
     */
    private boolean                         isAutoReporting  = false;
    /**
     * In-memory gate so that the stored sactive_report_time is read at most once per six hours.
     */
    private long                            lastActiveReportTime;
    /**
     * Time of the last urgent-cache drain; a drain that comes within ten minutes of it is skipped.
     */
    private long lastUrgentReportTime;
    /**
     * Batch saves counted since the last flush; reportBatch shows the count at which the next
     * flush happens.
     */
    private int           batchCount;
    /**
     * Set once the definitions are loaded; it stays false while context is null, so loading is
     * tried again on the next record.
     */
    private boolean                         datLoaded        = false;
    /**
     * Hands each offered record to the consumer set up in the constructor.
     */
    private final DataQueue<ReportData> dataQueue;
    /**
     * Network changes and the timer action schedule autoReportTask after a delay unless an
     * automatic drain is already running; a locale change reloads the event information.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("广播监听：" + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (handler != null) {
                    LogUtil.d("网络状态发生变化");
                    if (!isAutoReporting) {
                        LogUtil.d("20秒后触发网络事件");
                        // Several broadcasts within the delay can queue several runs; the check at
                        // the start of autoReportTask drops any run that starts while a drain is
                        // in progress.
                        handler.postDelayed(autoReportTask, 20 * 1000);
                    }
                }
            } else if (action.equals("com.base.infoc.kinfoc.ActivityTimer")) {
                if (handler != null) {
                    if (isAutoReporting) {
                        return;
                    }
                    LogUtil.d(" 60秒后执行定时触发：" + System.currentTimeMillis());
                    handler.postDelayed(autoReportTask, 60 * 1000);
                }
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                LogUtil.d("本地环境发生变化");
                DataParseHandler.getInstance().loadEventInfo();
            }
        }
    };
    /**
     * Sets isAutoReporting before draining and clears it only in the completion callback, so the
     * flag covers the whole chain of uploads and not just this call.
     */
    private Runnable autoReportTask = new Runnable() {
        @Override
        public final void run() {
            if (isAutoReporting) {
                return;
            }
            long start = System.currentTimeMillis();
            LogUtil.d("自动线程缓存上报检查:" + start);
            isAutoReporting = true;
            reportCacheData(new ReportCallback() {
                @Override
                public final void onComplete() {
                    LogUtil.d("完成自动上报");
                    isAutoReporting = false;
                }
            });
            LogUtil.d("自动线程缓存上报检查所用时间:" + (System.currentTimeMillis() - start));
        }
    };
    /**
     * Both times start at construction, so the first onResume starts a new session only if more
     * than 30 seconds have passed since then.
     */
    private long resumeTime = System.currentTimeMillis();
    private long pauseTime  = System.currentTimeMillis();

    /**
     * Builds the queue consumer that encodes each record and routes it according to its type.
     */
    private CacheReporter() {
        final DataQueue.Builder<ReportData> builder = new DataQueue.Builder<>();
        builder.consumer = new DataQueue.Consumer<ReportData>() {
            @Override
            public final void accept(ReportData reportData) {
                if (reportData == null) {
                    return;
                }
                // The definitions must be loaded before any encoding, so the first record waits
                // for context: the loop sleeps 200 ms while triesLeft counts down from 20 to 0,
                // which is 21 sleeps or about 4.2 seconds, and an interrupt ends the wait at once.
                if (!datLoaded) {
                    if (context == null) {
                        int triesLeft = 20;
                        while (context == null) {
                            try {
                                Thread.sleep(200L);
                            } catch (InterruptedException e) {
                                LogUtil.d(e);
                                triesLeft = 0;
                            }
                            if (triesLeft <= 0) {
                                break;
                            }
                            triesLeft -= 1;
                        }
                    }
                    if (context != null) {
                        datCache = new DatLoader(context, datStream).result;
                        LogUtil.d("加载.dat文件");
                        // The stream is consumed by this load, so it is closed and cleared
                        // afterwards.
                        if (datStream != null) {
                            try {
                                datStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            datStream = null;
                        }
                        DataParseHandler parseHandler = DataParseHandler.getInstance();
                        parseHandler.eventMap = datCache;
                        parseHandler.loadEventInfo();
                        datLoaded = true;
                    } else {
                        LogUtil.w("KInfocClient loadDat error, context is null");
                    }
                }
                LogUtil.d("消费了：" + reportData.tableName);


                String table = reportData.tableName;
                ContentValues values = reportData.values;
                // A record without values still gets a fresh set, so that sessionid and uptime2
                // can be added.
                if (values == null) {
                    values = new ContentValues();
                }
                values.put("sessionid", sessionId);
                if (uptimeEnabled) {
                    values.put("uptime2", System.currentTimeMillis() / 1000);
                }
                DataParseHandler parseHandler = DataParseHandler.getInstance();
                // Types 1, 6 and 7 go to the batch store, types 2, 3, 4 and 8 go through
                // reportUrgent, and type 5 is encrypted and uploaded by its own path.
                switch (reportData.type) {
                    case 0:
                        LogUtil.e("数据类型错误");
                        break;
                    case 1:
                        reportBatch(table, parseHandler.encodeNamedEvent(table, values));
                        break;
                    case 2:
                        // Adds uptime2 here only when the shared step above did not, so the value
                        // is set once.
                        if (!uptimeEnabled) {
                            values.put("uptime2", System.currentTimeMillis() / 1000);
                        }
                        // Named tables need the loaded definitions, so the extra copy is skipped
                        // while datCache is null.
                        if (!TextUtils.isEmpty(urgentTable) && datCache != null) {
                            reportUrgent(urgentTable, DataParseHandler.getInstance().encodeNamedEvent(urgentTable, values));
                        }
                        // The same values object is reused, so extra is added only after the named
                        // table has been encoded: typed event 84 includes it and the named one
                        // does not.
                        values.put("extra", "0");
                        reportUrgent("84", DataParseHandler.getInstance().encodeTypedEvent(84, values));
                        break;
                    case 3:
                        if (!uptimeEnabled) {
                            values.put("uptime2", System.currentTimeMillis() / 1000);
                        }
                        // Service-active records are dropped entirely when InfocSdk reports that
                        // no callback is required; reportCacheData has already updated the stored
                        // report time by then.
                        if (!InfocSdk.isCallbackRequired()) {
                            LogUtil.d("分析功能被关闭，不自动上报服务活跃");
                            return;
                        }

                        if (!TextUtils.isEmpty(activeTable) && datCache != null) {
                            reportUrgent(activeTable, DataParseHandler.getInstance().encodeNamedEvent(activeTable, values));
                        }
                        values.put("extra", "0");
                        reportUrgent("83", DataParseHandler.getInstance().encodeTypedEvent(83, values));
                        break;
                    case 4:
                        reportUrgent(table, parseHandler.encodeNamedEvent(table, values));
                        break;
                    case 5:
                        // The record is encoded before the CLOSED check, so a closed state still
                        // pays for the encoding but sends nothing.
                        byte[] plainData = parseHandler.encodeNamedEvent(table, values);
                        if (reportState == ReportState.CLOSED) {
                            LogUtil.d("上报被关闭");
                            return;
                        }
                        byte[] encrypted = null;
                        try {
                            // An initialization error kept by the key manager is rethrown here and
                            // ends the encryption attempt.
                            KeyManager keyManager = KeyManager.Holder.getInstance();
                            if (keyManager.initError != null) {
                                throw keyManager.initError;
                            }
                            KeyMaterial keyMaterial = keyManager.keyProvider.getKeyMaterial();
                            SecretKey secretKey = keyMaterial.secretKey;
                            byte[] encodedKey = keyMaterial.encodedKey;
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            byte[] iv;
                            byte[] cipherText;
                            // From Lollipop on, a fresh random 12-byte IV and a 128-bit tag are
                            // set explicitly; on older versions the cipher picks the IV, which is
                            // read back after encryption.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                iv = new byte[12];
                                keyManager.random.nextBytes(iv);
                                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
                                cipherText = cipher.doFinal(plainData);
                            } else {
                                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                                cipherText = cipher.doFinal(plainData);
                                iv = cipher.getIV();
                            }
                            // Example: a 16-byte encoded key, a 12-byte IV and 40 bytes of
                            // ciphertext give bodyLength 68 and a 76-byte packet; the key starts
                            // at offset 8, the IV at 24 and the ciphertext at 36.
                            int bodyLength = keyMaterial.encodedKey.length + iv.length + cipherText.length;
                            // 8字节头：两个固定标记、密钥长度(2字节)、IV长度、标签长度、正文长度(2字节)，之后依次为密钥、IV、密文
                            byte[] packet = new byte[bodyLength + 8];
                            packet[0] = 1;
                            Flags.getVersion();
                            packet[1] = 1;
                            // Lengths are written low byte first, so a 300-byte key gives 44 and
                            // then 1.
                            packet[2] = (byte) (encodedKey.length & 0xff);
                            packet[3] = (byte) (encodedKey.length >> 8 & 0xff);
                            packet[4] = (byte) iv.length;
                            packet[5] = 16;
                            packet[6] = (byte) (bodyLength & 0xff);
                            packet[7] = (byte) (bodyLength >> 8 & 0xff);
                            System.arraycopy(encodedKey, 0, packet, 8, encodedKey.length);
                            System.arraycopy(iv, 0, packet, encodedKey.length + 8, iv.length);
                            System.arraycopy(cipherText, 0, packet, encodedKey.length + 8 + iv.length, cipherText.length);
                            encrypted = packet;
                        } catch (Exception e) {
                            LogUtil.w("reportEncryptData:加密数据失败，tableName："
                                    + table
                                    + "errorMsg:" + e.getMessage());
                            LogUtil.d(e);
                        }
                        // A failed encryption leaves encrypted null, and the record is dropped
                        // without being saved.
                        if (encrypted != null) {
                            // When urgent reporting is not allowed or the state is SAVE_ONLY, the
                            // packet is stored under encrypt for the later cache drain instead of
                            // being sent.
                            if (!ReportConditions.isUrgentAllowed(context)
                                    || reportState == ReportState.SAVE_ONLY) {


                                ReportStore.save(context, "encrypt", table, encrypted);
                                return;
                            }
                            // EncryptReportCallback stores the packet under encrypt if the upload
                            // fails.
                            ReportUploader.getInstance().upload(encrypted, new EncryptReportCallback(CacheReporter.this, table));
                        }
                        break;
                    case 6:
                        // Types 6 and 7 are encoded as typed events 85 and 86 but filed in the
                        // batch store under the record's own table name.
                        reportBatch(table, parseHandler.encodeTypedEvent(85, values));
                        break;
                    case 7:
                        reportBatch(table, parseHandler.encodeTypedEvent(86, values));
                        break;
                    case 8:
                        reportUrgent(table, parseHandler.encodeTypedEvent(87, values));
                        break;

                    default:
                        break;
                }
            }
        };
        dataQueue = new DataQueue<>(builder);
    }

    /**
     * Double-checked creation: the second check inside the lock stops two threads that both saw
     * null from creating two instances.
     */
    public static CacheReporter getInstance() {
        if (instance == null) {
            synchronized (CacheReporter.class) {
                if (instance == null) {
                    instance = new CacheReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Callers only hand the record over; encoding, the session id and routing happen in the
     * consumer.
     */
    public final void enqueue(ReportData reportData) {
        dataQueue.offer(reportData);
    }

    /**
     * When urgent conditions hold and the state is not SAVE_ONLY, the data is sent at once and
     * stored under urgent only if the upload fails; otherwise it is stored right away for
     * reportCacheData to drain.
     */
    private void reportUrgent(final String tableName, final byte[] data) {
        if (reportState == ReportState.CLOSED) {
            LogUtil.d("上报被关闭");
            return;
        }

        if (ReportConditions.isUrgentAllowed(context) && reportState != ReportState.SAVE_ONLY) {
            // A null encoding is logged and dropped on this path.
            if (data == null) {
                LogUtil.e(tableName + " 埋点序列化为空，请检查传入数据和kfmt.dat中埋点对应字段是否一致");
                return;
            }
            ReportResultCallback callback = new ReportResultCallback() {
                @Override
                public final void onSuccess() {
                    LogUtil.d("上报数据成功：" + tableName);
                }

                @Override
                public final void onFailure(byte[] failed) {
                    LogUtil.d("上报数失败：" + tableName);
                    // The callback receives the bytes to save back, so a failed upload returns
                    // them to the urgent store.
                    ReportStore.save(context, "urgent", tableName, failed);
                }
            };

            ReportUploader uploader = ReportUploader.getInstance();
            uploader.executor.execute(new UploadTask(uploader,data,callback));
            return;
        }
        ReportStore.save(context, "urgent", tableName, data);
    }


    /**
     * Every record that is not closed is saved first, so a flush includes it. In OPEN with enabled
     * set, a flush runs once 50 saves are counted or ten minutes have passed; after a flush the
     * count is 1, so the 50th save after it triggers the next flush.
     */
    private void reportBatch(String tableName, byte[] bytes) {
        if (reportState == ReportState.CLOSED) {
            LogUtil.d("上报被关闭");
            return;
        }

        ReportStore.save(context, "batch", tableName, bytes);
        if (reportState == ReportState.OPEN && enabled) {
            long now = System.currentTimeMillis();
            if ((batchCount >= 50) || (now - lastBatchReportTime > 10 * 60 * 1000)) {
                sendBatchCache(null);
                batchCount = 0;
                lastBatchReportTime = now;
            }
            batchCount++;
            return;
        }


    }

    /**
     * Loads the whole batch store and uploads it when batch conditions hold; otherwise it
     * completes the callback at once, so a waiting chain still finishes.
     */
    private void sendBatchCache(ReportCallback callback) {
        if (ReportConditions.isBatchAllowed(context)) {
            byte[] bytes = ReportStore.load(context, "batch");
            ReportUploader.getInstance().upload(bytes, callback);
            return;
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * callback must not be null, since every early exit calls it directly so that callers such as
     * autoReportTask can clear their flags.
     */
    public final void reportCacheData(final ReportCallback callback) {
        if (context == null) {
            LogUtil.e("reportCacheData error , context is null ");
            callback.onComplete();
            return;
        }
        if (!enabled || reportState == ReportState.CLOSED) {
            LogUtil.d("不符合缓存上报条件，不是服务进程，或者上报开关被关闭");
            callback.onComplete();
            return;
        }
        long time = System.currentTimeMillis();
        // The stored time is checked at most once per six hours. If it is also older than six
        // hours, it is updated and a type 3 service-active record is queued; for example, a stored
        // time seven hours ago queues one, while two hours ago only refreshes the in-memory time.
        if (time - lastActiveReportTime > 6 * 60 * 60 * 1000) {
            long lastReportTime = ReportPrefs.getLong("sactive_report_time");
            // A stored value of -1 ends the call without queuing, draining or updating the
            // in-memory time, so the check repeats on the next call.
            if (lastReportTime == -1) {
                callback.onComplete();
                return;
            }
            if (time - lastReportTime > 6 * 60 * 60 * 1000) {
                ReportPrefs.putLong("sactive_report_time", time);
                ReportData reportData = new ReportData();
                reportData.type = 3;
                enqueue(reportData);
                LogUtil.d("产生服务活跃数据");
            }

            lastActiveReportTime = time;
        }
        // Draining needs OPEN, ten minutes since the last drain, and urgent conditions; the time
        // is recorded before uploading, so a second call during the drain is throttled.
        if ((reportState != ReportState.OPEN) || (time - lastUrgentReportTime <= 10 * 60 * 1000)
                || !ReportConditions.isUrgentAllowed(context)) {
            LogUtil.d("不符合缓存上报条件，网络状态不用或者距离上次检查不到10分钟");
            callback.onComplete();
            return;
        }
        LogUtil.d("符合缓存上报条件");
        lastUrgentReportTime = time;
        final ReportUploader uploader = ReportUploader.getInstance();
        // 依次上报紧急缓存、加密缓存和批量缓存，最后回调callback
        byte[] bytes = ReportStore.load(context, "urgent");
        uploader.upload(bytes, new ReportCallback() {
            @Override
            public final void onComplete() {
                // Each store is loaded inside the previous upload's completion callback, so the
                // stores are read one after another.
                byte[] bytes = ReportStore.load(context, "encrypt");
                uploader.upload(bytes, new ReportCallback() {
                    @Override
                    public final void onComplete() {
                        sendBatchCache(callback);
                    }
                });
            }
        });
    }

    /**
     * Requires context to be set. Cancelling job 345 first means that scheduling replaces any
     * pending job with that id.
     */
    public final void scheduleJob() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(345);
        }
        JobInfo.Builder builder = new JobInfo.Builder(345,
                new ComponentName(context, MyJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // The job runs only while the device is charging and idle and has any network. 3 * 1000 *
        // 1000 ms is 50 minutes: on N and later it is a one-shot job whose minimum latency equals
        // its deadline, and on earlier versions a periodic job.
        builder.setRequiresCharging(true);
        builder.setRequiresDeviceIdle(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMinimumLatency(3 * 1000 * 1000);
            builder.setOverrideDeadline(3 * 1000 * 1000);
        } else {
            builder.setPeriodic(3 * 1000 * 1000);
        }
        if (scheduler != null) {
            scheduler.schedule(builder.build());
            LogUtil.d("=============执行JobScheduler==========jobId:345");
        }
    }

    public final void setSessionId(String id) {
        sessionId = id;
        LogUtil.d("setSessionid:" + id);
    }

    /**
     * A gap of more than 30 seconds since the last onPause starts a new session; for example,
     * resuming 45 seconds after a pause renews the id, while 10 seconds keeps it. With
     * useBroadcastSession set, the new id is broadcast to this package instead of being set here.
     */
    public final void onResume(String name) {
        LogUtil.d("======== onResume name:" + name);
        resumeTime = System.currentTimeMillis();
        if (resumeTime - pauseTime > 30 * 1000) {
            if (useBroadcastSession) {
                Intent intent = new Intent();
                intent.setAction("com.base.infoc,broadcast.update_sessionid");
                intent.setPackage(context.getPackageName());
                intent.putExtra("sessionid", JsonToValues.generateSessionId());
                context.sendBroadcast(intent);
                return;
            }
            setSessionId(JsonToValues.generateSessionId());
        }

    }

    /**
     * Records the visible interval as a type 7 record, which the consumer stores in the batch
     * store as typed event 86, then tries a cache drain with an empty callback.
     */
    public final void onPause(String name) {
        LogUtil.d("======== onPause name:" + name);
        pauseTime = System.currentTimeMillis();
        if (InfocSdk.isCallbackRequired()) {
            ContentValues values = new ContentValues();
            values.put("resume_time", resumeTime);
            values.put("pause_time", pauseTime);
            values.put("activity_name", name);
            ReportData reportData = new ReportData();
            reportData.type = 7;
            reportData.values = values;
            reportData.tableName = "86";
            getInstance().enqueue(reportData);
        }
        LogUtil.d("onPause 事件尝试检查缓存数据:" + name);
        reportCacheData(new ReportCallback() {
            @Override
            public final void onComplete() {

            }
        });
    }

    /**
     * state must not be null, since its toString is logged.
     */
    public final void setReportState(ReportState state) {
        reportState = state;
        LogUtil.d("KinfocClient 开关状态：" + state.toString());
    }
}
