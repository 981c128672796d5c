/*
 * Exercises link handling and raw command paths between BleApi and the ObuStandIn. It covers
 * scanning and choosing by signal strength, the order of callback events, card and ESAM
 * pass-through with their status words, and argument checks that happen before sending. It also
 * covers the failure modes the ObuStandIn can be set to: silence, refused writes, a corrupted
 * check byte and an unknown MAC. Events are only gathered after record() installs the callback, so
 * a test sees events from its own calls onward.
 */
package com.lannovio.obusdk.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannovio.obusdk.data.Device;
import com.lannovio.obusdk.recharge.BluetoothObuCallback;
import com.lannovio.obusdk.standin.ObuStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectTest extends ObuTestBase {
    /**
     * Events are stored as short strings, so one list comparison checks both their content and
     * their order.
     */
    private final List<String> events = new ArrayList<>();

    private void record() {
        api.setBluetoothObuCallback(new BluetoothObuCallback() {
            public void onConnectSuccess() { events.add("connected"); }
            public void onDisconnect() { events.add("disconnected"); }
            public void onTransferTimeout() { events.add("command timeout"); }
            public void onConnectTimeout() { events.add("connect timeout"); }
            public void onError(String cmdId, String errMessage) { events.add("error " + cmdId); }
            public void onReceiveObuCmd(String cmdId, String response) { events.add(cmdId + ":" + response); }
        });
    }

    @Test
    public void scanListsTheObusAndConnectPicksTheStrongest() {
        // A second device sharing the base card advertises at -30, stronger than the base device's
        // -50.
        ObuStandIn near = new ObuStandIn("C8:FD:19:00:00:02", obu.card).start(RuntimeEnvironment.getApplication(), "OBU-NEAR", -30);
        List<Device> devices = new ArrayList<>();
        assertOk(api.getScanResult(devices, 100));
        assertEquals(2, devices.size());
        // The scan order is not relied on; the base device is picked out by its RSSI.
        Device far = devices.get(0).rssi == -50 ? devices.get(0) : devices.get(1);
        assertEquals("OBU-TEST", far.name);
        assertEquals(MAC, far.mac);
        // connectDevice without a MAC goes to the strongest device. That is why the reset command
        // shows up in near's lastCmd and lastData.
        assertOk(api.connectDevice());
        assertOk(api.moduleReset((byte) 5));
        assertEquals(JxProtocol.CMD_RESET, near.lastCmd);
        assertArrayEquals(new byte[] {5}, near.lastData);
    }

    @Test
    public void eventsFollowTheConnection() {
        record();
        assertOk(api.connectDevice(MAC));
        assertOk(api.getDeviceInformation());
        api.disconnectDevice();
        assertEquals(StatusList.STATUS_CONNECT, api.readSn().code);
        // Connecting while already linked first reports a disconnect. The device-information
        // answer arrives through onReceiveObuCmd as "05:" plus its hex. After disconnectDevice,
        // readSn returns STATUS_CONNECT and reports onError with command id 30.
        assertEquals(Arrays.asList("disconnected", "connected", "05:50" + "56312E302E30", "disconnected", "error 30"), events);
    }

    @Test
    public void rawCommandsReachTheCardAndTheEsam() {
        byte[] response = new byte[43];
        // Only the first 2 of the 3 command bytes are sent, matching the length argument 2.
        // obu.lastData shows two leading bytes of 1 ahead of them. The 43-byte response buffer is
        // filled with the card's file0015.
        assertOk(api.transCommand(true, (byte) 1, new byte[] {(byte) 0xA0, 0, 0}, 2, response));
        assertArrayEquals(obu.card.file0015, response);
        assertArrayEquals(new byte[] {1, 1, (byte) 0xA0, 0}, obu.lastData);
        assertEquals("9000", assertOk(api.cosCommand((byte) 0, "00A400001001")).info);
        assertTrue(assertOk(api.cardCommand("00B0950008")).info.startsWith("B9E3B6ABC4CFB7BD"));
        // GET CHALLENGE for 4 bytes returns 8 hex digits of data plus the 4-digit status word, 12
        // in all.
        assertEquals(12, assertOk(api.seCommand("0084000004")).info.length());
        // Card status words other than 9000 come back as the status code itself, here 0x6D00 and
        // 0x6A82.
        assertEquals(0x6D00, api.cosCommand((byte) 1, "00A400001001").code);
        assertEquals(0x6A82, api.cardCommand("00B0970008").code);
    }

    @Test
    public void cosCommandRefusesAClaOtherThan00Or01BeforeSending() {
        int sent = obu.packets.size();
        // A first argument of 2 is refused with STATUS_CMDERR. The unchanged packet count proves
        // nothing reached the device.
        assertEquals(StatusList.STATUS_CMDERR, api.cosCommand((byte) 2, "00A400001001").code);
        assertEquals(sent, obu.packets.size());
    }

    @Test
    public void anUnansweredCommandTimesOut() {
        record();
        // With the device silent, readSn ends in STATUS_TIMEOUT, and onTransferTimeout is the only
        // event.
        obu.silent = true;
        assertEquals(StatusList.STATUS_TIMEOUT, api.readSn().code);
        assertEquals(Arrays.asList("command timeout"), events);
    }

    @Test
    public void aRefusedWriteFailsTheCommand() {
        obu.refuseWrites();
        assertEquals(StatusList.STATUS_FAIL, api.readSn().code);
    }

    @Test
    public void aBadCheckByteIsReported() {
        // corruptNext spoils a single answer only, so the following readSn succeeds.
        obu.corruptNext = true;
        assertEquals(StatusList.STATUS_CHECKSUM, api.readSn().code);
        assertOk(api.readSn());
    }

    @Test
    public void areaTwoAnswersAreReadFromTheGdRing() {
        // This call sets the static BleApi.mAreaFlag to 2. After that, answers are read from the
        // Gd ring, and card commands still get 9000.
        assertOk(api.transCommand(false, (byte) 2, new byte[0], 0, new byte[0]));
        assertEquals(2, BleApi.mAreaFlag);
        assertEquals("9000", assertOk(api.cardCommand("00A40000021001")).info);
    }

    @Test
    public void aMacThatNoDeviceHasTimesOut() {
        record();
        // The existing link is dropped first ("disconnected"); the unknown MAC then ends in a
        // connect timeout.
        assertEquals(StatusList.STATUS_TIMEOUT, api.connectDevice("C8:FD:19:00:00:99").code);
        assertEquals(Arrays.asList("disconnected", "connect timeout"), events);
    }
}
