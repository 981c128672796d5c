package com.lannovio.obusdk.data;

/**
 * 服务状态：状态码与信息（成功时为结果数据的十六进制字符串，失败时为错误说明）
 */
public class ServiceStatus {
    public int code;
    public String info;

    public ServiceStatus(int code, String info) {
        this.code = code;
        this.info = info;
    }

    @Override
    public String toString() {
        return String.format("%04X:%s", code, info);
    }
}
