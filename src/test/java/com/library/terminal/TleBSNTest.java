package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        String field57 = tle.getField(IPEK, "FFFF9876543210E00004", value -> ksn[0] = value);
        assertEquals("FFFF9876543210E00005", ksn[0]);
        assertEquals("APP00001KEY00001" + "0001030102" + ksn[0] + "01" + "01" + "08" + "TID00001" + "00000000",
                field57.substring(0, 68));

        String plain = base(true).getIsoMessage();
        GenerateIsoMessage sent = base(false);
        sent.addField(57, field57);
        sent.addField(64, tle.getMac(plain.substring(14), MAC_KEY));
        DecomposeIsoMessage dm = new DecomposeIsoMessage(log);
        dm.setISOMsg(sent.getIsoMessage());

        assertEquals(plain, tle.getDecryptMessage(dm, IPEK, MAC_KEY));
        assertFalse(logged.contains("MAC Checking fail"));
        assertFalse(logged.stream().anyMatch(m -> m.startsWith("Expected KCV")));
    }

    @Test
    public void wrongMacIsReported() {
        List<String> logged = new ArrayList<>();
        TleBSN tle = new TleBSN("APP00001", "KEY00001", "0001", "03", "01", "02", "01", "TID00001",
                (tag, message) -> logged.add(message));
        GenerateIsoMessage sent = base(true);
        sent.addField(64, "0000000000000000");
        DecomposeIsoMessage dm = new DecomposeIsoMessage(IsoMessageTest.LOG);
        dm.setISOMsg(sent.getIsoMessage());
        tle.getDecryptMessage(dm, IPEK, MAC_KEY);
        assertTrue(logged.contains("MAC Checking fail"));
    }

    @Test
    public void kcvIsTheStartOfTheZeroBlockCipher() throws Exception {
        TleBSN tle = new TleBSN("", "", "", "", "", "", "", "", IsoMessageTest.LOG);
        assertEquals(Cryptography.encrypt("0000000000000000", IPEK).substring(0, 6), tle.getKCV(IPEK));
        assertEquals("000000", tle.getKCV("00"));
    }
}
