/*
 * Checks the DES helper class against known answers, with hex strings in and out. It covers 3DES
 * in ECB and CBC, single and triple MACs, key diversification, padded forms with and without a
 * length byte, SM4 ECB and CBC with their padded forms, an SM4 CBC MAC and SM3. An 8-byte key used
 * for 3DES gives single DES, which lets the single-DES answer check both. Bad input shows up as a
 * null return.
 */
package com.lannovio.obusdk.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 公开的已知答案：DES（密钥 133457799BBCDFF1）、NIST SP 800-67 的 3DES 示例、GB/T 32907 的 SM4 示例、GB/T 32905 的 SM3("abc")。
 */
@RunWith(RobolectricTestRunner.class)
public class DESTest {
    private static final String DES_KEY = "133457799BBCDFF1";
    private static final String DES_PLAIN = "0123456789ABCDEF";
    private static final String DES_CIPHER = "85E813540F0AB405";
    /**
     * A 24-byte key, so the three DES keys all differ.
     */
    private static final String TDES_KEY = "0123456789ABCDEF23456789ABCDEF01456789ABCDEF0123";
    private static final String TDES_PLAIN = "54686520717566636B2062726F776E20666F78206A756D70";
    private static final String TDES_CIPHER = "A826FD8CE53B855FCCE21C8112256FE668D5C05DD9B6B900";
    private static final String SM4_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String SM4_CIPHER = "681EDF34D206965E86B3E94F536E4246";
    /**
     * 16 zero bytes, an all-zero IV for SM4 CBC.
     */
    private static final String ZERO_IV = "00000000000000000000000000000000";

    @Test
    public void tripleDesEcbAndCbcGiveTheStandardAnswers() {
        // The first argument selects 0 to encrypt and 1 to decrypt. The second selects 0 for ECB
        // and 1 for CBC.
        assertEquals(TDES_CIPHER, DES.TripleDes((byte) 0, (byte) 0, TDES_PLAIN, TDES_KEY));
        assertEquals(TDES_PLAIN, DES.TripleDes((byte) 1, (byte) 0, TDES_CIPHER, TDES_KEY));
        assertEquals(DES_CIPHER, DES.TripleDes((byte) 0, (byte) 0, DES_PLAIN, DES_KEY));
        // CBC: the second block is chained with the first cipher block, so it encrypts to the same answer
        assertEquals(DES_CIPHER + DES_CIPHER, DES.TripleDes((byte) 0, (byte) 1, DES_PLAIN + "84F150BC7A3C9271", DES_KEY));
        // "0123" is 2 bytes, not a whole 8-byte block, so the result is null.
        assertEquals(null, DES.TripleDes((byte) 0, (byte) 0, "0123", DES_KEY));
    }

    @Test
    public void macsChainFromTheInitialData() {
        // With a zero initial value, the MAC of one block is simply that block's DES encryption.
        assertEquals(DES_CIPHER, DES.CalcSingleMac(DES_KEY, "0000000000000000", DES_PLAIN));
        // The initial value is XORed into the first block: FF^FE=01, FF^DC=23 and so on give
        // 0123456789ABCDEF, hence the same MAC.
        assertEquals(DES_CIPHER, DES.CalcSingleMac(DES_KEY, "FFFFFFFFFFFFFFFF", "FEDCBA9876543210"));
        // For one block, the triple MAC equals the first 8 bytes of the 3DES answer under the same
        // key.
        assertEquals("A826FD8CE53B855F", DES.CalcTripleMac(TDES_KEY, "0000000000000000", "5468652071756663"));
    }

    @Test
    public void diversifyEncryptsTheSeedUnderTheRootKey() {
        // A 16-byte root key made of one 8-byte key twice acts as single DES, so each seed block
        // encrypts to DES_CIPHER.
        assertEquals(DES_CIPHER + DES_CIPHER, DES.DesDiversify(DES_KEY + DES_KEY, DES_PLAIN + DES_PLAIN));
        // With type 1 (SM4) and one 16-byte factor, the derived key equals SM4_CIPHER.
        assertEquals(SM4_CIPHER, DES.DesDiversifyV2(SM4_KEY, 1));
        // The factor must be a multiple of 16 bytes; 2 bytes gives null.
        assertEquals(null, DES.DesDiversifyV2("0123", 0));
    }

