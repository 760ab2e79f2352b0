/*
 * Has a single constant, All, the only scope a caller can pass.
 */
package com.base.infoc.model;

public enum ReportScope {
    All
}
