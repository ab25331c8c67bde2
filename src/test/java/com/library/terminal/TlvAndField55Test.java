/*
 * Tests TLVData parsing, lookup, printing and rebuilding of ICC data, and AMEXField55's fixed
 * layout built from such data.
 */
package com.library.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TlvAndField55Test {
    private static final String IAD = "06019F10A0B800";
    /**
     * Holds a two-byte tag, a three-byte tag DF8101, and a 9F10 value that itself contains "9F10",
     * so lookups must not match inside values.
     */
    private static final String ICC = "9F2608A1B2C3D4E5F60708" + "9F1007" + IAD + "9505000000800082025C00"
            + "5F2A020458" + "DF810102AABB";

    @Test
    public void tlvDataReadsTagsAndRebuildsThem() {
        TLVData tlv = new TLVData(ICC);
        assertEquals("A1B2C3D4E5F60708", tlv.getValueByTag("9F26"));
        assertEquals(IAD, tlv.getValueByTag("9F10"));
        assertEquals("0458", tlv.getValueByTag("5F2A"));
        assertEquals("AABB", tlv.getValueByTag("DF8101"));
        // A missing tag gives an empty string, not null.
        assertEquals("", tlv.getValueByTag("9F27"));
        assertEquals("9F1007" + IAD, tlv.getTagMsg("9F10"));
        assertEquals("", tlv.getTagMsg("9F27"));
        String[] tags = tlv.getTags();
        Arrays.sort(tags);
        assertArrayEquals(new String[]{"5F2A", "82", "95", "9F10", "9F26", "DF8101"}, tags);
        Map<String, String> printed = new HashMap<>();
        // print reports each entry as "tag::value".
        tlv.print((tag, message) -> printed.put(message.split("::")[0], message.split("::")[1]));
        assertEquals("5C00", printed.get("82"));
        assertEquals(ICC, tlv.ICMessage());
    }

    @Test
    public void truncatedTlvKeepsTheTagsBeforeIt() {
        // Tag 82 claims 5 bytes but only 2 remain; 95 before it is kept and 82 is dropped.
        TLVData tlv = new TLVData("9505000000800082055C00");
        assertEquals("0000008000", tlv.getValueByTag("95"));
        assertEquals("", tlv.getValueByTag("82"));
    }

    @Test
    public void amexField55TakesFixedAndVariableTagsInOrder() {
        String expected = Utility.ASCIItoHexString("AGNS") + "0001"
                + "A1B2C3D4E5F60708"   // 9F26
                + "07" + IAD           // 9F10, its value holding "9F10"
                + "00000000"           // 9F37
                + "0000"               // 9F36
                + "0000008000"         // 95
                + "000000" + "00" + "000000000000" // 9A 9C 9F02
                + "0458" + "0000"      // 5F2A 9F1A
                + "5C00"               // 82
                + "000000000000" + "00" + "00" // 9F03 5F34 9F27
                + "00"                 // 9F06 absent
                + "0000" + "000000" + "0000000000" + "0000000000" + "0000000000";
        // "AGNS" in hex and "0001", then values in a fixed tag order with no tags; 9F10 keeps its
        // length byte, absent tags are zeros of fixed width, and absent 9F06 gives "00".
        assertEquals(expected, AMEXField55.getField55(ICC));
    }
}
