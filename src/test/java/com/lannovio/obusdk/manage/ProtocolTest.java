/*
 * Tests the receive path below BleApi directly. ProtoBufProtocol.recvProtoProcess takes link
 * pieces, reassembles a 10002 frame and puts its data into the Jx or Gd ring according to
 * BleApi.mAreaFlag. Broadcasts are the exception: they are reported by the return value and kept
 * out of the rings. The file also tests frame extraction from a ring and RingBuf's moving and
 * saved read point. reset() clears the static handle, rings and area flag before each test.
 */
package com.lannovio.obusdk.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannovio.obusdk.standin.ObuStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * 26 data bytes make the frame longer than one 20-byte piece, so reassembly across pieces is
     * exercised.
     */
    private static final byte[] ANSWER = JxProtocol.buildFrame(JxProtocol.CMD_READ_SN,
            new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25});

    @Before
    public void reset() {
        ProtoBufProtocol.setHandle(null);
        JxProtocol.initRing();
        GdProtocol.initRing();
        BleApi.mAreaFlag = 0;
    }

    /** Sends a 10002 frame carrying data to the SDK in 20-byte pieces; returns the last piece's result. */
    private static int receive(byte[] data) {
        byte[] frame = ObuStandIn.frame(10002, ObuStandIn.dataRequest(data));
        int result = 0;
        for (int i = 0; i < frame.length; i += 20) {
            // Each piece's result overwrites the previous one; only the last piece's result is
            // returned.
            result = ProtoBufProtocol.recvProtoProcess(Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length)));
        }
        return result;
    }

    @Test
    public void piecesOfADataFrameReachTheJxRing() {
        // An ordinary data frame gives 0 and lands in the Jx ring whole.
        assertEquals(0, receive(ANSWER));
        assertArrayEquals(ANSWER, JxProtocol.readFrame());
        assertNull(GdProtocol.readFrame());
    }

    @Test
    public void areaTwoRoutesToTheGdRing() {
        BleApi.mAreaFlag = 2;
        receive(ANSWER);
        assertArrayEquals(ANSWER, GdProtocol.readFrame());
        assertNull(JxProtocol.readFrame());
    }

    @Test
    public void broadcastsReturnTheirTypeAndStayOutOfTheRing() {
        // The LED request is a single bare byte, not a built frame, yet it is still recognised.
        assertEquals(JxProtocol.BROADCAST_FLASH_LED, receive(new byte[] {JxProtocol.FLASH_LED_REQUEST}));
        byte[] cardCheck = JxProtocol.buildFrame(JxProtocol.EVT_CARD_CHECK, new byte[] {1, 2});
        assertEquals(JxProtocol.BROADCAST_CARD_CHECK, receive(cardCheck));
        // The card-check frame is kept whole in JxProtocol.broadCastData rather than in the ring.
        assertArrayEquals(cardCheck, JxProtocol.broadCastData);
        assertEquals(JxProtocol.BROADCAST_OBU_ACTION, receive(JxProtocol.buildFrame(JxProtocol.EVT_OBU_ACTION, new byte[] {3})));
        assertNull(JxProtocol.readFrame());
    }

    @Test
    public void aPartFrameStaysInTheRingUntilItIsWhole() {
        // Two bytes ahead of the frame are skipped. Half a frame gives null and stays in the ring
        // until the rest arrives.
        JxProtocol.ringWrite(new byte[] {0x11, 0x22}, 0, 2);
        JxProtocol.ringWrite(ANSWER, 0, 10);
        assertNull(JxProtocol.readFrame());
        JxProtocol.ringWrite(ANSWER, 10, ANSWER.length - 10);
        assertArrayEquals(ANSWER, JxProtocol.readFrame());
        assertNull(JxProtocol.readFrame());
    }

    @Test
    public void ringWrapsAndRestoresItsReadPoint() {
        RingBuf ring = new RingBuf();
        // Writing and reading 2000 bytes moves both points 2000 bytes along, so the 100 bytes
        // below are stored from there on.
        byte[] big = new byte[2000];
        ring.ringWrite(big, 0, big.length);
        assertEquals(2000, ring.ringRead(big, 0, big.length));
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ring.ringWrite(data, 0, data.length);
        // keepReadPoint saves the read position. After reading 50, restoreReadPoint rewinds, so
        // all 100 bytes can be read again. Asking for 200 yields only the 100 present, after which
        // the ring is empty.
        ring.keepReadPoint();
        byte[] out = new byte[100];
        assertEquals(50, ring.ringRead(out, 0, 50));
        ring.restoreReadPoint();
        assertEquals(100, ring.ringRead(out, 0, 200));
        assertArrayEquals(data, out);
        assertEquals(0, ring.ringSize());
    }
}