    @Test
    public void tripleDesWithPaddingRoundTrips() {
        // Padding adds 0x80 and zeros up to the next block, even after a full block: 8 bytes
        // become 16, which is 32 hex digits.
        String enc = DES.TripleDesWithPadding((byte) 0, (byte) 0, DES_PLAIN, DES_KEY, false);
        assertEquals(32, enc.length());
        assertTrue(enc.startsWith(DES_CIPHER));
        // Decrypting without the length flag keeps the padding, so the 0x80 shows after the plain
        // text.
        assertTrue(DES.TripleDesWithPadding((byte) 1, (byte) 0, enc, DES_KEY, false).startsWith(DES_PLAIN + "80"));
        // With the length flag true, decryption returns exactly the original 3 bytes.
        String withLen = DES.TripleDesWithPadding((byte) 0, (byte) 1, "A1B2C3", TDES_KEY, true);
        assertEquals("A1B2C3", DES.TripleDesWithPadding((byte) 1, (byte) 1, withLen, TDES_KEY, true));
    }

    @Test
    public void sm4GivesTheStandardAnswer() {
        // For SM4 the mode runs the other way: 1 encrypts and 0 decrypts. The standard's plain
        // text is the key itself.
        assertEquals(SM4_CIPHER, DES.Sm4Ecb(SM4_KEY, 1, SM4_KEY));
        assertEquals(SM4_KEY, DES.Sm4Ecb(SM4_KEY, 0, SM4_CIPHER));
        // CBC with a zero IV on a single block equals ECB.
        assertEquals(SM4_CIPHER, DES.Sm4Cbc(SM4_KEY, 1, ZERO_IV, SM4_KEY));
        assertEquals(SM4_KEY, DES.Sm4Cbc(SM4_KEY, 0, ZERO_IV, SM4_CIPHER));
    }

    @Test
    public void sm4WithPaddingRoundTripsAndMacs() {
        String enc = DES.Sm4EcbWithPadding(SM4_KEY, 1, SM4_KEY, false);
        // 16 bytes pad to 32, and the first block encrypts exactly as in plain ECB.
        assertEquals(SM4_CIPHER, enc.substring(0, 32));
        assertEquals(SM4_KEY + "80", DES.Sm4EcbWithPadding(SM4_KEY, 0, enc, false).substring(0, 34));
        assertEquals("A1B2C3", DES.Sm4EcbWithPadding(SM4_KEY, 0, DES.Sm4EcbWithPadding(SM4_KEY, 1, "A1B2C3", true), true));
        // The CBC form with the length flag also round-trips to the original 3 bytes.
        String cbc = DES.Sm4CbcWithPadding(SM4_KEY, 1, ZERO_IV, "A1B2C3", true);
        assertEquals("A1B2C3", DES.Sm4CbcWithPadding(SM4_KEY, 0, ZERO_IV, cbc, true));
        // 15 zero bytes pad to one block, which the IV turns into the standard's plain text
        assertEquals("681EDF34", DES.Sm4CbcMacWithPadding(SM4_KEY, "0123456789ABCDEFFEDCBA9876543290", "000000000000000000000000000000"));
    }

    @Test
    public void aLengthByteBeyondTheDataGivesNull() {
        // "FF" with no length byte decrypts to a length byte of FF in one block
        assertEquals(null, DES.TripleDesWithPadding((byte) 1, (byte) 0, DES.TripleDesWithPadding((byte) 0, (byte) 0, "FF", DES_KEY, false), DES_KEY, true));
        assertEquals(null, DES.Sm4EcbWithPadding(SM4_KEY, 0, DES.Sm4EcbWithPadding(SM4_KEY, 1, "FF", false), true));
        assertEquals(null, DES.Sm4CbcWithPadding(SM4_KEY, 0, ZERO_IV, DES.Sm4CbcWithPadding(SM4_KEY, 1, ZERO_IV, "FF", false), true));
    }

    @Test
    public void sm3OfAbc() {
        // SM3 takes hex input, here 616263, the ASCII bytes of "abc", and returns 64 uppercase hex
        // digits.
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0", DES.SM3("616263"));
    }
}
