/*
 * Callback through which the SDK hands over card-check event data as hex text.
 */
package com.lannovio.obusdk.manage;

/**
 * 车牌检测监听：OBU 上报的检测数据（十六进制）
 */
public interface OnCardCheckListener {
    void onCardCheck(String data);
}
