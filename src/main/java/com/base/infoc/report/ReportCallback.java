package com.base.infoc.report;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.base.infoc.model.InitCallback;

/**
 * The app's answer to the reporter's init: the channel goes into the public data as "cn".
 */
public class ReportCallback implements InitCallback {
    private String channel;

    public ReportCallback(Context context) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public ContentValues getPublicValues() {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(channel)) {
            values.put("cn", channel);
        }
        return values;
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }
}
