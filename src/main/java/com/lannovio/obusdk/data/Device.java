package com.lannovio.obusdk.data;

/**
 * 扫描到的蓝牙设备
 */
public class Device {
    public String name;
    public String mac;
    public int rssi;
}
