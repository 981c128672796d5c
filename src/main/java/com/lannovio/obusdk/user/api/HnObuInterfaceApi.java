package com.lannovio.obusdk.user.api;

import com.lannovio.obusdk.data.ServiceStatus;

/**
 * 功能描述：OBU设备连接河南格式接口
 * <p>使用认证时需要{@link BasicObuInterfaceApi#initialize(Context)}初始化</p>
 */
public interface HnObuInterfaceApi {

    /**
     * T0请求数据
     * @param consumeMoney 充值金额 分
     * @return 服务状态
     */
    ServiceStatus loadCreditT0reqData(String consumeMoney);

    /**
     * T0消费获取MAC
     * @param unknow 不明数据
     * @return 服务状态
     */
    ServiceStatus transA1(String unknow);

    /**
     * 激活 ESAM
     * @param unknow 不明数据
     * @return 服务状态
     */
    ServiceStatus esamActive(String unknow);

    /**
     * 获取设备信息
     * @return 设备信息 + 设备 SE 信息
     */
    ServiceStatus getDeviceSE();

    /**
     * 密文写卡操作
     * @param unknow1 不明数据1
     * @param unknow2 不明数据2
     * @return 服务状态
     */
    ServiceStatus miwenCommand(String unknow1, String unknow2);
}
