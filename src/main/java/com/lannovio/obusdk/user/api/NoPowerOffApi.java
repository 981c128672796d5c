package com.lannovio.obusdk.user.api;

import com.lannovio.obusdk.data.ServiceStatus;

/**
 * 功能描述：不下电接口
 * <p>使用认证时需要{@link BasicObuInterfaceApi#initialize(Context)}初始化</p>
 */
public interface NoPowerOffApi {
    /**
     * 断开蓝牙连接
     * <p>使用不下电功能，本地不断开蓝牙，但是服务端需要蓝牙断开，使用本指令通知服务端</p>
     * <p>当前没有蓝牙连接时，本指令也可以发送成功</p>
     * @return 服务
     */
    ServiceStatus disconnectBluetooth();
}
