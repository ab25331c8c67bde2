/*
 * Round-trips ISO 8583 style messages between GenerateIsoMessage and DecomposeIsoMessage, in both
 * ASCII and EBCDIC text encodings. The shared sale builder fills twelve fields. assertRoundTrip
 * checks every parsed value along with the TPDU, MTI, bitmap and length prefix. Other tests cover
 * removing and replacing fields, tag-05 packing of long field 55 data, three-digit length fields,
 * masking of card data in the log, and rejection of messages without field data.
 */
package com.library.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IsoMessageTest {
    /**
     * A log sink that discards everything, reused by the other test classes in the package.
     */
    static final PrintLog LOG = (tag, message) -> { };
    /**
     * Hex data for field 55, expected back unchanged after parsing.
     */
    private static final String ICC = "9F2608A1B2C3D4E5F60708" + "9F100706010A03A0B800" + "9505";

    /**
     * ebcdic picks the text encoding for builder and parser alike, and pack55 turns on tag-05
     * packing of field 55.
     */
    static GenerateIsoMessage sale(boolean ebcdic, String pan, boolean pack55) {
        GenerateIsoMessage gm = new GenerateIsoMessage(LOG, ebcdic);
        gm.setTPDU("123");
        gm.setMessageType("0200");
        gm.addField(2, pan);
        gm.addField(3, "000000");
        gm.addField(4, "000000001000");
        gm.addField(11, "000123");
        gm.addField(22, "0051");
        gm.addField(24, "0123");
        gm.addField(35, "4012345678909D251210100000");
        gm.addField(41, "TID00001");
        gm.addField(42, "MID000000000001");
        gm.addField(52, "1B9C1845EB993A7A");
        // Even when packing is on, the parser returns the unpacked data (see assertRoundTrip).
        gm.addField(55, ICC, pack55);
        gm.addField(62, "INV042");
        return gm;
    }

    private static void assertRoundTrip(boolean ebcdic, String pan, boolean pack55) {
        String msg = sale(ebcdic, pan, pack55).getIsoMessage();
        DecomposeIsoMessage dm = new DecomposeIsoMessage(LOG, ebcdic);
        // Field numbers come back in ascending order.
        assertArrayEquals(new int[]{2, 3, 4, 11, 22, 24, 35, 41, 42, 52, 55, 62}, dm.setISOMsg(msg));
        // The message length excludes its two-byte prefix: hex length / 2 bytes, minus 2.
        assertEquals(msg.length() / 2 - 2, dm.getMessageLength());
        // The TPDU was set as 123 and comes back as 6001230002.
        assertEquals("6001230002", dm.getTPDU());
        assertEquals("0200", dm.getMTI());
        // Each byte of the bitmap covers eight fields. 70 sets 2,3,4; 20 sets 11; 05 sets 22 and
        // 24; 00 sets none; 20 sets 35; C0 sets 41 and 42; 12 sets 52 and 55; 04 sets 62.
        assertEquals("7020050020C01204", dm.getBITMAP());
        assertEquals(pan, dm.getValue(2));
        assertEquals("000000", dm.getValue(3));
        assertEquals("000000001000", dm.getValue(4));
        assertEquals("000123", dm.getValue(11));
        assertEquals("0051", dm.getValue(22));
        // Field 24 was added as 0123 and is read back as 123.
        assertEquals("123", dm.getValue(24));
        assertEquals("4012345678909D251210100000", dm.getValue(35));
        assertEquals("TID00001", dm.getValue(41));
        assertEquals("MID000000000001", dm.getValue(42));
        assertEquals("1B9C1845EB993A7A", dm.getValue(52));
        assertEquals(ICC, dm.getValue(55));
        assertEquals("INV042", dm.getValue(62));
        // An absent field reads as an empty string, not null.
        assertEquals("", dm.getValue(39));
        assertEquals(12, dm.getAllField().length);
        // Entries read DE<number>: value in field order, so index 1 is field 3.
        assertEquals("DE3: 000000", dm.getAllField()[1]);
    }

    @Test
    public void asciiSaleParsesBackToItsValues() {
        assertRoundTrip(false, "4012345678909", false);
    }

    @Test
    public void ebcdicSaleWithPackedField55ParsesBack() {
        assertRoundTrip(true, "4761739001010119", true);
    }

    @Test
    public void textFieldsFollowTheEncoding() {
        String ascii = sale(false, "4012345678909", false).getIsoMessage();
        String ebcdic = sale(true, "4012345678909", false).getIsoMessage();
        // The same TID must appear as a different byte string under each encoding.
        assertTrue(ascii.contains("5449443030303031"));
        assertTrue(ebcdic.contains("E3C9C4F0F0F0F0F1"));
    }

    @Test
    public void removeAndReplaceKeepTheBitmapRight() {
        GenerateIsoMessage gm = sale(false, "4012345678909", false);
        gm.remove(35);
        gm.remove(55);
        // Removing absent field 99 leaves the message as it was. Re-adding field 4 replaces its
        // value rather than adding a second copy.
        gm.remove(99);
        gm.addField(4, "000000002000");
        byte[] bytes = gm.getIsoMessageByte();
        DecomposeIsoMessage dm = new DecomposeIsoMessage(LOG);
        assertArrayEquals(new int[]{2, 3, 4, 11, 22, 24, 41, 42, 52, 62},
                dm.setISOMsg(Utility.Bytes2HexString(bytes)));
        assertEquals("000000002000", dm.getValue(4));
        assertEquals(bytes.length - 2, dm.getMessageLength());
        // For fields 2, 3 and 4 the first bitmap byte is 0111 0000, which is 70, and all other
        // bytes are zero.
        assertEquals("7000000000000000", GenerateIsoMessage.getBitMap(new int[]{2, 3, 4}, 3));
    }

    @Test
    public void tag05PackingOfLongIccData() {
        // Tag 9F10 with length 81C8 is followed by 200 bytes of AB, so the ICC data is 4 + 200 =
        // 204 bytes.
        StringBuilder icc = new StringBuilder("9F1081C8");
        for (int j = 0; j < 200; j++) {
            icc.append("AB");
        }
        GenerateIsoMessage gm = sale(false, "4012345678909", false);
        gm.addField(55, icc.toString(), true, 0);
        String msg = gm.getIsoMessage();
        // Mode 0 wraps the data as tag 05 with long-form length 81CC (CC = 204). The field length
        // is therefore 1 + 2 + 204 = 207.
        assertTrue(msg.contains("0207" + "0581CC" + icc));
        DecomposeIsoMessage dm = new DecomposeIsoMessage(LOG);
        dm.setISOMsg(msg);
        assertEquals(icc.toString(), dm.getValue(55));

        // Mode 1 writes tag 05 with one length byte 02, for 4 bytes in all. Mode 2 writes 05 with
        // no length byte, for 3 bytes.
        gm.addField(55, "9505", true, 1);
        assertTrue(gm.getIsoMessage().contains("0004" + "0502" + "9505"));
        gm.addField(55, "9505", true, 2);
        assertTrue(gm.getIsoMessage().contains("0003" + "05" + "9505"));
        // unPackInTAG05 strips the tag and its length byte.
        assertEquals("9505", dm.unPackInTAG05("05029505"));
    }

    @Test
    public void threeDigitLengthFieldsRoundTrip() {
        GenerateIsoMessage gm = new GenerateIsoMessage(LOG);
        gm.setTPDU("6001230002");
        gm.setMessageType("0100");
        gm.addField(36, "0102030405");
        gm.addField(46, "FEE 1.50");
        gm.addField(47, "NATIONAL");
        gm.addField(56, "ORIGINAL");
        gm.addField(58, "AUTH AGENT");
        DecomposeIsoMessage dm = new DecomposeIsoMessage(LOG);
        assertArrayEquals(new int[]{36, 46, 47, 56, 58}, dm.setISOMsg(gm.getIsoMessage()));
        assertEquals("0102030405", dm.getValue(36));
        assertEquals("FEE 1.50", dm.getValue(46));
        assertEquals("NATIONAL", dm.getValue(47));
        assertEquals("ORIGINAL", dm.getValue(56));
        assertEquals("AUTH AGENT", dm.getValue(58));
    }

    @Test
    public void cardDataIsMaskedInTheLog() {
        StringBuilder logged = new StringBuilder();
        // Collects every logged message so the assertions can search them.
        PrintLog log = (tag, message) -> logged.append(message).append('\n');
        GenerateIsoMessage gm = new GenerateIsoMessage(log);
        gm.setTPDU("123");
        gm.setMessageType("0200");
        gm.addField(2, "4761739001010119");
        gm.addField(35, "4761739001010119D22122011758928889");
        new DecomposeIsoMessage(log).setISOMsg(gm.getIsoMessage());
        // The log must show only the first six PAN digits of field 35, never the digits after
        // them.
        assertTrue(logged.toString().contains("DE_1:35-->476173"));
        assertFalse(logged.toString().contains("739001010119"));
    }

    @Test
    public void emptyMessageIsRejected() {
        // An empty string gives null rather than an empty array.
        assertNull(new DecomposeIsoMessage(LOG).setISOMsg(""));
        // The bitmap announces fields 2, 3 and 4 but the message ends right after it, and this
        // also gives null.
        assertNull(new DecomposeIsoMessage(LOG).setISOMsg("0010600123000202007000000000000000"));
    }
}
