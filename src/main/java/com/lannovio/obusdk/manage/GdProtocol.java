package com.lannovio.obusdk.manage;

/**
 * 应用区域 2 的应答缓冲，帧格式与 {@link JxProtocol} 相同。
 */
public class GdProtocol {
	private static RingBuf ring = new RingBuf();

	public static void ringWrite(byte[] data, int start, int len) {
		ring.ringWrite(data, start, len);
	}

	public static void initRing() {
		ring.initRing();
	}

	public static byte[] readFrame() {
		return JxProtocol.readFrame(ring);
	}
}
