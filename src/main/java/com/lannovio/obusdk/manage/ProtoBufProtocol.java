/*
 * Frames protobuf messages over a Bluetooth LE GATT link, using an 8-byte header of a magic byte,
 * a version byte, then a big-endian 16-bit length, command id and sequence, and splits each
 * outgoing frame into writes of at most 20 bytes. recvProtoFrame collects incoming chunks until
 * the header's length is reached, and recvProtoProcess then acts on the command id: it answers
 * 10001 and 10003 with 20001 and 20003, and hands 10002 payloads to GdProtocol or JxProtocol. All
 * state is static and shared, and the single head is overwritten by both receiving and sending.
 * setHandle must supply the GATT object before any write, and canSendData holds back data pushes
 * until an init request has been answered.
 */
package com.lannovio.obusdk.manage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;

import com.lannovio.obusdk.protobuf.BleProbuf;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;
import java.util.UUID;

public class ProtoBufProtocol {
	private static int maxDataLen = 200;

	// 蓝牙
	static BluetoothGatt mBluetoothGatt = null;

	/**
	 * Cleared by setHandle; the auth and init flags are set only after their response has been
	 * framed, the data flag as soon as a 10002 frame arrives.
	 */
	static private boolean bRecvECIAuthReq = false;
	static private boolean bRecvECIInitReq = false;
	static private boolean bRecvECIDataReq = false;

	/**
	 * True only when the last 10002 request carried type EDDT_wxDeviceHtmlChatView; false for any
	 * other type or when no type is present.
	 */
	static public boolean bJsapi = false;

	// 协议数据处理
	private static byte[] bProtoBufData = new byte[StatusList.PACKET_MAXLEN];
	/**
	 * Bytes of the frame being rebuilt that are held in bProtoBufData; zero means no frame is in
	 * progress.
	 */
	private static int mProtoBufDataLen = 0;

	// 设置蓝牙操作对象
	public static void setHandle(BluetoothGatt mBtGatt) {
		// Dropping the partial frame and the flags keeps bytes from an earlier connection from
		// being joined to new ones.
		mBluetoothGatt = mBtGatt;
		bRecvECIAuthReq = false;
		bRecvECIInitReq = false;
		bRecvECIDataReq = false;

		mProtoBufDataLen = 0;
	}

	// 检查是否收到了认证请求
	public static boolean hasRecvAuthReq() {
		return bRecvECIAuthReq;
	}

	// 检查是否收到了初始化请求
	public static boolean hasRecvInitReq() {
		return bRecvECIInitReq;
	}

	public static boolean hasRecvDataReq() {
		return bRecvECIDataReq;
	}

	/**
	 * Despite the name, this clears the data-request flag.
	 */
	public static void setRecvDataReqFlag() {
		bRecvECIDataReq = false;
	}

	/**
	 * Example: init answered at 5000 ms gives false at 5800 ms and true at 6001 ms, since more
	 * than 1000 ms must pass.
	 */
	public static boolean canSendData() {
		if (bRecvECIInitReq == true) {
			long now_time = System.currentTimeMillis();
			if ((now_time - mInitReqTime) > 1000) {
				return true;
			}
		}
		return false;
	}

	// 发送协议
	private static byte[] bLastFrameData = new byte[StatusList.PACKET_MAXLEN];
	/**
	 * Payload, without header, of the latest buildProtoFrame call, with its length.
	 */
	private static int mLastFrameDataLen = 0;
	/**
	 * Millisecond clock value taken just before the first chunk of the latest frame is written.
	 */
	private static long mLastSendTime = 0;

	/**
	 * Shared by receive and send: buildProtoFrame writes the magic byte, version and sequence left
	 * here by the last received frame.
	 */
	private static BpFixHead head = new BpFixHead();

	/**
	 * Set when the init response is sent; starts the wait that canSendData checks.
	 */
	private static long mInitReqTime = 0;

