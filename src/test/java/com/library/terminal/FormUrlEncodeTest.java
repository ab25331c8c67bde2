/*
 * Checks how FormUrlEncode builds and parses key=value text. Added pairs print in key order, and a
 * custom divider can replace &. Parsing splits each pair at its first = only, and a missing key
 * reads as an empty string.
 */
package com.library.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormUrlEncodeTest {
    @Test
    public void buildsAndParsesWithAmpersand() {
        FormUrlEncode form = new FormUrlEncode();
        form.add("tid", "TID00001");
        form.add("amt", "1000");
        // amt prints before tid even though it was added second.
        assertEquals("amt=1000&tid=TID00001", form.toString());
        FormUrlEncode parsed = new FormUrlEncode(form.toString());
        assertEquals("TID00001", parsed.get("tid"));
        assertArrayEquals(new String[]{"1000", "TID00001"}, parsed.getValues());
        assertEquals("", parsed.get("mid"));
    }

    @Test
    public void buildsAndParsesWithAnotherDivider() {
        // With | as the divider, an & inside a value stays literal both when printed and when
        // parsed.
        FormUrlEncode form = new FormUrlEncode("|", true);
        form.add("a", "1");
        form.add("b", "x&y");
        assertEquals("a=1|b=x&y", form.toString());
        FormUrlEncode parsed = new FormUrlEncode("a=1|b=x&y", "|");
        assertEquals("1", parsed.get("a"));
        assertEquals("x&y", parsed.get("b"));
    }

    @Test
    public void singlePairsEmptyValuesAndEqualsInValues() {
        assertEquals("1", new FormUrlEncode("a=1").get("a"));
        FormUrlEncode parsed = new FormUrlEncode("x=&sig=3q2+7w==&flag");
        assertEquals("", parsed.get("x"));
        // Only the first = splits the pair, so the trailing == stays part of the value.
        assertEquals("3q2+7w==", parsed.get("sig"));
        // A pair with no = yields its own key as its value.
        assertEquals("flag", parsed.get("flag"));
        assertEquals("", new FormUrlEncode().toString());
    }
}
