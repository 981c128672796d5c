/*
 * Walks through one whole session against an ObuStandIn holding one card. It starts the device
 * advertising, scans, connects to the first device found, sends a raw card read and reads the card
 * details. It then loads 1.00 in two steps, first getting MAC1 and then writing the card, and
 * lists the transaction records. Nothing is asserted: every result is printed to standard output.
 */
package com.lannovio.obusdk;

import com.lannovio.obusdk.data.CardInformation;
import com.lannovio.obusdk.data.CardTransactionRecord;
import com.lannovio.obusdk.data.Device;
import com.lannovio.obusdk.manage.BleApi;
import com.lannovio.obusdk.standin.ObuStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Example: starts the OBU stand-in with a card, then scans, connects and prints what the SDK reads.
 * Run with: mvn -q test -Dtest=ObuSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class ObuSdkExample {
    @Test
    public void run() {
        // Balance is in fen, so 2000 prints as 20.0 after the division by 100.0 further down.
        ObuStandIn.Card card = new ObuStandIn.Card("4101190000001234", "豫A88888", "20260101", "20360101", 2000, "李四", "410101198001011234");
        // The last two arguments are the advertised name and the RSSI the scan reports for this
        // device.
        new ObuStandIn("C8:FD:19:00:12:34", card).start(RuntimeEnvironment.getApplication(), "OBU-DEMO", -45);

        BleApi api = new BleApi();
        api.initialize(RuntimeEnvironment.getApplication());
        List<Device> devices = new ArrayList<>();
        api.getScanResult(devices, 200);
        for (Device device : devices) {
            System.out.println("found: " + device.name + " " + device.mac + " rssi " + device.rssi);
        }
        // devices.get(0) throws if the scan found nothing, so the ObuStandIn must already be
        // advertising when getScanResult runs.
        System.out.println("connect: " + api.connectDevice(devices.get(0).mac));
        System.out.println("device information: " + api.getDeviceInformation());
        System.out.println("READ BINARY 0015: " + api.cardCommand("00B0950010"));

        CardInformation info = new CardInformation();
        System.out.println("card information: " + api.getCardInformation(info));
        System.out.println("  card " + info.cardNo + ", plate " + info.plateNumber + ", valid " + info.startDate + "-"
                + info.endDate + ", balance " + info.balance / 100.0);
        // The amount is a decimal string in fen. The 14-digit time string is what the load record
        // later splits into its date and time.
        System.out.println("load 1.00 (100 fen), MAC1: " + api.loadCreditGetMac1("100", 0, "20261218100000", "", "", "1"));
        // The load only changes the balance at this write step, which returns the TAC.
        System.out.println("write card, TAC: " + api.loadCreditWriteCard("0000000011223344"));
        // getCardInformation fills the object it is given, so the same info is refilled here. The
        // balance then prints as 21.0: 2000 + 100 = 2100 fen.
        api.getCardInformation(info);
        System.out.println("balance now " + info.balance / 100.0);
        List<CardTransactionRecord> records = new ArrayList<>();
        // The count 10 is an upper limit; fewer records come back if the card holds fewer.
        System.out.println("records: " + api.readCardTransactionRecord("1", 10, records));
        for (CardTransactionRecord record : records) {
            System.out.println("  " + record.date + " " + record.time + " type " + record.type + " amount " + record.amount);
        }
        // Releases the link; the ObuStandIn keeps running until the JVM exits.
        api.releaseResources();
    }
}
