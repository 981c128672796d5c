package com.lannovio.obusdk.manage;

/**
 * OBU 命令监听：OBU 上报的指令数据（十六进制）
 */
public interface OnObuActionListener {
    void onObuAction(String data);
}
