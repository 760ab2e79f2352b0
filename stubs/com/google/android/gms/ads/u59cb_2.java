/*
 * Stand-in for the Google Mobile Ads SDK's native ad loader and its builder, under the obfuscated
 * names the app calls. No network is asked: a load answers on the main looper, with a native ad
 * whose headline is the unit id for a non-empty unit id (a content ad when a content listener is
 * set, else an app-install ad), and with error 1 (invalid request) for an empty one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.u59cb.u793a;
import com.google.android.gms.ads.u59cb.u85db;

public class u59cb_2 {
    private final u9a76 builder;

    private u59cb_2(u9a76 builder) {
        this.builder = builder;
    }

    /** Loads an ad for the request. */
    public void 驶(u5f0f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(builder.unitId)) {
                if (builder.adListener != null) {
                    builder.adListener.驶(1);
                }
            } else if (builder.contentListener != null) {
                builder.contentListener.驶(new u85db(builder.unitId));
            } else if (builder.appInstallListener != null) {
                builder.appInstallListener.驶(new u793a(builder.unitId));
            }
        });
    }

    public static class u9a76 {
        private final String unitId;
        private u793a.u9a76 appInstallListener;
        private u85db.u9a76 contentListener;
        private u9a76_2 adListener;

        public u9a76(Context context, String unitId) {
            this.unitId = unitId;
        }

        public u9a76 驶(u793a.u9a76 listener) {
            appInstallListener = listener;
            return this;
        }

        public u9a76 驶(u85db.u9a76 listener) {
            contentListener = listener;
            return this;
        }

        public u9a76 驶(u9a76_2 listener) {
            adListener = listener;
            return this;
        }

        public u9a76 驶(com.google.android.gms.ads.u59cb.u59cb options) {
            return this;
        }

        public u59cb_2 驶() {
            return new u59cb_2(this);
        }
    }
}
