package com.lannovio.obusdk.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.lannovio.obusdk.data.CardConsumeRecord;
import com.lannovio.obusdk.data.CardInformation;
import com.lannovio.obusdk.data.CardOwner;
import com.lannovio.obusdk.data.CardTransactionRecord;
import com.lannovio.obusdk.data.Device;
import com.lannovio.obusdk.data.ObuInfoBasic;
import com.lannovio.obusdk.data.ServiceStatus;
import com.lannovio.obusdk.recharge.BluetoothObuCallback;
import com.lannovio.obusdk.user.api.AuthObuInterfaceApi;
import com.lannovio.obusdk.user.api.BasicObuInterfaceApi;
import com.lannovio.obusdk.user.api.HnObuInterfaceApi;
import com.lannovio.obusdk.user.api.NoPowerOffApi;
import com.lannovio.obusdk.user.api.OtherInterfaceApi;
import com.lannovio.obusdk.user.api.TestInterfaceApi;
import com.lannovio.obusdk.user.api.UnionPayInterfaceApi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * SDK 入口：应用 new BleApi() 后调用 initialize(context)，再扫描、连接并发送指令。
 * <p>指令阻塞等待应答，请勿在主线程调用。</p>
 */
public class BleApi implements BasicObuInterfaceApi, OtherInterfaceApi, AuthObuInterfaceApi, HnObuInterfaceApi,
		NoPowerOffApi, TestInterfaceApi, UnionPayInterfaceApi {
	public static final UUID SERVICE_UUID = UUID.fromString("0000FEE7-0000-1000-8000-00805F9B34FB");
	public static final UUID WRITE_UUID = UUID.fromString("0000FEC7-0000-1000-8000-00805F9B34FB");
	public static final UUID INDICATE_UUID = UUID.fromString("0000FEC8-0000-1000-8000-00805F9B34FB");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	private static final int SCAN_TIME = 1000;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int COMMAND_TIMEOUT = 3000;
	private static final int OK = TransErrorCode.STATUS_OK;
	private static final int SW_NO_RECORD = 0x6A83;
	/** 圈存密钥索引与终端机编号 */
	private static final String LOAD_KEY_INDEX = "01";
	private static final String LOAD_TERMINAL = "000000000001";
	private static final Charset GBK = Charset.forName("GBK");

	/** 应用区域，由 transCommand 的 area 设置；为 2 时应答走 GdProtocol */
	public static byte mAreaFlag = 0;

	private Context mContext;
	private BluetoothAdapter mAdapter;
	private BluetoothGatt mGatt;
	private String mMac;
	private BluetoothObuCallback mCallback;
	private OnCardCheckListener mCardCheckListener;
	private OnObuActionListener mObuActionListener;
	private OnObuFlashLedListener mFlashLedListener;
	/** genRsaKey 得到的模块公钥，保存在 Host */
	private byte[] mPubKey;
	/** loadCreditGetMac1 的交易时间 yyyyMMddHHmmss，写卡时使用 */
	private String mLoadTime;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			MyUtil.writeLog("connection state " + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				ProtoBufProtocol.setHandle(null);
				if (mCallback != null) {
					mCallback.onDisconnect();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			if (service == null) {
				return;
			}
			ProtoBufProtocol.setHandle(gatt);
			BluetoothGattCharacteristic indicate = service.getCharacteristic(INDICATE_UUID);
			gatt.setCharacteristicNotification(indicate, true);
			BluetoothGattDescriptor config = indicate.getDescriptor(CLIENT_CONFIG_UUID);
			config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			gatt.writeDescriptor(config);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			int type = ProtoBufProtocol.recvProtoProcess(characteristic.getValue());
			if (type != 0) {
				onBroadcast(type, JxProtocol.broadCastData);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			ProtoBufProtocol.SendDataSuccess();
		}
	};

	/** 设置连接与指令事件回调 */
	public void setBluetoothObuCallback(BluetoothObuCallback callback) {
		mCallback = callback;
	}

	@Override
	public void initialize(Context context) {
		mContext = context.getApplicationContext();
		mAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public ServiceStatus getScanResult(final List<Device> deviceList, long timeout) {
		BluetoothLeScanner scanner = mAdapter == null ? null : mAdapter.getBluetoothLeScanner();
		if (scanner == null) {
			return status(StatusList.STATUS_FAIL);
		}
		ScanCallback scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				synchronized (deviceList) {
					String mac = result.getDevice().getAddress();
					for (Device device : deviceList) {
						if (device.mac.equals(mac)) {
							device.rssi = result.getRssi();
							return;
						}
					}
					Device device = new Device();
					device.name = result.getDevice().getName();
					device.mac = mac;
					device.rssi = result.getRssi();
					deviceList.add(device);
				}
			}
		};
		scanner.startScan(scanCallback);
		MyUtil.delayms((int) timeout);
		scanner.stopScan(scanCallback);
		return new ServiceStatus(OK, "");
	}

	@Override
	public ServiceStatus connectDevice(String macAddressSearch) {
		releaseResources();
		mMac = macAddressSearch;
		mGatt = mAdapter.getRemoteDevice(macAddressSearch).connectGatt(mContext, false, mGattCallback);
		long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
		while (!ProtoBufProtocol.canSendData()) {
			if (System.currentTimeMillis() > end) {
				releaseResources();
				if (mCallback != null) {
					mCallback.onConnectTimeout();
				}
				return status(StatusList.STATUS_TIMEOUT);
			}
			MyUtil.delayms(20);
		}
		MyUtil.writeLog("connected " + macAddressSearch);
		if (mCallback != null) {
			mCallback.onConnectSuccess();
		}
		return new ServiceStatus(OK, "");
	}

	@Override
	public ServiceStatus connectDevice() {
		List<Device> devices = new ArrayList<>();
		getScanResult(devices, SCAN_TIME);
		Device best = null;
		for (Device device : devices) {
			if (best == null || device.rssi > best.rssi) {
				best = device;
			}
		}
		return best == null ? status(StatusList.STATUS_NOTAGE) : connectDevice(best.mac);
	}

	@Override
	public void disconnectDevice() {
		if (mGatt != null) {
			mGatt.disconnect();
		}
	}

	@Override
	public void releaseResources() {
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
		ProtoBufProtocol.setHandle(null);
	}

	private static ServiceStatus status(byte status) {
		return new ServiceStatus(status & 0xFF, StatusList.GetErrInfo(status));
	}

	private ServiceStatus error(byte cmd, byte status) {
		ServiceStatus st = status(status);
		if (mCallback != null) {
			mCallback.onError(String.format("%02X", cmd), st.info);
		}
		return st;
	}

	/**
	 * 发送一条 OBU 指令并等待同命令码的应答帧：成功时信息为结果数据（十六进制），失败时为状态码与其说明。
	 */
	private synchronized ServiceStatus command(byte cmd, byte[] data) {
		if (!ProtoBufProtocol.canSendData()) {
			return error(cmd, StatusList.STATUS_CONNECT);
		}
		JxProtocol.initRing();
		GdProtocol.initRing();
		if (!ProtoBufProtocol.buildDataFrame(JxProtocol.buildFrame(cmd, data))) {
			return error(cmd, StatusList.STATUS_FAIL);
		}
		long end = System.currentTimeMillis() + COMMAND_TIMEOUT;
		byte[] frame;
		while ((frame = mAreaFlag == 2 ? GdProtocol.readFrame() : JxProtocol.readFrame()) == null || frame[1] != cmd) {
			if (System.currentTimeMillis() > end) {
				if (mCallback != null) {
					mCallback.onTransferTimeout();
				}
				return status(StatusList.STATUS_TIMEOUT);
			}
			MyUtil.delayms(10);
		}
		if (frame[frame.length - 1] != JxProtocol.xor(frame, 1, frame.length - 2)) {
			return error(cmd, StatusList.STATUS_CHECKSUM);
		}
		if (frame.length < 6 || frame[4] != StatusList.STATUS_OK) {
			return error(cmd, frame.length < 6 ? StatusList.STATUS_BAKLEN : frame[4]);
		}
		String result = MyUtil.binToHex(frame, 5, frame.length - 6);
		if (mCallback != null) {
			mCallback.onReceiveObuCmd(String.format("%02X", cmd), result);
		}
		return new ServiceStatus(OK, result);
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	// 长度字节 + 数据
	private static byte[] lv(byte[] data) {
		return join(new byte[] {(byte) data.length}, data);
	}

	private static byte[] int4(long value) {
		return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	// 卡片/ESAM 的应答：状态字不是 9000 时以状态字为状态码
	private ServiceStatus apdu(byte cmd, String apdu) {
		ServiceStatus st = command(cmd, MyUtil.hexToBin(apdu));
		if (st.code == OK && st.info.length() >= 4) {
			int sw = Integer.parseInt(st.info.substring(st.info.length() - 4), 16);
			if (sw != OK) {
				error(cmd, StatusList.STATUS_COSERR);
				return new ServiceStatus(sw, StatusList.GetErrInfo(StatusList.STATUS_COSERR));
			}
		}
		return st;
	}

	// 去掉状态字 9000 的卡片应答数据
	private ServiceStatus cardData(String apdu) {
		ServiceStatus st = cardCommand(apdu);
		return st.code == OK ? new ServiceStatus(OK, st.info.substring(0, st.info.length() - 4)) : st;
	}

	private ServiceStatus selectEtc() {
		return cardCommand("00A40000021001");
	}

	// 将应答数据复制到输出数组
	private static ServiceStatus fill(ServiceStatus st, byte[] out, int max) {
		if (st.code == OK) {
			byte[] result = MyUtil.hexToBin(st.info);
			System.arraycopy(result, 0, out, 0, Math.min(Math.min(result.length, out.length), max));
		}
		return st;
	}

	private static String gbk(byte[] data, int start, int len) {
		return new String(data, start, len, GBK).trim();
	}

	@Override
	public ServiceStatus transCommand(boolean automatic, byte area, byte[] aid, int aidLen, byte[] response) {
		mAreaFlag = area;
		byte[] head = {(byte) (automatic ? 1 : 0), area};
		byte[] id = new byte[aidLen];
		System.arraycopy(aid, 0, id, 0, aidLen);
		return fill(command(JxProtocol.CMD_TRANS, join(head, id)), response, response.length);
	}

	@Override
	public ServiceStatus cosCommand(byte cla, String apdu) {
		if (cla != 0x00 && cla != 0x01) {
			return error(JxProtocol.CMD_SE, StatusList.STATUS_CMDERR);
		}
		String full = apdu.substring(0, 8) + String.format("%02X", (apdu.length() - 8) / 2) + apdu.substring(8);
		return cla == 0x00 ? cardCommand(full) : seCommand(full);
	}

	@Override
	public ServiceStatus cardCommand(String apdu) {
		return apdu(JxProtocol.CMD_CARD, apdu);
	}

	@Override
	public ServiceStatus seCommand(String obuCmd) {
		return apdu(JxProtocol.CMD_SE, obuCmd);
	}

	@Override
	public ServiceStatus getDeviceInformation() {
		return command(JxProtocol.CMD_DEVICE_INFO, new byte[0]);
	}

	@Override
	public ServiceStatus moduleReset(byte timeout) {
		return command(JxProtocol.CMD_RESET, new byte[] {timeout});
	}

	@Override
	public ServiceStatus getCardInformation(CardInformation cardInformation) {
		ServiceStatus st = selectEtc();
		if (st.code != OK || (st = cardData("00B095002B")).code != OK) {
			return st;
		}
		ServiceStatus balance = cardData("805C000204");
		if (balance.code != OK) {
			return balance;
		}
		byte[] f = MyUtil.hexToBin(st.info);
		cardInformation.issuer = MyUtil.binToHex(f, 0, 8);
		cardInformation.cardType = f[8] & 0xFF;
		cardInformation.cardVersion = f[9] & 0xFF;
		cardInformation.networkNo = MyUtil.binToHex(f, 10, 2);
		cardInformation.cardNo = MyUtil.binToHex(f, 12, 8);
		cardInformation.startDate = MyUtil.binToHex(f, 20, 4);
		cardInformation.endDate = MyUtil.binToHex(f, 24, 4);
		cardInformation.plateNumber = gbk(f, 28, 12);
		cardInformation.userType = f[40] & 0xFF;
		cardInformation.plateColor = f[41] & 0xFF;
		cardInformation.vehicleClass = f[42] & 0xFF;
		cardInformation.balance = Long.parseLong(balance.info, 16);
		return new ServiceStatus(OK, st.info + balance.info);
	}

	@Override
	public ServiceStatus readCardOwnerInfo(String type, CardOwner cardOwner) {
		ServiceStatus st = selectEtc();
		if (st.code != OK) {
			return st;
		}
		// 02：以安全报文读取，返回加密后的文件
		if ("02".equals(type)) {
			return cardData("04B0960037");
		}
		st = cardData("00B0960037");
		if (st.code == OK) {
			byte[] f = MyUtil.hexToBin(st.info);
			cardOwner.ownerFlag = f[0] & 0xFF;
			cardOwner.staffFlag = f[1] & 0xFF;
			cardOwner.name = gbk(f, 2, 20);
			cardOwner.idNumber = gbk(f, 22, 32);
			cardOwner.idType = f[54] & 0xFF;
		}
		return st;
	}

	@Override
	public ServiceStatus loadCreditGetMac1(String money, int showCardRecord, String cardTime, String driveNum, String remark, String ver) {
		MyUtil.writeLog("load " + money + " time=" + cardTime + " driveNum=" + driveNum + " remark=" + remark);
		if (showCardRecord == 1) {
			MyUtil.writeLog("card records: " + readCardTransactionRecord(ver, 10, new ArrayList<>()).info);
		}
		ServiceStatus st = selectEtc();
		if (st.code != OK) {
			return st;
		}
		mLoadTime = cardTime;
		return cardData(String.format("805000020B%s%08X%s10", LOAD_KEY_INDEX, Long.parseLong(money), LOAD_TERMINAL));
	}

	@Override
	public ServiceStatus loadCreditWriteCard(String dataSign) {
		String mac2 = dataSign.substring(dataSign.length() - 8);
		return cardData("805200000B" + mLoadTime.substring(0, 14) + mac2 + "04");
	}

	// 读 0018 交易记录（最新在前），consume 为真时只取消费类型 06、09；max 为 0 时读全部
	private <T extends CardTransactionRecord> ServiceStatus readRecords(int max, boolean consume, List<T> list, Supplier<T> maker) {
		ServiceStatus st = selectEtc();
		if (st.code != OK) {
			return st;
		}
		StringBuilder all = new StringBuilder();
		for (int n = 1; n < 256 && (max == 0 || list.size() < max); n++) {
			st = cardData(String.format("00B2%02XC417", n));
			if (st.code != OK) {
				break;
			}
			byte[] r = MyUtil.hexToBin(st.info);
			if (consume && r[9] != 0x06 && r[9] != 0x09) {
				continue;
			}
			T record = maker.get();
			record.sequence = ((r[0] & 0xFF) << 8) | (r[1] & 0xFF);
			record.overdraft = Long.parseLong(MyUtil.binToHex(r, 2, 3), 16);
			record.amount = Long.parseLong(MyUtil.binToHex(r, 5, 4), 16);
			record.type = r[9] & 0xFF;
			record.terminalNo = MyUtil.binToHex(r, 10, 6);
			record.date = MyUtil.binToHex(r, 16, 4);
			record.time = MyUtil.binToHex(r, 20, 3);
			list.add(record);
			all.append(st.info);
		}
		if (all.length() > 0) {
			return new ServiceStatus(OK, all.toString());
		}
		if (st.code == OK || st.code == SW_NO_RECORD) {
			return new ServiceStatus(TransErrorCode.STATUS_NO_RECORD, StatusList.GetErrInfo(StatusList.STATUS_NOTAGE));
		}
		return st;
	}

	@Override
	public ServiceStatus readCardTransactionRecord(String ver, int recordNum, List<CardTransactionRecord> list) {
		return readRecords(recordNum, false, list, CardTransactionRecord::new);
	}

	@Override
	public ServiceStatus readCardConsumeRecord(int numberOfRecords, List<CardConsumeRecord> list) {
		return readRecords(numberOfRecords, true, list, CardConsumeRecord::new);
	}

	@Override
	public ServiceStatus qryReaderState() {
		return command(JxProtocol.CMD_READER_STATE, new byte[0]);
	}

	@Override
	public ServiceStatus sendLightNums(int lightNum, int vibrateTime) {
		return command(JxProtocol.CMD_LIGHT, new byte[] {(byte) lightNum, (byte) vibrateTime});
	}

	@Override
	public ServiceStatus qryReaderInfo(ObuInfoBasic obuInfo) {
		ServiceStatus st = command(JxProtocol.CMD_READER_INFO, new byte[0]);
		if (st.code == OK) {
			byte[] r = MyUtil.hexToBin(st.info);
			obuInfo.sn = new String(r, 1, r[0]);
			obuInfo.version = new String(r, 1 + r[0], r.length - 1 - r[0]);
		}
		return st;
	}

	@Override
	public ServiceStatus checkReader(byte[] parity, int length) {
		// 内容之后附上从第二个字节到末尾的异或值，模块校验一致时回 1
		byte[] data = new byte[length + 1];
		System.arraycopy(parity, 0, data, 0, length);
		data[length] = JxProtocol.xor(parity, 1, length - 1);
		ServiceStatus st = command(JxProtocol.CMD_CHECK_READER, data);
		return st.code == OK && !"01".equals(st.info) ? error(JxProtocol.CMD_CHECK_READER, StatusList.STATUS_CHECKSUM) : st;
	}

	@Override
	public ServiceStatus genRsaKey(int keyLen) {
		ServiceStatus st = command(JxProtocol.CMD_GEN_RSA, new byte[] {(byte) keyLen});
		if (st.code == OK) {
			mPubKey = MyUtil.hexToBin(st.info);
		}
		return st;
	}

	@Override
	public ServiceStatus saveCert(String cert) {
		byte[] data = MyUtil.hexToBin(cert);
		int count = (data.length + 159) / 160;
		ServiceStatus st = status(StatusList.STATUS_CMDLEN);
		for (int i = 0; i < count; i++) {
			byte[] packet = new byte[Math.min(160, data.length - i * 160)];
			System.arraycopy(data, i * 160, packet, 0, packet.length);
			st = command(JxProtocol.CMD_SAVE_CERT, join(new byte[] {(byte) i, (byte) count}, packet));
			if (st.code != OK) {
				break;
			}
		}
		return st;
	}

	@Override
	public ServiceStatus getCert() {
		StringBuilder cert = new StringBuilder();
		int count = 1;
		for (int i = 0; i < count; i++) {
			ServiceStatus st = command(JxProtocol.CMD_GET_CERT, new byte[] {(byte) i});
			if (st.code != OK) {
				return st;
			}
			count = Integer.parseInt(st.info.substring(0, 2), 16);
			cert.append(st.info.substring(2));
		}
		return new ServiceStatus(OK, cert.toString());
	}

	@Override
	public ServiceStatus getPubkey(byte[] keyId) {
		return command(JxProtocol.CMD_GET_PUBKEY, keyId);
	}

	@Override
	public ServiceStatus pubkeyEncypt(byte[] cpm, int encrypt, byte[] result) {
		if (cpm.length > 117) {
			return error(JxProtocol.CMD_PUBKEY_ENCRYPT, StatusList.STATUS_CMDLEN);
		}
		return fill(command(JxProtocol.CMD_PUBKEY_ENCRYPT, join(new byte[] {(byte) encrypt}, cpm)), result, result.length);
	}

	@Override
	public ServiceStatus prikeyDecypt(byte[] encryptData, int encryptFlag, byte[] result) {
		return fill(command(JxProtocol.CMD_PRIKEY_DECRYPT, join(new byte[] {(byte) encryptFlag}, encryptData)), result, result.length);
	}

	@Override
	public ServiceStatus getDataSign(byte[] cpm, int keyIndex, byte[] dataSigin) {
		return fill(command(JxProtocol.CMD_DATA_SIGN, join(new byte[] {(byte) keyIndex}, cpm)), dataSigin, dataSigin.length);
	}

	@Override
	public ServiceStatus pubkeyVerify(byte[] dataSigin, int keyId, byte[] recvCpm, int recvLen) {
		return fill(command(JxProtocol.CMD_PUBKEY_VERIFY, join(new byte[] {(byte) keyId}, dataSigin)), recvCpm, recvLen);
	}

	@Override
	public ServiceStatus sendReaderApdu(byte byte31, String cardApdu, String[] response) {
		ServiceStatus st = command(JxProtocol.CMD_READER_APDU, join(new byte[] {byte31}, MyUtil.hexToBin(cardApdu)));
		if (st.code == OK) {
			response[0] = st.info;
		}
		return st;
	}

	@Override
	public ServiceStatus startCardCheckListener(boolean enable, int overtime, OnCardCheckListener onCardCheckListener) {
		if (enable) {
			ServiceStatus st = sendLightNums(0x01, 0x64);
			if (st.code != OK) {
				return st;
			}
		}
		ServiceStatus st = command(JxProtocol.CMD_CARD_CHECK_LISTEN, new byte[] {(byte) (enable ? 1 : 0), (byte) (overtime >> 8), (byte) overtime});
		mCardCheckListener = enable && st.code == OK ? onCardCheckListener : null;
		return st;
	}

	@Override
	public ServiceStatus startObuActionListener(boolean enable, OnObuActionListener onObuActionListener) {
		ServiceStatus st = command(JxProtocol.CMD_OBU_ACTION_LISTEN, new byte[] {(byte) (enable ? 1 : 0)});
		mObuActionListener = enable && st.code == OK ? onObuActionListener : null;
		return st;
	}

	@Override
	public ServiceStatus startObuFlashLedListener(OnObuFlashLedListener onObuFlashLedListener) {
		mFlashLedListener = onObuFlashLedListener;
		return new ServiceStatus(OK, "");
	}

	// OBU 主动上报：点灯请求回应 0x05，车牌检测与 OBU 命令把帧数据交给监听
	private void onBroadcast(int type, byte[] packet) {
		MyUtil.writeLog("broadcast " + type + ":" + MyUtil.binToHex(packet, 0, packet.length));
		if (type == JxProtocol.BROADCAST_FLASH_LED && mFlashLedListener != null) {
			ProtoBufProtocol.buildDataFrame(new byte[] {JxProtocol.FLASH_LED_ANSWER});
			mFlashLedListener.onFlashLed();
		} else if (type == JxProtocol.BROADCAST_CARD_CHECK && mCardCheckListener != null) {
			mCardCheckListener.onCardCheck(MyUtil.binToHex(packet, 4, packet.length - 5));
		} else if (type == JxProtocol.BROADCAST_OBU_ACTION && mObuActionListener != null) {
			mObuActionListener.onObuAction(MyUtil.binToHex(packet, 4, packet.length - 5));
		}
	}

	@Override
	public ServiceStatus intAuthDev(int type, String cardSn, String orderSn) {
		return command(JxProtocol.CMD_AUTH_DEV, join(new byte[] {(byte) type}, lv(cardSn.getBytes()), lv(orderSn.getBytes())));
	}

	@Override
	public ServiceStatus loadCreditT0reqData(String consumeMoney) {
		return command(JxProtocol.CMD_T0_REQ, int4(Long.parseLong(consumeMoney)));
	}

	@Override
	public ServiceStatus transA1(String unknow) {
		return command(JxProtocol.CMD_TRANS_A1, MyUtil.hexToBin(unknow));
	}

	@Override
	public ServiceStatus esamActive(String unknow) {
		return command(JxProtocol.CMD_ESAM_ACTIVE, MyUtil.hexToBin(unknow));
	}

	@Override
	public ServiceStatus getDeviceSE() {
		return command(JxProtocol.CMD_DEVICE_SE, new byte[0]);
	}

	@Override
	public ServiceStatus miwenCommand(String unknow1, String unknow2) {
		return command(JxProtocol.CMD_MIWEN, join(lv(MyUtil.hexToBin(unknow1)), MyUtil.hexToBin(unknow2)));
	}

	@Override
	public ServiceStatus disconnectBluetooth() {
		if (!ProtoBufProtocol.canSendData()) {
			return new ServiceStatus(OK, "");
		}
		return command(JxProtocol.CMD_DISCONNECT_BT, new byte[0]);
	}

	@Override
	public ServiceStatus readSn() {
		return command(JxProtocol.CMD_READ_SN, new byte[0]);
	}

	@Override
	public ServiceStatus writeSn(String sn) {
		if (sn.length() != 11) {
			return error(JxProtocol.CMD_WRITE_SN, StatusList.STATUS_CMDLEN);
		}
		return command(JxProtocol.CMD_WRITE_SN, sn.getBytes());
	}

	@Override
	public ServiceStatus readMac() {
		return command(JxProtocol.CMD_READ_MAC, new byte[0]);
	}

	@Override
	public ServiceStatus writeMac() {
		if (mMac == null) {
			return error(JxProtocol.CMD_WRITE_MAC, StatusList.STATUS_CONNECT);
		}
		return command(JxProtocol.CMD_WRITE_MAC, MyUtil.hexToBin(mMac.replace(":", "")));
	}

	@Override
	public ServiceStatus writeKey(String szKeyVal, int keyId) {
		if (szKeyVal.length() != 32) {
			return error(JxProtocol.CMD_WRITE_KEY, StatusList.STATUS_CMDLEN);
		}
		if (!szKeyVal.matches("[0-9A-Fa-f]+")) {
			return error(JxProtocol.CMD_WRITE_KEY, StatusList.STATUS_CMDERR);
		}
		return command(JxProtocol.CMD_WRITE_KEY, join(new byte[] {(byte) keyId}, MyUtil.hexToBin(szKeyVal)));
	}

	@Override
	public ServiceStatus readVerId() {
		return command(JxProtocol.CMD_READ_VER_ID, new byte[0]);
	}

	@Override
	public ServiceStatus readVersion() {
		return command(JxProtocol.CMD_READ_VERSION, new byte[0]);
	}

	@Override
	public ServiceStatus readElectricity() {
		return command(JxProtocol.CMD_READ_ELECTRICITY, new byte[0]);
	}

	@Override
	public ServiceStatus logSwitch(boolean on) {
		return command(JxProtocol.CMD_LOG_SWITCH, new byte[] {(byte) (on ? 1 : 0)});
	}

	@Override
	public ServiceStatus transferCard(int money) {
		return command(JxProtocol.CMD_TRANSFER, int4(money));
	}

	@Override
	public ServiceStatus purchaseCard(int money) {
		return command(JxProtocol.CMD_PURCHASE, int4(money));
	}

	@Override
	public ServiceStatus readEF04() {
		return command(JxProtocol.CMD_READ_EF04, new byte[0]);
	}

	@Override
	public ServiceStatus writeEF04(String hexString) {
		return command(JxProtocol.CMD_WRITE_EF04, MyUtil.hexToBin(hexString));
	}
}
