/*
 * Static slot shared across code for one IMyAidlInterface reference.
 */
package com.base.infoc.base;

/**
 * 服务的引用保持类
 */
public final class ServiceHolder {
    public static IMyAidlInterface service;
}
