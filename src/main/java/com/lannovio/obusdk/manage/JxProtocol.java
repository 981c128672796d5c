package com.lannovio.obusdk.manage;

/**
 * OBU 指令帧：起始字节 | 命令码 | 长度(2字节，高位在前) | 数据 | 命令码至数据的异或校验。
 * 应答帧与请求命令码相同，数据首字节为 {@link StatusList} 状态。
 */
public class JxProtocol {
	public static final byte FRAME_START = (byte) 0xA5;
	/** OBU 主动发来的单字节点灯请求，SDK 回应 FLASH_LED_ANSWER */
	public static final byte FLASH_LED_REQUEST = (byte) 0xAA;
	public static final byte FLASH_LED_ANSWER = 0x05;

	// 命令码
	public static final byte CMD_TRANS = 0x01;
	public static final byte CMD_CARD = 0x02;
	public static final byte CMD_SE = 0x03;
	public static final byte CMD_RESET = 0x04;
	public static final byte CMD_DEVICE_INFO = 0x05;
	public static final byte CMD_READER_STATE = 0x10;
	public static final byte CMD_LIGHT = 0x11;
	public static final byte CMD_READER_INFO = 0x12;
	public static final byte CMD_CHECK_READER = 0x13;
	public static final byte CMD_GEN_RSA = 0x14;
	public static final byte CMD_GET_PUBKEY = 0x15;
	public static final byte CMD_PUBKEY_ENCRYPT = 0x16;
	public static final byte CMD_PRIKEY_DECRYPT = 0x17;
	public static final byte CMD_DATA_SIGN = 0x18;
	public static final byte CMD_PUBKEY_VERIFY = 0x19;
	public static final byte CMD_SAVE_CERT = 0x1A;
	public static final byte CMD_GET_CERT = 0x1B;
	public static final byte CMD_READER_APDU = 0x1C;
	public static final byte CMD_CARD_CHECK_LISTEN = 0x1D;
	public static final byte CMD_OBU_ACTION_LISTEN = 0x1E;
	public static final byte CMD_AUTH_DEV = 0x20;
	public static final byte CMD_T0_REQ = 0x21;
	public static final byte CMD_TRANS_A1 = 0x22;
	public static final byte CMD_ESAM_ACTIVE = 0x23;
	public static final byte CMD_DEVICE_SE = 0x24;
	public static final byte CMD_MIWEN = 0x25;
	public static final byte CMD_DISCONNECT_BT = 0x26;
	public static final byte CMD_READ_SN = 0x30;
	public static final byte CMD_WRITE_SN = 0x31;
	public static final byte CMD_READ_MAC = 0x32;
	public static final byte CMD_WRITE_MAC = 0x33;
	public static final byte CMD_WRITE_KEY = 0x34;
	public static final byte CMD_READ_VER_ID = 0x35;
	public static final byte CMD_READ_VERSION = 0x36;
	public static final byte CMD_READ_ELECTRICITY = 0x37;
	public static final byte CMD_LOG_SWITCH = 0x38;
	public static final byte CMD_TRANSFER = 0x39;
	public static final byte CMD_PURCHASE = 0x3A;
	public static final byte CMD_READ_EF04 = 0x3B;
	public static final byte CMD_WRITE_EF04 = 0x3C;
	// OBU 主动上报的帧
	public static final byte EVT_CARD_CHECK = 0x50;
	public static final byte EVT_OBU_ACTION = 0x51;

	// 广播类型（getBroadCastCommand 的返回值）
	public static final int BROADCAST_CARD_CHECK = 1;
	public static final int BROADCAST_OBU_ACTION = 2;
	public static final int BROADCAST_FLASH_LED = 3;

	private static RingBuf ring = new RingBuf();
	static byte[] broadCastData;

	public static void ringWrite(byte[] data, int start, int len) {
		ring.ringWrite(data, start, len);
	}

	public static void initRing() {
		ring.initRing();
	}

	public static byte[] readFrame() {
		return readFrame(ring);
	}

	public static byte xor(byte[] data, int start, int len) {
		byte check = 0;
		for (int i = start; i < start + len; i++) {
			check ^= data[i];
		}
		return check;
	}

	public static byte[] buildFrame(byte cmd, byte[] data) {
		byte[] frame = new byte[data.length + 5];
		frame[0] = FRAME_START;
		frame[1] = cmd;
		frame[2] = (byte) ((data.length >> 8) & 0xFF);
		frame[3] = (byte) (data.length & 0xFF);
		System.arraycopy(data, 0, frame, 4, data.length);
		frame[frame.length - 1] = xor(frame, 1, frame.length - 2);
		return frame;
	}

	/**
	 * 从环形缓冲取出一个完整帧（含起始字节与校验字节），不完整时留在缓冲中并返回 null。
	 * 起始字节之前的字节被丢弃。
	 */
	static byte[] readFrame(RingBuf ring) {
		byte[] head = new byte[4];
		do {
			ring.keepReadPoint();
			if (ring.ringRead(head, 0, 1) == 0) {
				return null;
			}
		} while (head[0] != FRAME_START);
		if (ring.ringSize() < 3) {
			ring.restoreReadPoint();
			return null;
		}
		ring.ringRead(head, 1, 3);
		int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
		if (ring.ringSize() < len + 1) {
			ring.restoreReadPoint();
			return null;
		}
		byte[] frame = new byte[len + 5];
		System.arraycopy(head, 0, frame, 0, 4);
		ring.ringRead(frame, 4, len + 1);
		return frame;
	}

	/**
	 * 判断 OBU 发来的数据包是否为主动上报：应答返回 0，上报返回其类型并保留该包。
	 */
	public static int getBroadCastCommand(byte[] packet) {
		int type = 0;
		if (packet.length == 1 && packet[0] == FLASH_LED_REQUEST) {
			type = BROADCAST_FLASH_LED;
		} else if (packet.length > 4 && packet[0] == FRAME_START) {
			if (packet[1] == EVT_CARD_CHECK) {
				type = BROADCAST_CARD_CHECK;
			} else if (packet[1] == EVT_OBU_ACTION) {
				type = BROADCAST_OBU_ACTION;
			}
		}
		if (type != 0) {
			broadCastData = packet;
		}
		return type;
	}
}
