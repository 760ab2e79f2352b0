package com.base.infoc.model;

import android.content.ContentValues;

public interface InitCallback {
    /** Called once the event table is loaded. */
    void refresh();

    /** Merged into the common values; never null. */
    ContentValues getPublicValues();

    void setChannel(String channel);
}
