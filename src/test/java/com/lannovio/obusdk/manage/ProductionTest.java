/*
 * Runs the production and maintenance commands of BleApi. It writes and reads back the serial
 * number, MAC, key and EF04 data, reads identity, version and battery, toggles logging, and moves
 * money with purchase and transfer. It also calls a group of pass-through commands whose answers
 * echo what was sent. Refusals of bad arguments are checked to happen before sending by comparing
 * obu.packets sizes.
 */
package com.lannovio.obusdk.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductionTest extends ObuTestBase {

    @Test
    public void snMacKeyAndEf04AreWrittenAndReadBack() {
        assertOk(api.writeSn("LN202612181"));
        // The 11-character serial number is read back as the hex of its bytes.
        assertEquals(MyUtil.binToHex("LN202612181".getBytes(), 0, 11), assertOk(api.readSn()).info);
        assertOk(api.writeMac());
        // writeMac takes no argument. The MAC read back is "0001" followed by the connected
        // device's MAC without colons.
        assertEquals("0001" + MAC.replace(":", ""), assertOk(api.readMac()).info);
        assertOk(api.writeKey("00112233445566778899aabbccddeeff", 2));
        // Lowercase hex is accepted, and the key is stored as bytes in slot 2.
        assertArrayEquals(MyUtil.hexToBin("00112233445566778899AABBCCDDEEFF"), obu.keys.get(2));
        assertOk(api.writeEF04("A1B2C3D4E5"));
        assertEquals("A1B2C3D4E5", assertOk(api.readEF04()).info);
    }

    @Test
    public void snAndKeyBreakingTheirRulesAreRefusedBeforeSending() {
        int sent = obu.packets.size();
        assertEquals(StatusList.STATUS_CMDLEN, api.writeSn("LN2026").code);
        // A 4-digit key fails on length (STATUS_CMDLEN). A 32-digit key with non-hex "GG" fails on
        // content (STATUS_CMDERR).
        assertEquals(StatusList.STATUS_CMDLEN, api.writeKey("0011", 0).code);
        assertEquals(StatusList.STATUS_CMDERR, api.writeKey("00112233445566778899AABBCCDDEEGG", 0).code);
        assertEquals(sent, obu.packets.size());
    }

    @Test
    public void identityVersionBatteryAndLogSwitch() {
        assertEquals(MyUtil.binToHex("LN01".getBytes(), 0, 4), assertOk(api.readVerId()).info);
        assertEquals(MyUtil.binToHex("V1.0.0".getBytes(), 0, 6), assertOk(api.readVersion()).info);
        assertEquals("50", assertOk(api.readElectricity()).info);
        assertOk(api.logSwitch(false));
        assertArrayEquals(new byte[] {0}, obu.lastData);
    }

    @Test
    public void purchaseAndTransferMoveMoneyBetweenCardAndPurse() {
        // A purchase returns 8 hex digits and takes 100 fen off: 5000 becomes 4900.
        assertEquals(8, assertOk(api.purchaseCard(100)).info.length());
        assertEquals(4900, obu.card.balance);
        assertOk(api.transferCard(100));
        assertEquals(5000, obu.card.balance);
        // 6000 exceeds the 5000 balance, so the purchase fails.
        assertEquals(StatusList.STATUS_FAIL, api.purchaseCard(6000).code);
    }

    @Test
    public void authAndHenanCommandsCarryTheirData() {
        // Output is 02, then length 04 and the ASCII bytes 31 32 33 34 of "1234", then length 01
        // and 41 for "A".
        assertEquals("0204313233340141", assertOk(api.intAuthDev(2, "1234", "A")).info);
        // 100 comes back as a 4-byte big-endian hex value, since 0x64 = 100.
        assertEquals("00000064", assertOk(api.loadCreditT0reqData("100")).info);
        assertEquals(JxProtocol.CMD_T0_REQ, obu.lastCmd);
        assertEquals("A1A2", assertOk(api.transA1("A1A2")).info);
        assertEquals("E5", assertOk(api.esamActive("E5")).info);
        assertOk(api.getDeviceSE());
        assertEquals(JxProtocol.CMD_DEVICE_SE, obu.lastCmd);
        // The answer is 01 followed by both arguments joined together.
        assertEquals("01AABBCC", assertOk(api.miwenCommand("AA", "BBCC")).info);
    }

    @Test
    public void disconnectBluetoothTellsTheObuAndSucceedsWithNoLink() {
        assertOk(api.disconnectBluetooth());
        assertEquals(JxProtocol.CMD_DISCONNECT_BT, obu.lastCmd);
        // Even with resources released, disconnectBluetooth still reports STATUS_OK.
        api.releaseResources();
        assertOk(api.disconnectBluetooth());
    }
}
