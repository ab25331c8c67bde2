/*
 * Tests TleBSN, which packs card fields into an encrypted field 57 from an IPEK and a KSN, MACs
 * the message, and on the receiving side rebuilds the plain message after checking the MAC, KCV
 * and field 57 length. base builds one 0200 message with or without the card fields 2 and 35, and
 * sent adds field 57 and field 64 and parses the result. The rebuilt message can so be compared
 * with the message that held the card data in the clear, and tampered copies can be checked for
 * refusal.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TleBSNTest {
    private static final String IPEK = DukptTest.IPEK;
    private static final String MAC_KEY = "89ABCDEF0123456776543210FEDCBA98";

    private static GenerateIsoMessage base(boolean withCard) {
        GenerateIsoMessage gm = new GenerateIsoMessage(IsoMessageTest.LOG);
        gm.setTPDU("123");
        gm.setMessageType("0200");
        if (withCard) {
            gm.addField(2, "4761739001010119");
        }
        gm.addField(3, "000000");
        gm.addField(4, "000000001000");
        gm.addField(11, "000123");
        gm.addField(24, "0123");
        if (withCard) {
            gm.addField(35, "4761739001010119D2512101000000");
        }
        gm.addField(41, "TID00001");
        return gm;
    }

    private static DecomposeIsoMessage sent(GenerateIsoMessage gm, String field57, String mac) {
        if (field57 != null) {
            gm.addField(57, field57);
        }
        gm.addField(64, mac);
        DecomposeIsoMessage dm = new DecomposeIsoMessage(IsoMessageTest.LOG);
        // The message goes through its wire form so the decomposer parses it as received.
        dm.setISOMsg(gm.getIsoMessage());
        return dm;
    }

    @Test
    public void encryptedFieldsAndMacComeBack() {
        List<String> logged = new ArrayList<>();
        PrintLog log = (tag, message) -> logged.add(message);
        TleBSN tle = new TleBSN("APP00001", "KEY00001", "0001", "03", "01", "02", "01", "TID00001", log);
        tle.addField(2, "4761739001010119");
        tle.addField(35, "4761739001010119=2512101000000");
        tle.addField(48, "X");
        tle.remove(48);
        String[] ksn = new String[1];
        // getField advances the KSN counter by one before use and hands the new KSN to the
        // callback: E00004 becomes E00005.
        String field57 = tle.getField(IPEK, "FFFF9876543210E00004", value -> ksn[0] = value);
        assertEquals("FFFF9876543210E00005", ksn[0]);
        // The first 68 characters are the first six constructor values, the new KSN, three
        // two-digit values, the terminal id and eight zeros: 26 + 20 + 6 + 8 + 8 = 68.
        assertEquals("APP00001KEY00001" + "0001030102" + ksn[0] + "01" + "01" + "08" + "TID00001" + "00000000",
                field57.substring(0, 68));

        String plain = base(true).getIsoMessage();
        // The MAC is computed over the plain message with its card fields, from character 14 on,
        // while the sent message carries field 57 in place of fields 2 and 35.
        DecomposeIsoMessage dm = sent(base(false), field57, tle.getMac(plain.substring(14), MAC_KEY));

        // Decryption puts fields 2 and 35 back, giving exactly the plain message.
        assertEquals(plain, tle.getDecryptMessage(dm, IPEK, MAC_KEY));
        assertFalse(logged.contains("MAC Checking fail"));
        assertFalse(logged.stream().anyMatch(m -> m.startsWith("Expected KCV")));
        // The middle card digits must not reach the log.
        assertFalse(logged.stream().anyMatch(m -> m.contains("739001010119")));
    }

    /**
     * A wrong MAC, a wrong KCV or cut field 57 data is refused, even where the MAC fits the message
     * without its protected fields.
     */
    @Test
    public void tamperedMessagesAreRefused() {
        List<String> logged = new ArrayList<>();
        TleBSN tle = new TleBSN("APP00001", "KEY00001", "0001", "03", "01", "02", "01", "TID00001",
                (tag, message) -> logged.add(message));
        // An all-zero MAC is refused with an exception and a log line.
        assertThrows(IllegalStateException.class,
                () -> tle.getDecryptMessage(sent(base(true), null, "0000000000000000"), IPEK, MAC_KEY));
        assertTrue(logged.contains("MAC Checking fail"));

        tle.addField(2, "4761739001010119");
        String field57 = tle.getField(IPEK, "FFFF9876543210E00004", value -> { });
        // This MAC fits the message without its protected fields, so any refusal below comes from
        // field 57 alone.
        String mac = tle.getMac(base(false).getIsoMessage().substring(14), MAC_KEY);
        // Characters 68 to 74 hold the six-digit KCV, here replaced by FFFFFF.
        String wrongKcv = field57.substring(0, 68) + "FFFFFF" + field57.substring(74);
        assertThrows(IllegalStateException.class,
                () -> tle.getDecryptMessage(sent(base(false), wrongKcv, mac), IPEK, MAC_KEY));
        String cut = field57.substring(0, field57.length() - 4);
        assertThrows(IllegalStateException.class,
                () -> tle.getDecryptMessage(sent(base(false), cut, mac), IPEK, MAC_KEY));
    }

    @Test
    public void kcvIsTheStartOfTheZeroBlockCipher() throws Exception {
        TleBSN tle = new TleBSN("", "", "", "", "", "", "", "", IsoMessageTest.LOG);
        // The KCV is the first six hex digits of the key encrypting sixteen zero digits; a
        // two-digit key throws.
        assertEquals(Cryptography.encrypt("0000000000000000", IPEK).substring(0, 6), tle.getKCV(IPEK));
        assertThrows(IllegalStateException.class, () -> tle.getKCV("00"));
    }
}
