/*
 * Ties Dukpt's key derivation to fixed expected values for one BDK and KSN. Building from the BDK
 * yields the IPEK, advancing the KSN yields the first PIN key, and building directly from that
 * IPEK derives the same keys. A variant can be named by enum or given as a 16-byte hex mask, and
 * the tests require both forms to agree. The encryptData and MAC overloads are compared against
 * direct Cryptography calls that use the derived keys.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.library.terminal.Cryptography.CryptoAlgorithm;
import com.library.terminal.Cryptography.CryptoMode;
import com.library.terminal.Cryptography.hashAlgorithm;
import com.library.terminal.Dukpt.VariantType;

public class DukptTest {
    static final String BDK = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * This is the expected IPEK for the BDK with KSN FFFF9876543210E00000. Tests use it to build
     * instances without the BDK.
     */
    static final String IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";

    @Test
    public void pinKeyOfFirstTransactionMatchesKnownVector() {
        // true marks the first argument as a BDK. The two-argument constructor takes an IPEK
        // instead.
        Dukpt dukpt = new Dukpt(BDK, "FFFF9876543210E00000", true);
        // Before getNewKSN, getPek() returns the IPEK itself.
        assertEquals(IPEK, dukpt.getPek());
        assertEquals("FFFF9876543210E00001", dukpt.getNewKSN());
        assertEquals("042666B49184CF5C68DE9628D0397B36", dukpt.getPek(VariantType.Pin));
        assertEquals("1B9C1845EB993A7A", dukpt.encryptData("041274EDCBA9876F", VariantType.Pin));
        // A mask with FF in bytes 7 and 15 gives the same result as VariantType.Pin.
        assertEquals("1B9C1845EB993A7A", dukpt.encryptData("041274EDCBA9876F", "00000000000000FF00000000000000FF"));
    }

    @Test
    public void ipekGivenDirectlyDerivesTheSameKeys() {
        Dukpt fromBdk = new Dukpt(BDK, "FFFF9876543210E00005", true);
        Dukpt fromIpek = new Dukpt(IPEK, "FFFF9876543210E00005");
        assertEquals(fromBdk.getPek(VariantType.DEK), fromIpek.getPek(VariantType.DEK));
        assertEquals(fromBdk.getPek(VariantType.MAK), fromIpek.getPek("000000000000FF00000000000000FF00"));
        // A null KSN leaves no key to derive, so getPek() returns null.
        assertNull(new Dukpt(BDK, null, true).getPek());
    }

    @Test
    public void ksnCounterWrapsInItsLastFiveDigits() {
        // The counter increments in hex, and the new digit comes out lower case (A becomes b).
        // FFFFF wraps to 00000 without carrying into the E before it.
        assertEquals("FFFF9876543210E0000b", new Dukpt(IPEK, "FFFF9876543210E0000A").getNewKSN());
        assertEquals("FFFF9876543210E00000", new Dukpt(IPEK, "FFFF9876543210EFFFFF").getNewKSN());
    }

    @Test
    public void encryptDataOverloadsUseTheirKeys() throws Exception {
        Dukpt dukpt = new Dukpt(IPEK, "FFFF9876543210E00001");
        String data = "0011223344556677";
        String pek = dukpt.getPek();
        // The one-argument encryptData matches two-argument Cryptography.encrypt under the current
        // key from getPek().
        assertEquals(Cryptography.encrypt(data, pek), dukpt.encryptData(data));
        assertEquals(Cryptography.encrypt(data, pek, CryptoAlgorithm.DES3, CryptoMode.ECB),
                dukpt.encryptData(data, CryptoAlgorithm.DES3, CryptoMode.ECB));
        String dek = dukpt.getPek(VariantType.DEK);
        // With the flag set to true, the DEK encrypted under itself with 3DES ECB becomes the data
        // key. The data is then encrypted under that key with 3DES CBC.
        String selfEncrypted = Cryptography.encrypt(dek, dek, CryptoAlgorithm.DES3, CryptoMode.ECB);
        assertEquals(Cryptography.encrypt(data, selfEncrypted),
                dukpt.encryptData(data, VariantType.DEK, CryptoAlgorithm.DES3, CryptoMode.CBC, true,
                        CryptoAlgorithm.DES3, CryptoMode.ECB));
        assertEquals(dukpt.encryptData(data, VariantType.DEK, CryptoAlgorithm.DES3, CryptoMode.CBC, true,
                        CryptoAlgorithm.DES3, CryptoMode.ECB),
                dukpt.encryptData(data, "0000000000FF00000000000000FF0000", CryptoAlgorithm.DES3, CryptoMode.CBC, true,
                        CryptoAlgorithm.DES3, CryptoMode.ECB));
    }

    @Test
    public void macKeepsBytesEightToTwelveOfTheCipher() throws Exception {
        Dukpt dukpt = new Dukpt(IPEK, "FFFF9876543210E00001");
        String cipher = Cryptography.encrypt(Cryptography.hashData("CAFE", hashAlgorithm.SHA_256),
                dukpt.getPek(VariantType.MAK));
        // The expected MAC is the eight hex digits just before the last eight of the encrypted
        // hash, followed by eight zeros.
        String mac = cipher.substring(cipher.length() - 16, cipher.length() - 8) + "00000000";
        assertEquals(mac, dukpt.MAC("CAFE", VariantType.MAK, hashAlgorithm.SHA_256));
        assertEquals(mac, dukpt.MAC("CAFE", "000000000000FF00000000000000FF00", hashAlgorithm.SHA_256));
        // Without a variant argument, MAC encrypts the hash under the plain key from getPek().
        cipher = Cryptography.encrypt(Cryptography.hashData("CAFE", hashAlgorithm.SHA_1), dukpt.getPek());
        assertEquals(cipher.substring(cipher.length() - 16, cipher.length() - 8) + "00000000",
                dukpt.MAC("CAFE", hashAlgorithm.SHA_1));
    }
}
