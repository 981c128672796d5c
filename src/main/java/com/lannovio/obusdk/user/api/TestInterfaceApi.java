package com.lannovio.obusdk.user.api;

import com.lannovio.obusdk.data.ServiceStatus;

/**
 * 功能描述：OBU设备测试接口<br>
 * <p>使用认证时需要{@link BasicObuInterfaceApi#initialize(Context)}初始化</p>
 */
public interface TestInterfaceApi {
    /**
     * 读OBUSN
     * @return 服务状态 (SN)
     */
    ServiceStatus readSn();

    /**
     * 来修改OBU的SN号
     * @param sn 规则: 11位的字符串
     * @return 服务状态
     */
    ServiceStatus writeSn(String sn);

    /**
     * 读MAC地址
     * @return 服务状态 (modif: 4;  mac: 12(6字节))
     */
    ServiceStatus readMac();

    /**
     * 写MAC地址
     * @return 服务状态
     */
    ServiceStatus writeMac();

    /**
     * 写密钥
     * @param szKeyVal 密钥值 (32位的字符串，对应16字节)
     * @param keyId 密钥ID  (0: 明文密钥 1: 3des还是密钥, 2 : 国密 sm4 密钥 3 : 正式版 DES 普通密钥)
     * @return 服务状态
     */
    ServiceStatus writeKey(String szKeyVal, int keyId);

    /**
     * 读终端ID
     * <p>一般有字母,数字,回车三种组合,这里将字母数字切开判断与存储</p>
     * @return 服务状态(szTerminalID)
     */
    ServiceStatus readVerId();

    /**
     * 读版本号
     * <p>获取OBU的版本信息</p>
     * @return 服务状态(szVersion: 版本号结构体 数据位 → 字母 0 0 0 0)
     */
    ServiceStatus readVersion();

    /**
     * 读电量
     * <p>获取OBU的电量检测</p>
     * @return 服务状态(szElectricity: 电量百分比)
     */
    ServiceStatus readElectricity();

    /**
     * OBU日志开关
     * <p>用于关闭 OBU 的日志输出</p>
     * @param on 开关
     * @return 服务状态
     */
    ServiceStatus logSwitch(boolean on);

    /**
     * 圈提
     * <p>圈提指令, 圈提 APDU 指令, 该指令用于将非接资金圈提到全国通卡的非接金额中, 该方法会 <b>传出服务器上传 MAC</b>, 在 OBU 和 CARD 中圈提资金</p>
     * @param money 圈提金额
     * @return 服务状态
     */
    ServiceStatus transferCard(int money);

    /**
     * 圈存
     * <p>圈存指令, 圈存 APDU 指令, 该指令用于将非接卡片内的金额圈存到 OBU 中, 在 OBU 端存在一个资金池, 该方法会 <b>传出服务器上传 MAC</b>, 在 OBU 中完成资金的充值</p>
     * @param money 圈存金额
     * @return 服务状态
     */
    ServiceStatus purchaseCard(int money);
}
