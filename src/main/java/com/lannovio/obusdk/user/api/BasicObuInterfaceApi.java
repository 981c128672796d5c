package com.lannovio.obusdk.user.api;

import android.content.Context;

import com.lannovio.obusdk.data.CardConsumeRecord;
import com.lannovio.obusdk.data.CardInformation;
import com.lannovio.obusdk.data.CardOwner;
import com.lannovio.obusdk.data.CardTransactionRecord;
import com.lannovio.obusdk.data.Device;
import com.lannovio.obusdk.data.ServiceStatus;

import java.util.List;

/**
 * 功能描述：OBU设备基本功能接口<br>
 * <p>所有与OBU设备进行交互，都需要使用本接口</p>
 */
public interface BasicObuInterfaceApi {

    /**
     * 初始化 SDK 对设备的资源
     * @param context 上下文
     */
    void initialize(Context context);
    
    /**
     * 获取蓝牙扫描结果
     * <p>提供用户使用第三方 UI，获取当前页面的设备列表</p>
     * @param deviceList 存放设备列表的容器
     * @param timeout 超时时间，单位毫秒
     * @return 函数状态
     */
    ServiceStatus getScanResult(List<Device> deviceList, long timeout);

    /**
     * 连接设备
     * <p>输入 MAC 地址，连接指定设备</p>
     * @param macAddressSearch 设备 MAC 地址
     * @return 函数状态
     */
    ServiceStatus connectDevice(String macAddressSearch);

    /**
     * 连接设备
     * <p>自动搜索符合条件的设备进行连接</p>
     * @return 函数状态
     */
    ServiceStatus connectDevice();

    /**
     * 断开蓝牙连接
     */
    void disconnectDevice();

    /**
     * 断开连接并且释放链接
     */
    void releaseResources();

    /**
     * 设备透传指令
     * <p>发送透传指令到OBU设备</p>
     *
     * @param automatic 面签模式 true 选择自动面签 false 暂不使用 1 0
     * @param area      应用区域选择 0 为无应用 1 为应用区逃费 2为无应用区的逃费场景。
     * @param aid       IC卡交易进行交易sdk主动提供aid
     * @param aidLen    aid长度
     * @param response      OBU返回响应包
     * @return ServiceStatus(转换后数据)
     */
    ServiceStatus transCommand(boolean automatic, byte area, byte[] aid, int aidLen, byte[] response);

    /**
     * 卡片指令
     * <p>使用安徽卡指令格式发送指令,内部会填充LC LE等数据</p>
     * @param cla 安徽卡格式 必须为 01 或者 00
     * @param apdu 发送报文
     * @return 服务状态包
     */
    ServiceStatus cosCommand(byte cla, String apdu);

    /**
     * 发送卡片apdu指令
     * @param apdu 卡片apdu指令
     * @return 数据状态
     */
    ServiceStatus cardCommand(String apdu);

    /**
     * OBU 命令交易指令
     * <p>用于发送 OBU 部分指令，使用指令和响应格式和 ISO 7816 保持一致</p>
     * @param obuCmd OBU 命令
     * @return 服务状态 0x0100 [ if( 错误码 = 0x0008 ) 错误码 + 状态码 0x0008 + 内部指令返回字符串 (32字节)] [ + 0x6986 ]
     */
    ServiceStatus seCommand(String obuCmd);

    /**
     * 读取设备信息
     * <p>获取与设备相关的各式信息: 电量、版本号...</p>
     * @return 服务状态包
     */
    ServiceStatus getDeviceInformation();

    /**
     * 获取当前卡片主要信息
     * @param cardInformation 卡片主要信息
     * @return 服务状态包
     */
    ServiceStatus getCardInformation(CardInformation cardInformation);

    /**
     * 圈存初始化、获取 TAC
     * <p>圈存初始化过程中，向终端上送充值金额，之后通过终端获取 MAC1</p>
     * @param money  充值金额
     * @param showCardRecord 是否读取卡片记录
     * @param cardTime 交易时间 用于充值记录上传
     * @param driveNum 车辆识别码 用于充值记录上传
     * @param remark 订单备注信息
     * @return 状态
     */
    ServiceStatus loadCreditGetMac1(String money, int showCardRecord, String cardTime, String driveNum, String remark, String ver);

    /**
     * 圈存写卡指令
     * <p>用于圈存初始化为充值金额，MAC1 通过了服务器后，在卡片进行写入</p>
     * @param dataSign 签名数据 (TAC(8) + MAC2(8))
     * @return 服务状态包
     */
    ServiceStatus loadCreditWriteCard(String dataSign);

    /**
     * 读取交易记录
     * @param recordNum 读取记录数
     * @param list  交易记录列表
     * @return 服务返回状态
     */
    ServiceStatus readCardTransactionRecord(String ver, int recordNum, List<CardTransactionRecord> list);

    /**
     * 消费记录查询
     * @param numberOfRecords 交易记录条数 1~15 或者 00(查询全部)
     * @param list 数据列表
     * @return 服务状态
     */
    ServiceStatus readCardConsumeRecord(int numberOfRecords, List<CardConsumeRecord> list);

    /**
     * 读取持卡人信息
     * @param type 01:明文 02:加密
     * @return 服务状态
     */
    ServiceStatus   readCardOwnerInfo( String type, CardOwner cardOwner);

    /**
     * 模块复位
     * @param timeout  复位等待毫秒数
     * @return 服务状态包
     */
    ServiceStatus moduleReset(byte timeout);
}
