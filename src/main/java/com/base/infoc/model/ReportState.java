package com.base.infoc.model;

/**
 * OPEN sends, SAVE_ONLY stores without sending, CLOSED drops.
 */
public enum ReportState {
    OPEN, SAVE_ONLY, CLOSED
}
