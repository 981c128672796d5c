package com.lannovio.obusdk.user.api;

import com.lannovio.obusdk.data.ObuInfoBasic;
import com.lannovio.obusdk.data.ServiceStatus;
import com.lannovio.obusdk.manage.OnCardCheckListener;
import com.lannovio.obusdk.manage.OnObuActionListener;
import com.lannovio.obusdk.manage.OnObuFlashLedListener;

/**
 * 功能描述：OBU设备其他接口
 * <p>使用认证时需要{@link BasicObuInterfaceApi#initialize(Context)}初始化</p>
 */
public interface OtherInterfaceApi {

    /**
     * 查询RFID 模块是否可用
     * @return 可用则返回通用响应包，不可用则返回超时
     */
    ServiceStatus qryReaderState();

    /**
     * 灯光与震动调用
     * @param lightNum    灯光, 0x00为不亮, 0x01为绿灯常亮, 0xff为红灯常亮, 0x02~0x
     *                    fe为红灯闪(闪烁时间x * 50ms还未关闭灯则灭灯)
     * @param vibrateTime 震动, 0x00为不震动,0x01~0xff为震动时间(单位ms)
     * @return 状态
     */
    ServiceStatus sendLightNums(int lightNum, int vibrateTime);

    /**
     * 查询OBU模块信息
     * @param obuInfo 设备信息结构体
     * @return 服务状态
     */
    ServiceStatus qryReaderInfo(ObuInfoBasic obuInfo);

    /**
     * OBU模块自检接口
     *
     * @param parity 偶校验码 - 从content的第二个字节和末尾进行异或，最终的结果备好进行校验,解析结果为 1
     * @param length 需要自检的长度
     * @return 服务状态
     */
    ServiceStatus checkReader(byte[] parity, int length);

    /**
     * 获取并保存模块生成的公有密钥对
     * <p>模块根据调用本API的参数，产生2048位或者1024位密钥对，并将公钥保存到Host并返回，私钥保存在模块内部,模块公钥必须先产生，前置使用</p>
     * <p>密钥长度 - 0x01有效，0x02无效; 064 - C +  A * N Byte + 032 * N Byte</p>
     *
     * @param keyLen 密钥长度 0 >> 1024, 1 >> 2048
     * @return 服务状态
     */
    ServiceStatus genRsaKey(int keyLen);

    /**
     * 保存证书到模块
     * <p>模块保存证书数据到模块内部</p>
     * <p><输入参数> 证书包下标，证书包总包数，证书响应包及证书数据包的长度固定为（C=160 Byte）</p>
     *
     * @param cert 证书
     * @return 服务状态
     */
    ServiceStatus saveCert(String cert);

    /**
     * 获取保存到模块的证书
     * <p>根密钥ID，本型号OBU只支持根密钥1</p>
     *
     * @return r - 证书数据 T值未默认1
     */
    ServiceStatus getCert();

    /**
     * 获取保存在模块中的公有密钥
     * @param keyId 公钥id
     * @return 服务状态
     */
    ServiceStatus getPubkey(byte[] keyId);

    /**
     * 使用模块中存储的公钥加密数据
     * <p>公钥加密的最大长度为117字节</p>
     * @param cpm 待加密数据
     * @param encrypt 加密方式: 公钥加密 / 私钥加密
     * @param result 数据(字符串)
     * @return 服务状态
     */
    ServiceStatus pubkeyEncypt(byte[] cpm, int encrypt, byte[] result);

    /**
     * 使用模块存储的私钥解密数据
     * <p>本指令用于使用模块中存储的私钥对加密过的数据进行解密</p>
     * @param encryptData 待解密数据
     * @param encryptFlag 加密方式 0x00公钥加密的数据，模块将使用私钥对其进行解密。0x01私钥加密的数据，模块将使用公钥对其进行解密
     * @param result 执行结果(字符串)
     * @return 服务状态
     */
    ServiceStatus prikeyDecypt(byte[] encryptData, int encryptFlag, byte[] result);

    /**
     * 使用模块中存储的私钥对数据签名
     * <p>通过附加上签名数据，可以验证其真实性</p>
     * <p>钥加密时，原始数据Cpm最大长度为245字节，配合模块公钥对加密后的数据进行解密时，解密后的数据为签名数据，长度为128字节</p>
     *
     * @param cpm       需要签名的数据
     * @param keyIndex  0x00本模块不关心本字段
     * @param dataSigin 签名结果
     * @return 服务状态
     */
    ServiceStatus getDataSign(byte[] cpm, int keyIndex, byte[] dataSigin);

    /**
     * 使用模块中存储的公钥解签名
     * @param dataSigin 签名数据
     * @param keyId 需要验证的公钥id
     * @param recvCpm 解密数据
     * @param recvLen 解密后条数
     * @return 服务状态
     */
    ServiceStatus pubkeyVerify(byte[] dataSigin, int keyId, byte[] recvCpm, int recvLen);

    /**
     * Host可以调用本命令让模块执行读卡操作
     * <p>通过卡上传空数据来判断reader是否在线</p>
     * <p>根据OBU的响应判断是否需要卡上响应 有用apdu部分</p>
     * @param byte31 依靠此判断是否需要有卡响应
     * @param cardApdu 需要发送的卡片apdu
     * @param response TAG + 数据
     * @return 服务状态
     */
    ServiceStatus sendReaderApdu(byte byte31, String cardApdu, String[] response);

    /**
     * 车牌检测监听
     * <p>OBU 端实现串口输入车牌数据,包含了 OBU 变量,可以进行过车判断</p>
     * <p>添加车牌检测监听是会自动进行 sendLightNums 灯光与震动调用事件, 内容对于用户而言为不可见状态</p>
     * @param enable 启动
     * @param overtime 超时
     * @param onCardCheckListener 监听事件
     * @return 启动状态
     */
    ServiceStatus startCardCheckListener(boolean enable, int overtime, OnCardCheckListener onCardCheckListener);

    /**
     * OBU 命令监听
     * <p>OBU 端需要实现串口输入指令数据,本监听事件会监听 1 ~ 3 秒所接收到的字符串 >> 此后可以进行对应指令的相应</p>
     * @param enable 是否激活
     * @param onObuActionListener 监听事件
     * @return 服务是否启动成功
     */
    ServiceStatus startObuActionListener(boolean enable, OnObuActionListener onObuActionListener);

    /**
     * 灯光状态点亮监听
     * <p>OBU 端需要实现串口输入指令数据,本监听事件会监听 100ms 内所接收到的字符,在读取到对应字符 0xAA 时,会直接相应一个 0x05, 这是返回成功指令, 用于向服务器汇报成功</p>
     * <p>接收到的指令有: OBU_04, OBU_48, WT588</p>
     * @param onObuFlashLedListener 监听事件
     * @return 服务是否启动成功
     */
    ServiceStatus startObuFlashLedListener(OnObuFlashLedListener onObuFlashLedListener);
}
