package com.xy.common.xysdk.util;

/**
 * 排队中的接口调用
 */
public interface PendingTask {
}
