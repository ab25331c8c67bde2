/*
 * Tests TleHLB, which turns card fields into tag, length and value entries, encrypts them behind a
 * header of ASCII identifiers and the KSN, MACs with a DUKPT key, and builds and reads the RSA
 * key-download field 62. tle() adds fields 2, 35 and 55, the last with the true flag.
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

public class TleHLBTest {
    private static final String KSN = "FFFF9876543210E00001";
    /**
     * Hex of the ASCII identifiers and terminal id, followed by the KSN.
     */
    private static final String HEAD = Utility.ASCIItoHexString("HTLE" + "03" + "001" + "TID00001" + "2221") + KSN;

    private static TleHLB tle() {
        TleHLB tle = new TleHLB("TID00001", "HTLE", "03", "001", "V01", IsoMessageTest.LOG);
        tle.addField(2, "4761739001010119");
        tle.addField(35, "4761739001010119D2512101");
        tle.addField(55, "9505000000800082025C00", true);
        return tle;
    }

    @Test
    public void fieldDecryptsToSaltAndFields() throws Exception {
        TleHLB tle = tle();
        tle.addField(45, "NAME");
        tle.remove(45);
        tle.setReserved("1122334455667788");
        String dek = "89ABCDEF0123456776543210FEDCBA98";
        String value = Utility.ASCIItoHexString(tle.getField(dek, KSN));
        String fields = "02" + "09" + "164761739001010119" + "43" + "0D" + "244761739001010119D2512101"
                + "67" + "0F" + "0013" + "050B" + "9505000000800082025C00";
        assertEquals(HEAD + "0043" + "1122334455667788", value.substring(0, HEAD.length() + 20));
        // After a 16-digit prefix come the entries: 8 + 11 + 15 + 17 = 51 bytes, filled with five
        // zero bytes to 56, a multiple of 8.
        assertEquals("37F482CC4D8B63C2" + fields + "0000000000",
                Cryptography.decrypt(value.substring(HEAD.length() + 20), dek));
    }

    @Test
    public void dukptFieldUsesTheSelfEncryptedDekAndLongLengths() throws Exception {
        StringBuilder big = new StringBuilder();
        for (int j = 0; j < 300; j++) {
            big.append("AB");
        }
        TleHLB tle = tle();
        tle.addField(62, big.toString());
        Dukpt dukpt = new Dukpt(DukptTest.IPEK, KSN);
        String dek = dukpt.getPek(Dukpt.VariantType.DEK);
        // The DUKPT data key encrypted with itself under 3DES ECB is the key getField uses when
        // handed the Dukpt object.
        String key = Cryptography.encrypt(dek, dek, CryptoAlgorithm.DES3, CryptoMode.ECB);
        String value = Utility.ASCIItoHexString(tle.getField(dukpt, KSN));
        assertEquals(Utility.ASCIItoHexString(tle.getField(key, KSN)), value);
        // A 300-byte value takes a BER long length: "82" and two bytes, 012C = 300.
        assertTrue(Cryptography.decrypt(value.substring(HEAD.length() + 20), key).contains("76" + "82012C" + big));
        assertEquals(dukpt.MAC("CAFE", Dukpt.VariantType.MAK, Cryptography.hashAlgorithm.SHA_256),
                tle.getMAC(dukpt, "CAFE"));
    }

    @Test
    public void cardDataStaysOutOfTheLogAndAFailedEncryptionThrows() {
        StringBuilder logged = new StringBuilder();
        TleHLB tle = new TleHLB("TID00001", "HTLE", "03", "001", "V01", (tag, message) -> logged.append(message));
        tle.addField(2, "4761739001010119");
        tle.getField("89ABCDEF0123456776543210FEDCBA98", KSN);
        // Encrypting with a two-digit key throws rather than returning a field.
        assertThrows(IllegalStateException.class, () -> tle.getField("00", KSN));
        tle.remove(2);
        assertFalse(logged.toString().contains("739001010119"));
    }

    @Test
    public void keyDownloadField62EncodesAndDecodes() throws Exception {
        TleHLB tle = tle();
        KeyPair keys = Cryptography.generateRSA();
        String de62 = tle.encodeDownloadKeyField62(keys, "000042", "TID00001", "80", "TE01", "123456", "1", "2");
        assertTrue(de62.startsWith("HTLE" + "03" + "1" + "2" + "001" + "TID00001" + "V01" + "TE01" + "C80C4687"));
        // From the transaction hash on, field 62 is 8 + 3 + 256 = 267 characters.
        assertEquals(8 + 3 + 256, de62.length() - de62.indexOf("C80C4687"));
        String[] parts = tle.decodeDownloadKeyField62(de62);
        assertArrayEquals(new String[]{"HTLE", "03", "1", "2", "001"}, java.util.Arrays.copyOf(parts, 5));
        String de62With3 = tle.encodeDownloadKeyField62(keys, "000042", "TID00001", "81", "TE01", "123456", "1", "2");
        // Changing "80" to "81" keeps the field length the same.
        assertEquals(de62.length(), de62With3.length());
    }

    @Test
    public void hashesMatchSha1OfTheirInputs() {
        TleHLB tle = tle();
        assertEquals("C842BCBC", tle.pinHash("TE01", "123456"));
        assertEquals("04F610D8", tle.pinUpdateHash("TE01", "123456", "654321"));
        assertEquals("C80C4687", tle.txnHash("TE01", "123456", "TID00001", "000042"));
        // txnHash3 returns raw characters built from hex, unlike the other hashes.
        assertEquals(Utility.HexString2ASCII("A2" + "26C04A19" + "000000"),
                tle.txnHash3("TE01", "123456", "TID00001", "000042", "010001"));
    }
}
