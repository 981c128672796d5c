/*
 * Plays an OBU on Robolectric's Bluetooth shadows: start puts the device into the scan results and
 * installs attach as its GATT connection interceptor, so start must run before the SDK connects,
 * and refuseWrites only works once attach has set gatt. attach sets up the service with its write
 * and indicate characteristics and wraps the SDK's own callback. When the SDK writes the
 * descriptor, the wrapper pushes an auth request (10001). Each characteristic write goes to
 * receive, which rebuilds frames using the length held in bytes 2–3, answers 20001 with an init
 * request (10003), and for 30001 passes the data to answer, whose reply is sent back as 10002 in
 * 20-byte pieces. The nested Card answers the APDUs forwarded to it from its own files, balance
 * and records.
 */
package com.lannovio.obusdk.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.google.protobuf.ByteString;
import com.lannovio.obusdk.manage.BleApi;
import com.lannovio.obusdk.manage.JxProtocol;
import com.lannovio.obusdk.manage.MyUtil;
import com.lannovio.obusdk.protobuf.BleProbuf;
import com.lannovio.obusdk.recharge.DES;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * 替身（stand-in）：这里没有真实的 OBU。本类在 Robolectric 的蓝牙影子上扮演一台 OBU：出现在扫描结果中，
 * 接入每个新的 GATT 连接，走完 BLE 会话（认证、初始化请求，20 字节分包，10002 应答），
 * 并以自己的状态（卡片、ESAM、SN、MAC、版本、电量、密钥、RSA 密钥对与证书）应答每条指令。仅用于测试与示例。
 */
public class ObuStandIn {
    private static final Charset GBK = Charset.forName("GBK");
    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    /** 替身卡片自己的安全报文密钥 */
    private static final String CARD_KEY = "00112233445566778899AABBCCDDEEFF";

    public final String mac;
    public final Card card;
    public String sn = "OBU00000001";
    public String terminalId = "LN01";
    public String version = "V1.0.0";
    public int battery = 80;
    public byte[] macWritten = new byte[6];
    public final Map<Integer, byte[]> keys = new HashMap<>();
    public byte[] ef04 = new byte[0];
    /** OBU 自己的资金池，单位分 */
    public long purse = 10000;
    /** 为真时不应答指令；corruptNext 为真时下一条应答的校验字节出错 */
    public boolean silent;
    public boolean corruptNext;
    /** 收到的每个数据包（30001 的数据）与最后一条指令 */
    public final List<byte[]> packets = new ArrayList<>();
    public byte lastCmd;
    public byte[] lastData;

    private KeyPair rsa;
    private byte[][] cert;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdk;
    private BluetoothGattCharacteristic indicate;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public ObuStandIn(String mac, Card card) {
        this.mac = mac;
        this.card = card;
    }

