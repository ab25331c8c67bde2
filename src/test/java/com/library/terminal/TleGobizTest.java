/*
 * Tests TleGobiz, which collects card fields with a bitmap into an encrypted field 57, and its
 * sign-on field and MAC. decrypt turns field 57 back into hex, checks the leading "0004" and
 * decrypts the rest with KEY.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TleGobizTest {
    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    private static String decrypt(String field57) throws Exception {
        String hex = Utility.ASCIItoHexString(field57);
        assertEquals("0004", hex.substring(0, 4));
        return Utility.HexString2ASCII(Cryptography.decrypt(hex.substring(4), KEY));
    }

    @Test
    public void field57DecryptsToBitmapValuesAndFill() throws Exception {
        TleGobiz tle = new TleGobiz(IsoMessageTest.LOG);
        tle.add("4761739001010119=2512101", 35);
        tle.add("4761739001010119", 2);
        tle.add("123", 4);
        // Bits 2, 4 and 35 are set; values follow bitmap order, not add order; "123" becomes
        // "0123", "=" becomes "D", and a fill starting "08" brings 60 hex digits up to 64.
        assertEquals("5000000020000000" + "4761739001010119" + "0123" + "4761739001010119D2512101" + "0800",
                decrypt(tle.getData(KEY)));

        // Removing twice does no harm, and adding field 2 again replaces its value; 56 digits are
        // now filled to 64.
        tle.remove(4);
        tle.remove(4);
        tle.add("4761739001010120", 2);
        assertEquals("4000000020000000" + "4761739001010120" + "4761739001010119D2512101" + "08000000",
                decrypt(tle.getData(KEY)));
        assertEquals("C000000000000000", tle.getBitMap(new int[]{1, 2}, 2));
        // A two-digit key throws.
        assertThrows(IllegalStateException.class, () -> tle.getData("00"));
    }

    @Test
    public void signOnAndMac() {
        TleGobiz tle = new TleGobiz(IsoMessageTest.LOG);
        assertEquals(Utility.HexString2ASCII("00041234"), tle.signOnField57("1234"));
        // The MAC is the retail MAC of the SHA-1 hash of the data.
        assertEquals(Cryptography.retailMac(KEY, Cryptography.hashData("0200CAFE", Cryptography.hashAlgorithm.SHA_1)),
                tle.getMAC("0200CAFE", KEY));
    }
}
