package com.base.infoc.model;

import android.content.ContentValues;

/**
 * A queued record. Types: 1 named batch, 2 urgent "84", 3 active "83", 4 named urgent,
 * 5 encrypted, 6 batch "85", 7 batch "86", 8 urgent "87"; 0 is invalid.
 */
public class ReportData {
    public int type;
    public ContentValues values;
    public String tableName;
}