    /** 让本 OBU 以 name 与信号强度 rssi 出现在扫描结果中，并接入此后对它的连接 */
    public ObuStandIn start(Context context, String name, int rssi) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
        return this;
    }

    private void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(BleApi.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleApi.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        indicate = new BluetoothGattCharacteristic(BleApi.INDICATE_UUID, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        indicate.addDescriptor(new BluetoothGattDescriptor(BleApi.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(indicate);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(indicate);
        gatt = newGatt;
        sdk = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                sdk.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdk.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                sdk.onDescriptorWrite(g, descriptor, status);
                send(10001, BleProbuf.AuthRequest.newBuilder().setBaseRequest(BleProbuf.BaseRequest.newBuilder()).build().toByteArray());
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                sdk.onCharacteristicWrite(g, c, status);
                receive(c.getValue());
            }
        });
        shadow.notifyConnection(mac);
    }

    /** 此后每次写入都被拒绝，如同上一次写入仍未完成 */
    public void refuseWrites() {
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
    }

    /** 按会话协议组帧：8 字节头（magic、版本、长度、命令号、序号）+ protobuf */
    public static byte[] frame(int cmdId, byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x01;
        frame[2] = (byte) (frame.length >> 8);
        frame[3] = (byte) frame.length;
        frame[4] = (byte) (cmdId >> 8);
        frame[5] = (byte) cmdId;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        return frame;
    }

    /** 携带 data 的 SendDataRequest */
    public static byte[] dataRequest(byte[] data) {
        return BleProbuf.SendDataRequest.newBuilder().setBaseRequest(BleProbuf.BaseRequest.newBuilder())
                .setData(ByteString.copyFrom(data)).setType(BleProbuf.EmDeviceDataType.EDDT_manufatureSvr).build().toByteArray();
    }

    // 以 20 字节分包发给 SDK
    private void send(int cmdId, byte[] payload) {
        byte[] frame = frame(cmdId, payload);
        for (int i = 0; i < frame.length; i += 20) {
            byte[] piece = Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length));
            indicate.setValue(piece);
            sdk.onCharacteristicChanged(gatt, indicate, piece);
        }
    }

    /** 以 10002 把数据包发给 SDK；也用于发送主动上报（如 0xAA 点灯请求、车牌检测帧） */
    public void sendData(byte[] data) {
        send(10002, dataRequest(data));
    }

    private void receive(byte[] piece) {
        incoming.write(piece, 0, piece.length);
        byte[] frame = incoming.toByteArray();
        if (frame.length < 8 || frame.length < (((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF))) {
            return;
        }
        incoming.reset();
        int cmdId = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        byte[] payload = Arrays.copyOfRange(frame, 8, frame.length);
        try {
            if (cmdId == 20001) {
                send(10003, BleProbuf.InitRequest.newBuilder().setBaseRequest(BleProbuf.BaseRequest.newBuilder()).build().toByteArray());
            } else if (cmdId == 30001) {
                byte[] data = BleProbuf.RecvDataPush.parseFrom(payload).getData().toByteArray();
                packets.add(data);
                if (data.length > 4 && data[0] == JxProtocol.FRAME_START && !silent) {
                    lastCmd = data[1];
                    lastData = Arrays.copyOfRange(data, 4, data.length - 1);
                    byte[] answer = JxProtocol.buildFrame(lastCmd, answer(lastCmd, lastData));
                    if (corruptNext) {
                        answer[answer.length - 1] ^= 0x5A;
                        corruptNext = false;
                    }
                    sendData(answer);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] ok(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] int4(long v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static int int4(byte[] d, int off) {
        return ((d[off] & 0xFF) << 24) | ((d[off + 1] & 0xFF) << 16) | ((d[off + 2] & 0xFF) << 8) | (d[off + 3] & 0xFF);
    }

    private static byte[] random(int len) {
        byte[] r = new byte[len];
        new SecureRandom().nextBytes(r);
        return r;
    }

    private byte[] rsa(int mode, boolean usePrivate, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, usePrivate ? rsa.getPrivate() : rsa.getPublic());
        return cipher.doFinal(data);
    }

    /** 指令应答：首字节为状态，其后为结果 */
    private byte[] answer(byte cmd, byte[] d) throws Exception {
        switch (cmd) {
            case JxProtocol.CMD_CARD:
                return ok(card.apdu(d));
            case JxProtocol.CMD_TRANS:
                // 透传交易：回送卡片 0015 文件
                return ok(card.file0015);
            case JxProtocol.CMD_SE:
                // ESAM：取随机数，其余 6D00
                return (d[1] & 0xFF) == 0x84 ? ok(random(d[4]), SW_OK) : ok(new byte[] {0x6D, 0x00});
            case JxProtocol.CMD_DEVICE_INFO:
                return ok(new byte[] {(byte) battery}, version.getBytes());
            case JxProtocol.CMD_READER_INFO:
                return ok(new byte[] {(byte) sn.length()}, sn.getBytes(), version.getBytes());
            case JxProtocol.CMD_CHECK_READER:
                return ok(new byte[] {(byte) (JxProtocol.xor(d, 1, d.length - 2) == d[d.length - 1] ? 1 : 0)});
            case JxProtocol.CMD_GEN_RSA:
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(d[0] == 1 ? 2048 : 1024);
                rsa = generator.generateKeyPair();
                return ok(rsa.getPublic().getEncoded());
            case JxProtocol.CMD_GET_PUBKEY:
                return rsa == null ? new byte[] {0x08} : ok(rsa.getPublic().getEncoded());
            case JxProtocol.CMD_PUBKEY_ENCRYPT:
                return ok(rsa(Cipher.ENCRYPT_MODE, d[0] == 1, Arrays.copyOfRange(d, 1, d.length)));
            case JxProtocol.CMD_PRIKEY_DECRYPT:
                return ok(rsa(Cipher.DECRYPT_MODE, d[0] == 0, Arrays.copyOfRange(d, 1, d.length)));
            case JxProtocol.CMD_DATA_SIGN:
                return ok(rsa(Cipher.ENCRYPT_MODE, true, Arrays.copyOfRange(d, 1, d.length)));
            case JxProtocol.CMD_PUBKEY_VERIFY:
                return ok(rsa(Cipher.DECRYPT_MODE, false, Arrays.copyOfRange(d, 1, d.length)));
            case JxProtocol.CMD_SAVE_CERT:
                if (d[0] == 0) {
                    cert = new byte[d[1]][];
                }
                cert[d[0]] = Arrays.copyOfRange(d, 2, d.length);
                return ok();
            case JxProtocol.CMD_GET_CERT:
                return cert == null ? new byte[] {0x08} : ok(new byte[] {(byte) cert.length}, cert[d[0]]);
            case JxProtocol.CMD_READER_APDU:
                return d[0] == 0 ? ok(new byte[] {0}) : ok(new byte[] {1}, card.apdu(Arrays.copyOfRange(d, 1, d.length)));
            case JxProtocol.CMD_READ_SN:
                return ok(sn.getBytes());
            case JxProtocol.CMD_WRITE_SN:
                sn = new String(d);
                return ok();
            case JxProtocol.CMD_READ_MAC:
                return ok(new byte[] {0, 1}, macWritten);
            case JxProtocol.CMD_WRITE_MAC:
                macWritten = d;
                return ok();
            case JxProtocol.CMD_WRITE_KEY:
                keys.put((int) d[0], Arrays.copyOfRange(d, 1, d.length));
                return ok();
            case JxProtocol.CMD_READ_VER_ID:
                return ok(terminalId.getBytes());
            case JxProtocol.CMD_READ_VERSION:
                return ok(version.getBytes());
            case JxProtocol.CMD_READ_ELECTRICITY:
                return ok(new byte[] {(byte) battery});
            case JxProtocol.CMD_TRANSFER:
            case JxProtocol.CMD_PURCHASE:
                // 圈提：资金池转入卡片；圈存：卡片转入资金池
                long money = int4(d, 0) * (cmd == JxProtocol.CMD_TRANSFER ? 1L : -1L);
                if (purse - money < 0 || card.balance + money < 0) {
                    return new byte[] {0x01};
                }
                purse -= money;
                card.balance += money;
                card.addRecord(money > 0 ? 0x02 : 0x06, Math.abs(money), "20260101", "120000");
                return ok(random(4));
            case JxProtocol.CMD_READ_EF04:
                return ok(ef04);
            case JxProtocol.CMD_WRITE_EF04:
                ef04 = d;
                return ok();
            default:
                // 复位、灯光、监听、不下电、认证与河南指令：回送收到的数据
                return ok(d);
        }
    }

    /** 替身卡片：0015、0016 文件，余额（分），0018 交易记录（最新在前），圈存 */
    public static class Card {
        public final byte[] file0015 = new byte[43];
        public final byte[] file0016 = new byte[55];
        public long balance;
        public final LinkedList<byte[]> records = new LinkedList<>();
        private long pendingLoad = -1;
        private int onlineSeq;

        public Card(String cardNo, String plate, String startDate, String endDate, long balance, String name, String idNumber) {
            System.arraycopy(MyUtil.hexToBin("B9E3B6ABC4CFB7BD17404101" + cardNo + startDate + endDate), 0, file0015, 0, 28);
            byte[] p = plate.getBytes(GBK);
            System.arraycopy(p, 0, file0015, 28, p.length);
            file0015[42] = 1;
            byte[] n = name.getBytes(GBK);
            System.arraycopy(n, 0, file0016, 2, n.length);
            System.arraycopy(idNumber.getBytes(), 0, file0016, 22, idNumber.length());
            this.balance = balance;
        }

        public void addRecord(int type, long amount, String date, String time) {
            records.addFirst(MyUtil.hexToBin(String.format("%04X000000%08X%02X000000000001", ++onlineSeq, amount, type) + date + time));
        }

        private static byte[] sw(int sw, byte[]... data) {
            byte[] out = ok(data);
            out = Arrays.copyOfRange(out, 1, out.length + 2);
            out[out.length - 2] = (byte) (sw >> 8);
            out[out.length - 1] = (byte) sw;
            return out;
        }

        byte[] apdu(byte[] a) {
            int cla = a[0] & 0xFF;
            int ins = a[1] & 0xFF;
            int p1 = a[2] & 0xFF;
            switch (ins) {
                case 0xA4:
                    return sw(MyUtil.binToHex(a, 5, a.length - 5).equals("1001") ? 0x9000 : 0x6A82);
                case 0xB0:
                    byte[] file = p1 == 0x95 ? file0015 : p1 == 0x96 ? file0016 : null;
                    if (file == null) {
                        return sw(0x6A82);
                    }
                    if (cla == 0x04) {
                        return sw(0x9000, MyUtil.hexToBin(DES.TripleDesWithPadding((byte) 0, (byte) 0,
                                MyUtil.binToHex(file, 0, file.length), CARD_KEY, true)));
                    }
                    return sw(0x9000, Arrays.copyOf(file, a[4] & 0xFF));
                case 0x5C:
                    return sw(0x9000, int4(balance));
                case 0xB2:
                    return p1 < 1 || p1 > records.size() ? sw(0x6A83) : sw(0x9000, records.get(p1 - 1));
                case 0x50:
                    pendingLoad = int4(a, 6) & 0xFFFFFFFFL;
                    return sw(0x9000, int4(balance), new byte[] {(byte) (onlineSeq >> 8), (byte) onlineSeq, 1, 0}, random(8));
                case 0x52:
                    if (pendingLoad < 0) {
                        return sw(0x6901);
                    }
                    balance += pendingLoad;
                    addRecord(0x02, pendingLoad, MyUtil.binToHex(a, 5, 4), MyUtil.binToHex(a, 9, 3));
                    pendingLoad = -1;
                    return sw(0x9000, random(4));
                default:
                    return sw(0x6D00);
            }
        }
    }
}
