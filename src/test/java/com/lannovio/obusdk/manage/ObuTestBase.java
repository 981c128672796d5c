/*
 * Sets up each manage test: it resets BleApi's static area flag and starts an ObuStandIn at MAC
 * named OBU-TEST with RSSI -50 and a card of 5000 fen. It then connects a new BleApi to it.
 * Subclasses use obu to inspect or rig the device and assertOk to demand STATUS_OK.
 */
package com.lannovio.obusdk.manage;

import static org.junit.Assert.assertEquals;

import com.lannovio.obusdk.data.ServiceStatus;
import com.lannovio.obusdk.standin.ObuStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stand-in OBU with a card, and an SDK connected to it as an app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ObuTestBase {
    static final String MAC = "C8:FD:19:00:00:01";
    ObuStandIn obu;
    BleApi api;

    @Before
    public void connect() {
        // mAreaFlag is static, so a test that switched to area 2 would otherwise send every later
        // test's answers to the Gd ring.
        BleApi.mAreaFlag = 0;
        ObuStandIn.Card card = new ObuStandIn.Card("4101190000000001", "豫A12345", "20260101", "20360101", 5000, "张三", "410101199001011234");
        obu = new ObuStandIn(MAC, card).start(RuntimeEnvironment.getApplication(), "OBU-TEST", -50);
        api = new BleApi();
        api.initialize(RuntimeEnvironment.getApplication());
        assertOk(api.connectDevice(MAC));
    }

    /**
     * The status's own text is the failure message. The status is returned so callers can read
     * .info in the same expression.
     */
    static ServiceStatus assertOk(ServiceStatus st) {
        assertEquals(st.toString(), TransErrorCode.STATUS_OK, st.code);
        return st;
    }
}
