/*
 * Checks the card-level calls of BleApi against the card that ObuTestBase places in the
 * ObuStandIn: information, owner data in plain or encrypted form, a two-step load, and record
 * lists. Tests reach into obu.card to add records or check the balance directly. Each test starts
 * from a fresh card holding 5000 fen and no records.
 */
package com.lannovio.obusdk.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannovio.obusdk.data.CardConsumeRecord;
import com.lannovio.obusdk.data.CardInformation;
import com.lannovio.obusdk.data.CardOwner;
import com.lannovio.obusdk.data.CardTransactionRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CardTest extends ObuTestBase {

    @Test
    public void cardInformationComesBackAsGiven() {
        CardInformation info = new CardInformation();
        // Every field is filled into the object passed in; the status only carries the result
        // code.
        assertOk(api.getCardInformation(info));
        assertEquals("4101190000000001", info.cardNo);
        assertEquals("豫A12345", info.plateNumber);
        assertEquals("20260101", info.startDate);
        assertEquals("20360101", info.endDate);
        assertEquals(5000, info.balance);
    }

    @Test
    public void ownerComesBackPlainOrEncrypted() {
        CardOwner owner = new CardOwner();
        assertOk(api.readCardOwnerInfo("01", owner));
        assertEquals("张三", owner.name);
        assertEquals("410101199001011234", owner.idNumber);
        CardOwner untouched = new CardOwner();
        // With type 02 the owner data comes back as 64 bytes (128 hex digits) in info, and the
        // CardOwner passed in is left unfilled.
        String encrypted = assertOk(api.readCardOwnerInfo("02", untouched)).info;
        assertEquals(64 * 2, encrypted.length());
        assertEquals(null, untouched.name);
    }

    @Test
    public void aLoadRaisesTheBalanceAndAddsARecordAtTheGivenTime() {
        String mac1 = assertOk(api.loadCreditGetMac1("100", 0, "20261218093015", "LSV000000", "top-up", "1")).info;
        // MAC1 comes back as 16 bytes, which is 32 hex digits.
        assertEquals(32, mac1.length());
        assertTrue(mac1.startsWith("00001388"));
        String tac = assertOk(api.loadCreditWriteCard("0000000011223344")).info;
        assertEquals(8, tac.length());
        // The card balance moves from 5000 to 5100 only after loadCreditWriteCard; getting MAC1
        // alone leaves it unchanged.
        assertEquals(5100, obu.card.balance);
        List<CardTransactionRecord> records = new ArrayList<>();
        assertOk(api.readCardTransactionRecord("1", 10, records));
        assertEquals(1, records.size());
        assertEquals(100, records.get(0).amount);
        // The record's date is the first 8 digits of the time string given to loadCreditGetMac1,
        // and its time is the last 6.
        assertEquals("20261218", records.get(0).date);
        assertEquals("093015", records.get(0).time);
    }

    @Test
    public void recordsComeNewestFirstAndConsumeRecordsLeaveLoadsOut() {
        // Records are added oldest first, with types 0x06, 0x02 and 0x09.
        obu.card.addRecord(0x06, 300, "20260301", "080000");
        obu.card.addRecord(0x02, 1000, "20260302", "080000");
        obu.card.addRecord(0x09, 200, "20260303", "080000");
        List<CardTransactionRecord> records = new ArrayList<>();
        // Asking for 2 gives the two newest in reverse order: the 0x09 record, then the 0x02
        // record.
        assertOk(api.readCardTransactionRecord("1", 2, records));
        assertEquals(2, records.size());
        assertEquals("20260303", records.get(0).date);
        assertEquals(0x02, records.get(1).type);
        List<CardConsumeRecord> consumes = new ArrayList<>();
        // Consume records skip the 0x02 entry. That leaves 200 (0x09) and then 300 (0x06), newest
        // first.
        assertOk(api.readCardConsumeRecord(0, consumes));
        assertEquals(2, consumes.size());
        assertEquals(200, consumes.get(0).amount);
        assertEquals(300, consumes.get(1).amount);
        consumes.clear();
        // Passing 1 instead of 0 gives only one of the two consume records.
        assertOk(api.readCardConsumeRecord(1, consumes));
        assertEquals(1, consumes.size());
    }

    @Test
    public void aCardWithNoRecordSaysSo() {
        assertEquals(TransErrorCode.STATUS_NO_RECORD, api.readCardTransactionRecord("1", 5, new ArrayList<>()).code);
        obu.card.addRecord(0x02, 1000, "20260302", "080000");
        // A card whose only record is type 0x02 still has no consume record.
        assertEquals(TransErrorCode.STATUS_NO_RECORD, api.readCardConsumeRecord(0, new ArrayList<>()).code);
    }
}
