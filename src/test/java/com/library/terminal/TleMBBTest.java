/*
 * Tests TleMBB, which encrypts card fields as tag, length and value entries behind a header of
 * identifiers and the KSN, MACs from a SHA-256 hash, and builds and reads an RSA key-download
 * field 62. The identifiers and terminal id come from the constructor.
 */
package com.library.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;

import org.junit.Test;

import com.library.terminal.Cryptography.CryptoAlgorithm;
import com.library.terminal.Cryptography.CryptoMode;
import com.library.terminal.Cryptography.PaddingType;

public class TleMBBTest {
    private static final String KSN = "FFFF9876543210E00001";
    private static final String DEK = "89ABCDEF0123456776543210FEDCBA98";

    private static TleMBB tle() {
        return new TleMBB("HTLE", "03", "001", "TID00001", IsoMessageTest.LOG);
    }

    @Test
    public void fieldDecryptsToSaltAndFields() throws Exception {
        TleMBB tle = tle();
        tle.addField(2, "4761739001010119");
        tle.addField(35, "4761739001010119D2512101");
        tle.addField(55, "9505000000800082025C00");
        String head = Utility.ASCIItoHexString("HTLE" + "03" + "001" + "TID00001" + "2221") + KSN;
        String field = tle.getField(DEK, KSN);
        // The sixteen digits after the length are zeros here.
        assertEquals(head + "0040" + "0000000000000000", field.substring(0, head.length() + 20));
        // Field 55 gets only the "0011" item, so its length is 0D (13); 8 + 41 = 49 bytes are
        // filled with seven zero bytes to 56.
        assertEquals("6229464FB97F124B" + "02" + "09" + "164761739001010119" + "43" + "0D" + "244761739001010119D2512101"
                        + "67" + "0D" + "0011" + "9505000000800082025C00" + "00000000000000",
                Cryptography.decrypt(field.substring(head.length() + 20), DEK));
    }

    @Test
    public void fieldOf127BytesHasOneLengthByteAndCardDataStaysOutOfTheLog() throws Exception {
        StringBuilder logged = new StringBuilder();
        TleMBB tle = new TleMBB("HTLE", "03", "001", "TID00001", (tag, message) -> logged.append(message));
        // 127 bytes still fit a single length byte, "7F"; TleHLB's 300-byte field needed "82012C".
        String big = Utility.symbolString("AB", 127);
        tle.addField(2, "4761739001010119");
        tle.addField(62, big);
        String field = tle.getField(DEK, KSN);
        int head = Utility.ASCIItoHexString("HTLE" + "03" + "001" + "TID00001" + "2221").length() + KSN.length() + 20;
        assertTrue(Cryptography.decrypt(field.substring(head), DEK).contains("09" + "164761739001010119" + "76" + "7F" + big));
        assertFalse(logged.toString().contains("739001010119"));
    }

    @Test
    public void macIsTheMiddleOfTheDes3OfSha256() throws Exception {
        String cipher = Cryptography.encrypt(Cryptography.hashData("CAFE", Cryptography.hashAlgorithm.SHA_256), DEK);
        // The MAC is hex digits 48 to 56 of the 3DES encryption of the SHA-256 hash, followed by
        // eight zeros; a two-digit key throws.
        assertEquals(cipher.substring(48, 56) + "00000000", tle().getMAC(DEK, "CAFE"));
        assertThrows(IllegalStateException.class, () -> tle().getMAC("00", "CAFE"));
    }

    @Test
    public void keyDownloadField62EncodesAndDecodesTheRsaWrappedKey() throws Exception {
        TleMBB tle = tle();
        KeyPair keys = Cryptography.generateRSA();
        String request = tle.keyDownloadEncodeDE62(keys, "1", "2", "V01", "123456", "TE01", "000042");
        // The request carries the same transaction hash as TleHLB for these inputs.
        assertTrue(request.startsWith("HTLE" + "03" + "1" + "2" + "001" + "TID00001" + "V01" + "TE01" + "C80C4687"));

        String wrapped = Cryptography.encrypt(DEK, keys.getPublic(), CryptoAlgorithm.RSA, CryptoMode.ECB,
                PaddingType.PKCS1Padding);
        // The response holds the identifiers, the RSA-wrapped key as raw bytes, then a 6-, a 20-,
        // and two 1-character values; decoding unwraps the key with the private key.
        String response = "HTLE" + "03" + "1" + "2" + "001" + Utility.HexString2ASCII(wrapped) + "ABCDEF"
                + "01234567890123456789" + "0" + "1";
        assertArrayEquals(new String[]{"HTLE", "03", "1", "2", "001", DEK, "ABCDEF", "01234567890123456789", "0", "1"},
                tle.keyDownloadDecodeDE62(keys, response));
        // 256 bytes of 01 do not unwrap, so decoding throws.
        String garbled = response.replace(Utility.HexString2ASCII(wrapped), Utility.HexString2ASCII(Utility.symbolString("01", 256)));
        assertThrows(IllegalStateException.class, () -> tle.keyDownloadDecodeDE62(keys, garbled));
    }

    @Test
    public void hashesMatchSha1OfTheirInputs() {
        TleMBB tle = tle();
        assertEquals("C842BCBC", tle.pinHash("TE01", "123456"));
        assertEquals("04F610D8", tle.pinUpdateHash("TE01", "123456", "654321"));
        assertEquals("C80C4687", tle.txnHash("TE01", "123456", "TID00001", "000042"));
        assertEquals(Utility.HexString2ASCII("A2" + "26C04A19" + "000000"),
                tle.txnHash3("TE01", "123456", "TID00001", "000042", "010001"));
    }
}
