/*
 * Bound service that exposes the CacheReporter singleton over AIDL. getSessionId reads
 * CacheReporter.sessionId, setSessionId forwards to CacheReporter.onResume, and setChannel
 * forwards to CacheReporter.onPause.
 */
package com.base.infoc.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 用于保存SessionId
 */
public class InfocService extends Service {
    private SessionBinder binder;


    public InfocService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate before onBind, so every bind receives this one binder instance.
        binder = new SessionBinder();
    }

    final class SessionBinder extends IMyAidlInterface.Stub {

        @Override
        public final String getSessionId() {
            return CacheReporter.getInstance().sessionId;
        }

        @Override
        public final void setSessionId(String sessionId) {
            CacheReporter.getInstance().onResume(sessionId);
        }

        @Override
        public final void setChannel(String channelName) {
            CacheReporter.getInstance().onPause(channelName);
        }
    }
}