	public static byte[] recvProtoFrame(byte[] recvData) {
		Log.e("LY", "recvProtoFrame-mProtoBufDataLen："+mProtoBufDataLen);
		// Before authentication a chunk may only start a frame if its first byte is 0xFE, while
		// chunks that continue a started frame are always accepted; after authentication any chunk
		// is appended.
		if (bRecvECIAuthReq == false) {
			if (recvData[0] != (byte) 0xFE && mProtoBufDataLen == 0) {
				return null;
			}
		}
		// The test uses >=, so data that would exactly fill the 512-byte buffer is also dropped,
		// along with the partial frame.
		if ((mProtoBufDataLen + recvData.length) >= bProtoBufData.length) {
			MyUtil.writeLog("overflow:(" + mProtoBufDataLen + ","
					+ recvData.length + ")");
			mProtoBufDataLen = 0;
			return null;
		}

		System.arraycopy(recvData, 0, bProtoBufData, mProtoBufDataLen,
				recvData.length);
		mProtoBufDataLen += recvData.length;

		// Nothing is decoded until the full 8-byte header is present.
		if (mProtoBufDataLen < 8) {
			return null;
		}

		head.bMagicNumber = (bProtoBufData[0]);
		head.bVer = (bProtoBufData[1]);
		Log.e("recvProtoFrame","bMagicNumber："+head.bMagicNumber);
		Log.e("recvProtoFrame","bVer"+head.bVer);

		// Masking stops sign extension of the high byte: bytes 0x01, 0x2C give 300.
		head.nLength = ((bProtoBufData[2] << 8) & 0xFF00)
				| (bProtoBufData[3] & 0x00FF);
		head.nCmdId = ((bProtoBufData[4] << 8) & 0xFF00)
				| (bProtoBufData[5] & 0x00FF);
		head.nSeq = ((bProtoBufData[6] << 8) & 0xFF00)
				| (bProtoBufData[7] & 0x00FF);

		// A length under 8 cannot even cover the header, so the frame is discarded.
		if (head.nLength < 8) {
			MyUtil.writeLog("invalid length:" + head.nLength);
			mProtoBufDataLen = 0;
			return null;
		}

		// Bytes beyond nLength that arrived in the same chunk are lost when the count resets:
		// nLength 30 with 40 bytes held drops the last 10.
		if (mProtoBufDataLen >= head.nLength) {
			// 接收完成
			byte[] data = null;
			int pgklen = head.nLength - 8;
			data = new byte[pgklen];
			System.arraycopy(bProtoBufData, 8, data, 0, pgklen);

			MyUtil.writeLog("recvProtoFrame:"
					+ MyUtil.binToHex(bProtoBufData, 0, head.nLength));

			mProtoBufDataLen = 0;

			// A complete frame with another magic byte is consumed but yields null.
			if (head.bMagicNumber == (byte) 0xfe) {
				Log.e("LY", "recvProtoFrame-data："+MyUtil.binToHex(data, 0, data.length));
				return data;
			}

			return null;
		}

		return null;
	}

	/**
	 * Wraps the raw bytes in a RecvDataPush with an empty BasePush and type EDDT_manufatureSvr,
	 * then sends it as command 30001 with sequence 0.
	 */
	public static boolean buildDataFrame(byte[] data) {
		Log.e("buildDataFrame","data："+MyUtil.binToHex(data, 0, data.length));
		BleProbuf.RecvDataPush.Builder RecvDataBuilder;
		RecvDataBuilder = BleProbuf.RecvDataPush.newBuilder();

		BleProbuf.BasePush.Builder BaseBuilder = BleProbuf.BasePush
				.newBuilder();
		RecvDataBuilder.setBasePush(BaseBuilder);


		RecvDataBuilder.setData(ByteString.copyFrom(data));
		RecvDataBuilder.setType(BleProbuf.EmDeviceDataType.EDDT_manufatureSvr);

		BleProbuf.RecvDataPush RecvData = RecvDataBuilder.build();

		byte[] buf = null;
		buf = RecvData.toByteArray();

		head.nCmdId = 30001;
		head.nSeq = 0;
		Log.e("buildDataFrame","buf："+MyUtil.binToHex(buf, 0, buf.length));
		return buildProtoFrame(buf);
	}

