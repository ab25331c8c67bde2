/*
 * Round-trips a 0200 chip sale through CIMBTle's transaction encoding and checks its key-download
 * field. Anything printed during encoding is captured, to show that the card number's middle
 * digits never appear. The encoded message is decoded by a second instance built with an empty
 * TID, which shows decoding needs only the message and key.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CIMBTleTest {
    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    @Test
    public void transactionMessageRoundTrips() throws Exception {
        GenerateIsoMessage gm = new GenerateIsoMessage(IsoMessageTest.LOG);
        gm.setTPDU("123");
        gm.setMessageType("0200");
        gm.addField(2, "4761739001010119");
        gm.addField(3, "000000");
        gm.addField(4, "000000001000");
        gm.addField(11, "000123");
        gm.addField(22, "0051");
        gm.addField(24, "0123");
        gm.addField(25, "00");
        gm.addField(35, "4761739001010119D25122010000012345");
        gm.addField(41, "52345678");
        gm.addField(42, "MID000000000001");
        gm.addField(55, "9F2608A1B2C3D4E5F607089F2701809505000000800082025C00");
        String plain = gm.getIsoMessage();

        CIMBTle tle = new CIMBTle("52345678", "0001", IsoMessageTest.LOG);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped inside try/finally so that an encoding failure still restores it
        // for later tests.
        System.setOut(new PrintStream(printed));
        String encoded;
        try {
            encoded = tle.getEncodeTransactionMessage(plain, KEY, "4761739001010119");
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("739001010119"));
        // Characters 4 to 33 hold three parts: the TPDU 6001230002 (from "123"), the value 1200,
        // and the TID as ASCII hex (10 + 4 + 16 = 30 digits). The first four characters are not
        // checked.
        assertEquals("6001230002" + "1200" + Utility.ASCIItoHexString("52345678"), encoded.substring(4, 34));
        assertEquals(-1, encoded.indexOf("4761739001010119"));
        // The encoded form differs in length from the plain message, and it no longer contains the
        // PAN in clear.
        assertNotEquals(plain.length(), encoded.length());
        assertEquals(plain, new CIMBTle("", "0001", IsoMessageTest.LOG).getDecodeTransactionMessage(encoded, KEY));
    }

    @Test
    public void keyDownloadCarriesTheEncryptedTid() throws Exception {
        String field = new CIMBTle("52345678", "3031", IsoMessageTest.LOG).getEncodeMessageKeyDownload(KEY);
        // The field is 01 followed by text. That text, turned back into hex, decrypts under 3DES
        // ECB to the TID's ASCII hex.
        assertEquals("01", field.substring(0, 2));
        String tid = Cryptography.decrypt(Utility.ASCIItoHexString(field.substring(2)), KEY,
                Cryptography.CryptoAlgorithm.DES3, Cryptography.CryptoMode.ECB);
        assertEquals("52345678", Utility.HexString2ASCII(tid));
    }
}
