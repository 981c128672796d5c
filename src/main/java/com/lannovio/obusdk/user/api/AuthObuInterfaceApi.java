package com.lannovio.obusdk.user.api;

import com.lannovio.obusdk.data.ServiceStatus;

/**
 * 功能描述：OBU设备认证上传接口
 * <p>使用认证时需要{@link BasicObuInterfaceApi#initialize(Context)}初始化</p>
 */
public interface AuthObuInterfaceApi {
    /**
     * 设备认证上传
     * <p>0x9000 发送OBU终端信息到服务器进行校验，一致后才能进行之后的相关操作</p>
     *
     * @param type 认证方式
     * @param cardSn 卡片号
     * @return 认证指令状态
     */
    ServiceStatus intAuthDev(int type, String cardSn, String orderSn);
}
