/*
 * Pins Cryptography's hex-string API to fixed outputs. It covers DES, AES and 3DES block ciphers
 * and the defaults of the shorter overloads. It also covers RSA with two paddings, SHA digests,
 * HMAC, the retail MAC and the XOR helpers. Every input and output is a hex string. Overloads
 * without a padding argument fill data to a whole block with zero bytes, which is why decrypted
 * results come back with trailing zeros.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.security.KeyPair;

import org.junit.Test;

import com.library.terminal.Cryptography.CryptoAlgorithm;
import com.library.terminal.Cryptography.CryptoMode;
import com.library.terminal.Cryptography.PaddingType;
import com.library.terminal.Cryptography.hashAlgorithm;

public class CryptographyTest {
    private static final String AES_KEY = "2B96DC16D895EAC5D16AA9E46EF442DD";
    private static final String KEY_2 = "0123456789ABCDEFFEDCBA9876543210";

    @Test
    public void desAndAesMatchKnownVectors() throws Exception {
        assertEquals("85E813540F0AB405",
                Cryptography.encrypt("0123456789ABCDEF", "133457799BBCDFF1", CryptoAlgorithm.DES, CryptoMode.ECB));
        assertEquals("0123456789ABCDEF",
                Cryptography.decrypt("85E813540F0AB405", "133457799BBCDFF1", CryptoAlgorithm.DES, CryptoMode.ECB));
        assertEquals("3AD77BB40D7A3660A89ECAF32466EF97",
                Cryptography.encrypt("6BDBD37E4E6B0F2BE6D7D2C12C6C425E", AES_KEY, CryptoAlgorithm.AES, CryptoMode.ECB));
    }

    @Test
    public void aesCbcRoundTripsAndFillsToItsBlock() throws Exception {
        // With no mode or padding given, AES fills the 7-byte input with zeros to one 16-byte
        // block. That gives 32 hex digits, and decrypt returns the fill along with the data.
        String cipher = Cryptography.encrypt("00112233445566", AES_KEY, CryptoAlgorithm.AES);
        assertEquals(32, cipher.length());
        assertEquals("00112233445566000000000000000000",
                Cryptography.decrypt(cipher, AES_KEY, CryptoAlgorithm.AES));
        // With PKCS5 padding, decrypt removes the pad, so exactly the input comes back.
        String padded = Cryptography.encrypt("00112233", AES_KEY, CryptoAlgorithm.AES, CryptoMode.CBC, PaddingType.PKCS5Padding);
        assertEquals("00112233",
                Cryptography.decrypt(padded, AES_KEY, CryptoAlgorithm.AES, CryptoMode.CBC, PaddingType.PKCS5Padding));
    }

    @Test
    public void doubleLengthDes3KeyIsK1K2K1() throws Exception {
        // A 16-byte key must act as K1 K2 K1. Appending its first half must therefore give the
        // same cipher under 3DES CBC, which also shows that two-argument encrypt means 3DES CBC.
        String triple = KEY_2 + KEY_2.substring(0, 16);
        String data = "0123456789ABCDEF0011223344";
        String cipher = Cryptography.encrypt(data, KEY_2);
        assertEquals(cipher, Cryptography.encrypt(data, triple, CryptoAlgorithm.DES3, CryptoMode.CBC));
        assertEquals(32, cipher.length());
        // The 13 data bytes are filled to 16, hence three zero bytes (six hex digits) after
        // decryption.
        assertEquals(data + "000000", Cryptography.decrypt(cipher, KEY_2));
        // With K1 equal to K2, 3DES reduces to single DES under K1, so both calls must agree.
        String one = Cryptography.encrypt("0123456789ABCDEF", KEY_2.substring(0, 16), CryptoAlgorithm.DES, CryptoMode.ECB);
        assertEquals(one, Cryptography.encrypt("0123456789ABCDEF", KEY_2.substring(0, 16) + KEY_2.substring(0, 16),
                CryptoAlgorithm.DES3, CryptoMode.ECB));
    }

    @Test
    public void wrongKeySizeThrows() {
        try {
            // A 5-byte key is not a valid AES key size, and the test accepts any exception the
            // call throws.
            Cryptography.encrypt("0011", "0011223344", CryptoAlgorithm.AES);
            fail();
        } catch (Exception expected) {
            // the caller sees the cipher's error
        }
    }

    @Test
    public void rsaRoundTripsThroughGeneratedKeys() throws Exception {
        KeyPair keys = Cryptography.generateRSA();
        String cipher = Cryptography.encrypt("0123456789ABCDEF", keys.getPublic(), CryptoAlgorithm.RSA, CryptoMode.ECB,
                PaddingType.PKCS1Padding);
        // 512 hex digits is a 256-byte block, the size of a 2048-bit RSA modulus.
        assertEquals(512, cipher.length());
        assertEquals("0123456789ABCDEF", Cryptography.decrypt(cipher, keys.getPrivate(), CryptoAlgorithm.RSA,
                CryptoMode.ECB, PaddingType.PKCS1Padding));
        String oaep = Cryptography.encrypt("CAFE", keys.getPublic(), CryptoAlgorithm.RSA, CryptoMode.ECB,
                PaddingType.OAEPWithSHA_256AndMGF1Padding);
        assertEquals("CAFE", Cryptography.decrypt(oaep, keys.getPrivate(), CryptoAlgorithm.RSA, CryptoMode.ECB,
                PaddingType.OAEPWithSHA_256AndMGF1Padding));
    }

    @Test
    public void digestsAndMacsMatchKnownVectors() throws Exception {
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                Cryptography.hashData("616263", hashAlgorithm.SHA_256));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Cryptography.hashData("616263", hashAlgorithm.SHA_1));
        assertEquals("5BDCC146BF60754E6A042426089575C75A003F089D2739839DEC58B964EC3843",
                Cryptography.HMAC(Utility.ASCIItoHexString("what do ya want for nothing?"), "4A656665", hashAlgorithm.SHA_256));
        assertEquals(Cryptography.HMAC("00", "00000000000000000000000000000000", hashAlgorithm.MD5),
                Cryptography.HMAC("00", "", hashAlgorithm.MD5));
        assertEquals("A1C72E74EA3FA9B6",
                Cryptography.retailMac(KEY_2, Utility.ASCIItoHexString("Now is the time for all ")));
        assertNotEquals(Cryptography.retailMac(KEY_2, "00"), Cryptography.retailMac(KEY_2, "01"));
        // retailMac rejects a one-byte key with a RuntimeException.
        assertThrows(RuntimeException.class, () -> Cryptography.retailMac("00", "0011"));
    }

    @Test
    public void xorHelpers() throws Exception {
        // The XOR of 01..05 runs 01^02=03, ^03=00, ^04=04, ^05=01.
        assertEquals("01", Cryptography.XORCheckSum("0102030405"));
        assertEquals("FF0F", Cryptography.XORHexString("F0F0", "0FFF"));
        try {
            // Arrays of unequal length raise an exception carrying this message.
            Cryptography.XORBytes(new byte[2], new byte[3]);
            fail();
        } catch (Exception expected) {
            assertEquals("Ensure that both the components are having same length", expected.getMessage());
        }
    }
}
