/*
 * Covers the remaining BleApi calls against the ObuStandIn: reader state and info, the LED count,
 * reader APDUs and the check-byte command. It also covers the on-device key pair (generate,
 * encrypt, decrypt, sign, verify), certificate storage across several packets and the three
 * broadcast listeners. Several tests compare obu.lastData or the packet count to see exactly what
 * was sent, or that nothing was.
 */
package com.lannovio.obusdk.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannovio.obusdk.data.ObuInfoBasic;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherTest extends ObuTestBase {
    /**
     * 17 ASCII bytes, well under the length that pubkeyEncypt refuses below.
     */
    private static final byte[] DATA = "data of one's own".getBytes();

    @Test
    public void readerStateLightsInfoAndApdu() {
        assertOk(api.qryReaderState());
        assertOk(api.sendLightNums(0xFF, 20));
        // The two sendLightNums arguments go out as one byte each.
        assertArrayEquals(new byte[] {(byte) 0xFF, 20}, obu.lastData);
        ObuInfoBasic info = new ObuInfoBasic();
        assertOk(api.qryReaderInfo(info));
        assertEquals("OBU00000001", info.sn);
        assertEquals("V1.0.0", info.version);
        String[] response = new String[1];
        assertOk(api.sendReaderApdu((byte) 1, "805C000204", response));
        // The reader's answer is returned as hex in response[0], ending in the 9000 status word.
        assertEquals("01000013889000", response[0]);
    }

    @Test
    public void checkReaderSendsTheParityOfTheContent() {
        assertOk(api.checkReader(new byte[] {0x55, 0x01, 0x02, 0x04}, 4));
        // The check byte is 0x01 ^ 0x02 ^ 0x04 = 0x07, placed after the 4 content bytes. The
        // leading 0x55 is left out; including it would give 0x52.
        assertEquals(0x07, obu.lastData[4]);
    }

    @Test
    public void keysEncryptDecryptSignAndVerify() {
        assertOk(api.genRsaKey(1));
        String pub = assertOk(api.getPubkey(new byte[] {1})).info;
        // The public key comes back as hex longer than 512 digits, that is more than 256 bytes.
        assertTrue(pub.length() > 512);
        byte[] cipher = new byte[256];
        assertOk(api.pubkeyEncypt(DATA, 0, cipher));
        byte[] plain = new byte[DATA.length];
        assertOk(api.prikeyDecypt(cipher, 0, plain));
        assertArrayEquals(DATA, plain);
        byte[] sign = new byte[256];
        assertOk(api.getDataSign(DATA, 0, sign));
        byte[] recovered = new byte[64];
        // Verifying recovers the signed data into the front of the 64-byte buffer; DATA.length
        // tells how much of it is expected.
        assertOk(api.pubkeyVerify(sign, 1, recovered, DATA.length));
        assertArrayEquals(DATA, Arrays.copyOf(recovered, DATA.length));
    }

    @Test
    public void dataOverTheAllowedLengthIsRefusedBeforeSending() {
        int sent = obu.packets.size();
        // 118 bytes of data is refused with STATUS_CMDLEN, and the packet count shows nothing was
        // sent.
        assertEquals(StatusList.STATUS_CMDLEN, api.pubkeyEncypt(new byte[118], 0, new byte[256]).code);
        assertEquals(sent, obu.packets.size());
    }

    @Test
    public void aCertificateLongerThanOnePacketComesBackWhole() {
        StringBuilder cert = new StringBuilder();
        // 500 bytes become 1000 hex digits. The & 0xFF wraps the counter, giving 00..FF and then
        // 00..F3.
        for (int i = 0; i < 500; i++) {
            cert.append(String.format("%02X", i & 0xFF));
        }
        assertOk(api.saveCert(cert.toString()));
        assertEquals(cert.toString(), assertOk(api.getCert()).info);
    }

    @Test
    public void broadcastsReachTheirListenersUntilStopped() {
        List<String> heard = new ArrayList<>();
        // The enable flag 1 is followed by 3000 as two big-endian bytes: 0x0BB8.
        assertOk(api.startCardCheckListener(true, 3000, data -> heard.add("card " + data)));
        assertArrayEquals(new byte[] {1, 0x0B, (byte) 0xB8}, obu.lastData);
        assertOk(api.startObuActionListener(true, data -> heard.add("action " + data)));
        assertOk(api.startObuFlashLedListener(() -> heard.add("led")));
        // The one-byte payload 0x12 reaches the card-check listener as the hex text "12".
        obu.sendData(JxProtocol.buildFrame(JxProtocol.EVT_CARD_CHECK, new byte[] {0x12}));
        obu.sendData(JxProtocol.buildFrame(JxProtocol.EVT_OBU_ACTION, new byte[] {0x34}));
        obu.sendData(new byte[] {JxProtocol.FLASH_LED_REQUEST});
        assertEquals(Arrays.asList("card 12", "action 34", "led"), heard);
        // The SDK answers the LED request itself, so FLASH_LED_ANSWER is the last packet sent to
        // the device.
        assertArrayEquals(new byte[] {JxProtocol.FLASH_LED_ANSWER}, obu.packets.get(obu.packets.size() - 1));

        // Listeners are switched off with false or null. The "late" listener is never called, and
        // with no LED listener the request gets no answer packet.
        assertOk(api.startCardCheckListener(false, 0, data -> heard.add("late")));
        assertOk(api.startObuActionListener(false, null));
        assertOk(api.startObuFlashLedListener(null));
        int sent = obu.packets.size();
        obu.sendData(JxProtocol.buildFrame(JxProtocol.EVT_CARD_CHECK, new byte[] {0x12}));
        obu.sendData(JxProtocol.buildFrame(JxProtocol.EVT_OBU_ACTION, new byte[] {0x34}));
        obu.sendData(new byte[] {JxProtocol.FLASH_LED_REQUEST});
        assertEquals(3, heard.size());
        assertEquals(sent, obu.packets.size());
    }
}