	/**
	 * Prepends the header from the current head fields, sets nLength to 8 plus the payload size,
	 * and writes the result in 20-byte chunks in order, returning false at the first failed chunk
	 * with the rest unsent.
	 */
	public static boolean buildProtoFrame(byte[] data) {

		// 分包数据
		byte[] frameBuf = null;


		int pgklen = 0;
		int pgknum = 0;
		int dataPointer = 0;
		int sendLen = 0;
		int frameLen = 20;

		if(data == null){
			return false;
		}
		// The payload must fit in PACKET_MAXLEN (512) bytes, or arraycopy throws.
		mLastFrameDataLen = data.length;
		System.arraycopy(data, 0, bLastFrameData, 0, mLastFrameDataLen);

		head.nLength = 8 + data.length;
		byte[] sendBuf = new byte[head.nLength];
		Log.e("ProtoBufProtocol", "bMagicNumber："+head.bMagicNumber);
		Log.e("ProtoBufProtocol", "bVer："+head.bVer);
		Log.e("ProtoBufProtocol", "nCmdId："+head.nCmdId);
		Log.e("ProtoBufProtocol", "nSeq："+head.nSeq);

		sendBuf[0] = head.bMagicNumber;
		sendBuf[1] = head.bVer;
		sendBuf[2] = (byte) ((head.nLength >> 8) & 0xFF);
		sendBuf[3] = (byte) (head.nLength & 0xFF);
		sendBuf[4] = (byte) ((head.nCmdId >> 8) & 0xFF);
		sendBuf[5] = (byte) (head.nCmdId & 0xFF);
		sendBuf[6] = (byte) ((head.nSeq >> 8) & 0xFF);
		sendBuf[7] = (byte) (head.nSeq & 0xFF);
		Log.e("buildProtoFrame：", "data:"+MyUtil.binToHex(data, 0, data.length));
		System.arraycopy(data, 0, sendBuf, 8, data.length);
		Log.e("buildProtoFrame：", "sendBuf:"+MyUtil.binToHex(sendBuf, 0, sendBuf.length));
		// Ceiling division: a 45-byte payload gives nLength 53, which is 3 chunks of 20, 20 and
		// 13.
		pgknum = head.nLength / frameLen;
		if ((head.nLength % frameLen) != 0) {
			pgknum += 1;
		}

		System.out.println("pgk_len = " + head.nLength);
		System.out.println("pgknum = " + pgknum);

		mLastSendTime = (new Date()).getTime();

		sendLen = head.nLength;
		// A do-while suits this because nLength is at least 8, so there is always one chunk.
		do {
			if (sendLen >= frameLen) {
				pgklen = frameLen;
			} else {
				pgklen = sendLen;
			}
			frameBuf = new byte[pgklen];
			System.arraycopy(sendBuf, dataPointer, frameBuf, 0, pgklen);
			dataPointer += pgklen;
			sendLen -= pgklen;

			if (bleSendData(frameBuf, head.nCmdId) == false)
				return false;
		} while (sendLen>0);

		return true;
	}

