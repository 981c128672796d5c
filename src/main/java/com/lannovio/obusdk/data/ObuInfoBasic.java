package com.lannovio.obusdk.data;

/**
 * OBU 模块信息
 */
public class ObuInfoBasic {
    public String sn;
    public String version;
}
