package com.lannovio.obusdk.user.api;

import com.lannovio.obusdk.data.ServiceStatus;

/**
 * 功能描述：OBU设备河南银联接口
 * <p>使用认证时需要{@link BasicObuInterfaceApi#initialize(Context)}初始化</p>
 */
public interface UnionPayInterfaceApi {

    /**
     * 读取ef04文件内容(S2421 银联秘钥写入指令)
     * <p>用于读取 OBU 本地 ef04 文件的内容, 用于与云端进行校验</p>
     * @return 获取ef04文件指令状态
     */
    ServiceStatus readEF04();

    /**
     * 写入更新ef04文件内容
     * <p>用于将 OBU 云端对应的 ef04 文件的内容写入 OBU 本地</p>
     * @return 更新ef04文件指令状态
     */
    ServiceStatus writeEF04(String hexString);
}
