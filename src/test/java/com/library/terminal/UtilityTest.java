/*
 * Tests the static Utility helpers: hex, ASCII and EBCDIC conversion, padding and bit operations
 * on hex strings, card masking, Base64, IPv4 checks, string array helpers, and file helpers inside
 * a temporary folder.
 */
package com.library.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hexAsciiAndEbcdicConversions() {
        // Odd-length hex gets a leading zero: "ABC" gives 0A BC.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, Utility.HexString2Bytes("ABC"));
        assertEquals("00FF7F", Utility.Bytes2HexString(new byte[]{0, -1, 127}));
        assertEquals("414243", Utility.ASCIItoHexString("ABC"));
        assertEquals("ABC", Utility.HexString2ASCII("414243"));
        assertEquals("C1C2F1", Utility.EBCDICString2HexString("AB1"));
        assertEquals("AB1", Utility.HexString2EBCDICString("C1C2F1"));
        // The byte is read unsigned: (byte) 200 is -56 in Java but gives 200.
        assertEquals(200, Utility.Byte2Int((byte) 200));
        assertEquals("11001000", Utility.Byte2String((byte) 200));
        assertEquals("0010203", Utility.removeCharInString("00-10-20-3", '-'));
    }

    @Test
    public void paddingAndBitOperations() {
        assertEquals("0012", Utility.zeroPadding("12", 4));
        assertEquals("12FF", Utility.paddingWith("12", "F", 4, true));
        // zeroPadding never cuts a longer input.
        assertEquals("12345", Utility.zeroPadding("12345", 4));
        assertEquals("0F0F", Utility.xorOperation("FFFF", "F0F0"));
        // The shorter operand is zero-padded on the left: "00F0" AND "FFFF" gives "00F0".
        assertEquals("00F0", Utility.andOperation("F0", "FFFF"));
        assertEquals("FFF0", Utility.orOperation("FF00", "F0"));
        assertEquals("12340000", Utility.shiftLeft("1234", 16));
        // With the true flag the width stays four digits, so the high byte falls off; without it,
        // shifting 16 bits appends four zeros.
        assertEquals("3400", Utility.shiftLeft("1234", 8, true));
        assertEquals("12", Utility.shiftRight("1234", 8));
        assertEquals(1024, Utility.power(2, 10));
    }

    @Test
    public void cardMaskingAndBase64() {
        // Keeps the first six and last four digits; false masks all but the last four; five digits
        // are left unchanged.
        assertEquals("401234***8909", Utility.hideCardDetails("4012345678909"));
        assertEquals("*********8909", Utility.hideCardDetails("4012345678909", false));
        assertEquals("12345", Utility.hideCardDetails("12345"));
        // Base64 works on the bytes of the hex, DE AD BE EF.
        assertEquals("3q2+7w==", Utility.encodeBase64("DEADBEEF"));
        assertEquals("DEADBEEF", Utility.decodeBase64("3q2+7w=="));
    }

    @Test
    public void addressCheck() {
        assertTrue(Utility.isValidINet4Address("127.0.0.1"));
        assertFalse(Utility.isValidINet4Address("256.1.1.1"));
        assertFalse(Utility.isValidINet4Address("::1"));
    }

    @Test
    public void stringArrayHelpers() {
        String[] lines = {"a", "b", "c"};
        assertEquals("a\nb\nc", Utility.StringArray2String(lines));
        assertArrayEquals(lines, Utility.String2ArrayString("a\nb\nc"));
        // Text without a newline gives a single element.
        assertArrayEquals(new String[]{"abc"}, Utility.String2ArrayString("abc"));
        assertArrayEquals(new String[]{"a", "c"}, Utility.removeElement(lines, 1));
        assertEquals("abc", Utility.Array2singleString(lines));
        assertEquals("1\n2", Utility.intArray2String(new int[]{1, 2}));
        assertEquals("1234 5678 90", Utility.spaceBtwNoChar("1234567890", 4));
        assertEquals("***", Utility.symbolString("*", 3));
    }

    @Test
    public void fileHelpers() throws Exception {
        String dir = new File(folder.getRoot(), "a/b").getPath();
        assertTrue(Utility.mkdir_file(dir));
        String text = dir + "/lines.txt";
        assertTrue(Utility.write_file(new String[]{"one", "two"}, text));
        // The two-argument write_file appends; passing false overwrites.
        assertTrue(Utility.write_file("three", text));
        assertArrayEquals(new String[]{"one", "two", "three"}, Utility.read_file(text));
        assertTrue(Utility.write_file("only", text, false));
        assertArrayEquals(new String[]{"only"}, Utility.read_file(text));

        String bin = dir + "/data.bin";
        StringBuilder big = new StringBuilder();
        for (int j = 0; j < 1100; j++) {
            big.append("00FF");
        }
        assertTrue(Utility.write_fileByte(bin, big.toString()));
        assertEquals(big.toString(), Utility.read_fileByte(bin));
        // 1100 × "00FF" is 2200 bytes, and 2200 / 1024 rounds down to 2 KB.
        assertEquals(2, Utility.sizeInKb_file(bin));
        assertTrue(Utility.exist_file(bin));
        assertTrue(Utility.delete_file(bin));
        assertFalse(Utility.exist_file(bin));
        assertEquals(0, Utility.sizeInKb_file(bin));
        // After deletion the size is 0 and read_file gives one null element.
        assertArrayEquals(new String[]{null}, Utility.read_file(bin));
    }
}