	// 接收数据解析处理
	public static int recvProtoProcess(byte[] recvData) {

		// Returns 0 when there is nothing to report, or the nonzero broadcast command JxProtocol
		// found in a 10002 payload.
		Log.e("LY-recvData","recvProtoProcess："+MyUtil.binToHex(recvData, 0, recvData.length));
		byte[] data = null;
		data = ProtoBufProtocol.recvProtoFrame(recvData);
		if(data == null){
			return 0;
		}
		Log.e("LY-data","recvProtoProcess："+MyUtil.binToHex(data, 0, data.length));

		// 发送数据
		byte[] buf = null;
		BleProbuf.BaseResponse.Builder BaseResBuilder = null;
		System.out.println("recvProtoProcess: nCmdId = " + head.nCmdId);
		Log.e("LY","nCmdId："+head.nCmdId);
		// The id is that of the frame just rebuilt; each reply case overwrites it before framing,
		// and the reply reuses the received sequence number because head.nSeq is left unchanged.
		switch (head.nCmdId) {
		case 10001:
			// A parse failure is only printed, and the OK response is still sent.
			bRecvECIAuthReq = false;
			Log.e("LY","10001");
			try {
				BleProbuf.AuthRequest.parseFrom(data);

			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

			BleProbuf.AuthResponse.Builder AuthResBuilder = BleProbuf.AuthResponse
					.newBuilder();
			BaseResBuilder = BleProbuf.BaseResponse.newBuilder();

			BaseResBuilder.setErrCode(0);

			BaseResBuilder.setErrMsg("OK");

			String aesSessionKey = "";
			ByteString aesSession = ByteString.copyFrom(aesSessionKey.getBytes());
			AuthResBuilder.setAesSessionKey(aesSession);
			AuthResBuilder.setBaseResponse(BaseResBuilder);

			BleProbuf.AuthResponse AuthRes = AuthResBuilder.build();

			buf = AuthRes.toByteArray();
			head.nCmdId = 20001;
			Log.e("LY-BleProbuf","10001-buf:"+MyUtil.binToHex(buf, 0, buf.length));
			buildProtoFrame(buf);

			bRecvECIAuthReq = true;
			MyUtil.writeLog("receive auth req");
			break;
		case 10002:
			// Set before parsing, so even a malformed 10002 frame counts as a received data
			// request.
			bRecvECIDataReq = true;
			BleProbuf.SendDataRequest sendDataReq;
			try {
				Log.e("LY","10002");
				Log.e("LY","recvProtoProcess-data："+MyUtil.binToHex(data, 0, data.length));
				sendDataReq = BleProbuf.SendDataRequest.parseFrom(data);
				boolean has = sendDataReq.hasType();
				if(has == true){
					int type = sendDataReq.getType().getNumber();
					if(type == BleProbuf.EmDeviceDataType.EDDT_wxDeviceHtmlChatView_VALUE){
						bJsapi = true;
					}else{
						bJsapi = false;
					}
				}else{
					bJsapi = false;
				}
				byte[] databuf = sendDataReq.getData().toByteArray();
				Log.e("LY","recvProtoProcess-databuf："+MyUtil.binToHex(data, 0, data.length));


				if(databuf == null){

				}else {
					// With mAreaFlag 2 the bytes go to GdProtocol's buffer; otherwise a zero from
					// getBroadCastCommand queues them for JxProtocol, and any other value is
					// returned without buffering.
					if(BleApi.mAreaFlag==2){
						GdProtocol.ringWrite(databuf, 0, databuf.length);
					}else{
						int dataType = JxProtocol.getBroadCastCommand(databuf);
						if(dataType == 0){
							JxProtocol.ringWrite(databuf, 0, databuf.length);
						}else {
							return dataType;
						}
					}
				}
			} catch (InvalidProtocolBufferException e1) {
				e1.printStackTrace();
			}

			break;
		case 10003:
			// As with auth, the flag is false while the reply is sent; mInitReqTime then starts
			// the 1000 ms wait that canSendData checks.
			bRecvECIInitReq = false;
			Log.e("LY","10003");
			try {
				BleProbuf.InitRequest.parseFrom(data);

			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

			BleProbuf.InitResponse.Builder InitResBuilder = BleProbuf.InitResponse
					.newBuilder();
			BaseResBuilder = BleProbuf.BaseResponse.newBuilder();

			BaseResBuilder.setErrCode(0);

			BaseResBuilder.setErrMsg("OK");
			InitResBuilder.setBaseResponse(BaseResBuilder);
			InitResBuilder.setUserIdHigh(0);
			InitResBuilder.setUserIdLow(0);
			InitResBuilder.setChalleangeAnswer(0);

			BleProbuf.InitResponse InitRes = InitResBuilder.build();

			buf = InitRes.toByteArray();
			head.nCmdId = 20003;
			Log.e("LY-BleProbuf","10003-buf:"+MyUtil.binToHex(buf, 0, buf.length));
			buildProtoFrame(buf);

			bRecvECIInitReq = true;
			mInitReqTime = System.currentTimeMillis();
			MyUtil.writeLog("receive init req");
			break;
		default:
			break;
		}
		return 0;
	}

    /**
     * Cleared before every GATT write and set again only by SendDataSuccess.
     */
    private static boolean bSendDataSucc = true;
 	public static void SendDataSuccess(){
    	bSendDataSucc = true;
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@SuppressLint("NewApi")
	private static boolean bleSendData(byte[] data, int nCmdId) {

		if (data == null)
			return false;

		if (mBluetoothGatt == null) {
			MyUtil.writeLog("Ble Disconnected");
			return false;
		}
		
    	// For 30001 chunks this polls every 5 ms for SendDataSuccess and gives up after 32 polls,
    	// about 160 ms, then writes anyway.
    	if (nCmdId == 30001) {
			int count = 0;
			for(;!bSendDataSucc;)
			{
				MyUtil.delayms(5);
				if(count++ > 30){
					break;
				}
			}
    	}

        System.out.println("data.len=" + data.length);
        bSendDataSucc = false;

	    // If the connected device lacks this service or characteristic, the send fails.
	    String kServiceUUID = "0000FEE7-0000-1000-8000-00805F9B34FB";
	    String kUUIDWriteCommand = "0000FEC7-0000-1000-8000-00805F9B34FB";


		UUID kUUIDDeviceCommand = UUID.fromString(kServiceUUID);
		UUID writeUUID = UUID.fromString(kUUIDWriteCommand);

		BluetoothGattService gattService = mBluetoothGatt
				.getService(kUUIDDeviceCommand);

		if (gattService == null)
			return false;

		BluetoothGattCharacteristic btWriteGattChar = gattService
				.getCharacteristic(writeUUID);
		if (btWriteGattChar == null)
			return false;

		Log.e("ProtoBufProtocol",MyUtil.binToHex(data, 0, data.length));
		btWriteGattChar.setValue(data);

		MyUtil.writeLog("send:" + MyUtil.binToHex(data, 0, data.length));

		if (mBluetoothGatt != null) {
			// False here means the write was not queued.
			if (!mBluetoothGatt.writeCharacteristic(btWriteGattChar))
				return false;
		} else {
			return false;
		}

		// Other commands are paced with a fixed 30 ms pause after each chunk instead of waiting on
		// bSendDataSucc.
		if (nCmdId != 30001) {
			MyUtil.delayms(30);
		}

		return true;
	}

}
