/*
 * Checks that PinBlock builds 16-character PIN blocks in every Mode and that getPin recovers the
 * PIN from a block and its PAN.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.library.terminal.PinBlock.Mode;

public class PinBlockTest {
    private static final String PAN = "4012345678909";

    @Test
    public void format0MatchesKnownVectorAndGivesThePinBack() {
        // Format 0 worked: "041234FFFFFFFFFF" XOR "0000401234567890" (the twelve PAN digits before
        // the check digit) gives "041274EDCBA9876F".
        String block = PinBlock.getPinBlock(Mode._0, "1234", PAN);
        assertEquals("041274EDCBA9876F", block);
        assertEquals("1234", PinBlock.getPin(block, PAN));
    }

    @Test
    public void everyModeGivesThePinBack() {
        for (Mode mode : Mode.values()) {
            String block = PinBlock.getPinBlock(mode, "123456", "5412345678901234");
            assertEquals(16, block.length());
            assertEquals("123456", PinBlock.getPin(block, "5412345678901234"));
        }
        // Format 2 is not mixed with the PAN: "2", PIN length 6, the PIN, then F fill.
        assertEquals("26123456FFFFFFFF", PinBlock.getPinBlock(Mode._2, "123456", PAN));
        assertTrue(PinBlock.getPinBlock(Mode._1, "123456", PAN).startsWith("16123456"));
        // Undoing the PAN XOR shows "3", length 4, the PIN and ten random fill digits A to F, so a
        // pattern is matched, not a fixed value.
        String field3 = Utility.xorOperation(PinBlock.getPinBlock(Mode._3, "1234", PAN), "0000401234567890");
        assertTrue(field3, field3.matches("341234[A-F]{10}"));
    }
}
