package com.lannovio.obusdk.manage;

/**
 * SDK 入口
 */
public class BleApi {
	/** 应用区域，由 transCommand 的 area 设置；为 2 时应答走 GdProtocol */
	public static byte mAreaFlag = 0;
}
