package com.lannovio.obusdk.manage;

/**
 * 灯光点亮监听：收到 OBU 的 0xAA 请求后回调（SDK 已回应 0x05）
 */
public interface OnObuFlashLedListener {
    void onFlashLed();
}
