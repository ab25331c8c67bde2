/*
 * Builds and parses encrypted card-field messages for a terminal. addField adds any length prefix
 * a field needs, then stores it as bytes in a sorted map keyed by the field number's octal digits.
 * getField walks that map in ascending key order, wraps each entry in tag and length bytes and
 * appends them to the salt. It then encrypts the result with the given key and puts a clear
 * ASCII-hex header in front. The other methods compute a MAC from a SHA-256 digest, build and
 * parse the DE62 key-download field with an RSA key pair, and derive short SHA-1 hashes, where
 * txnHash and txnHash3 both start from pinHash.
 */
package com.library.terminal;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class create for handle card information contain input, output field such as:
 * <p>
 * input side: field;data #example (AE="2", TAG="12015110") ,
 * <p>
 * output side: query transaction digits.(SNK,CD 1,2,3....)
 */
public class TleMBB {

    private String TAG = TleMBB.class.getSimpleName();  // for LOG print
    /**
     * Keys are field numbers rewritten by addField into their octal digits, and getField emits
     * entries in ascending key order; adding the same field number again replaces the earlier
     * bytes.
     */
    private TreeMap<Integer, byte[]> fieldMap;  //field; data #example (AE="2", TAG="12015110")
    private String header, version, acquirID, tid, type, salt;  //for internal used
    private PrintLog log;   //for internal used

    /**
     * Initiate TLE with the default type and salt.
     */
    public TleMBB(String header, String version, String acquirID, String tid, PrintLog log) {
        fieldMap = new TreeMap<>();
        this.header = header;
        this.version = version;
        this.acquirID = acquirID;
        this.tid = tid;
        // The type is sent ASCII-hex encoded in getField's clear header; the salt is the hex
        // prefix of every plaintext that getField encrypts.
        this.type = "2221";
        this.salt = "6229464FB97F124B";
        this.log = log;
    }

    /**
     * Initiate TLE with the given type and salt.
     */
    public TleMBB(String header, String version, String acquirID, String tid, String type, String salt, PrintLog log) {
        fieldMap = new TreeMap<>();
        this.header = header;
        this.version = version;
        this.acquirID = acquirID;
        this.tid = tid;
        this.type = type;
        this.salt = salt;
        this.log = log;
    }

    /**
     * add Key-Pad data
     *
     * @param loc number of id in TLE
     * @param msg value fill in according to field
     */
    public void addField(int loc, String msg) {
        // Replaces loc with the decimal integer spelled by its octal digits: 35 becomes "43" and
        // then 43, 55 becomes 67, and 2 stays 2. The cases below and the map key both use this
        // form.
        loc = Integer.parseInt(Integer.toOctalString(loc));
        switch (loc) {
            // Fields 35 and 2 get a two-digit decimal character count, then the data padded with F
            // to an even length. For example, "1234567" becomes "07" + "1234567F", stored as bytes
            // 07 12 34 56 7F; counts of 100 or more keep three digits because paddingWith never
            // trims.
            case 43: // DE_43
            case 2:
                String len = Integer.toString(msg.length());
                len = Utility.paddingWith(len, "0", 2, false);
                msg = len + track2padding(msg);
                break;
            // Field 55 is already hex, so its prefix is the byte count as four decimal digits; for
            // example, 10 hex characters give "0005".
            case 67:
                len = Integer.toString(msg.length() / 2);
                len = Utility.paddingWith(len, "0", 4, false);
                msg = len + msg;
                break;
            default:
                break;
        }
        // Odd-length values that reach here get a leading 0 nibble from HexString2Bytes.
        fieldMap.put(loc, Utility.HexString2Bytes(msg));
    }

    /**
     * get CD1,CD2 in hex string format.
     *
     * @param encCD get from terminal
     * @param KSN   get from terminal
     */
    public String getField(String encCD, String KSN) {
        log.log_lib(TAG, "getField");
        // The clear part is the constructor strings as ASCII hex, then the KSN exactly as passed,
        // so the KSN must already be hex.
        String field = Utility.ASCIItoHexString(header) + Utility.ASCIItoHexString(version) + Utility.ASCIItoHexString(acquirID) + Utility.ASCIItoHexString(tid) + Utility.ASCIItoHexString(type) + KSN;
        String encryptionValue = salt;
        for (Map.Entry<Integer, byte[]> m : fieldMap.entrySet()) {
            String de = Utility.Bytes2HexString(m.getValue());
            log.log_lib(TAG, m.getKey() + "-->" + Utility.hideCardDetails(de));
            log.log_lib("", m.getKey() + "-->" + Utility.hideCardDetails(de));
            int size = de.length() / 2;
            // The length is prepended in two steps: first the low 7 bits as a byte when non-zero,
            // then size >> 7 with 0x80 set when that high part is non-zero. Size 5 gives 05, size
            // 128 gives 81, and size 200 (0xC8) gives 81 48.
            String len = Utility.zeroPadding(Integer.toHexString(size), 2);
            len = Utility.andOperation(len, "7F");              //and operation with 0x7F
            if (!len.equals("00"))
                de = len + de;
            len = Utility.zeroPadding(Integer.toHexString(size >> 7), 2);
            len = Utility.orOperation(len, "80");              //or operation with 0x80
            if (!len.equals("80"))
                de = len + de;
            // The tag is the key's decimal digits padded to two, so key 43 is written as byte 0x43
            // and key 2 as 02.
            de = Utility.zeroPadding(Integer.toString(m.getKey()), 2) + de;
            encryptionValue = encryptionValue.concat(de);
        }

        try {
            // A failure here is logged and rethrown as IllegalStateException, so no header is ever
            // returned without its encrypted part.
            encryptionValue = Cryptography.encrypt(encryptionValue, encCD);
        } catch (Exception e) {
            e.printStackTrace();
            log.log_lib(TAG, "getField::" + e.getMessage());
            throw new IllegalStateException("TLE field encryption failed", e);
        }

        // Prepends 16 zero characters (eight zero bytes), which the length below also counts.
        encryptionValue = Utility.zeroPadding(encryptionValue, encryptionValue.length() + 16);
        // Adds a four-hex-digit byte length before the data; for example, 32 ciphertext characters
        // plus the 16 zeros make 24 bytes, written 0018.
        field += Utility.zeroPadding(Integer.toHexString((encryptionValue.length() / 2)), 4) + encryptionValue;
        return field;
    }

    private String track2padding(String data) {
        if (data.length() % 2 != 0)
            data = data + "F";
        return data;
    }

    public String getMAC(String Key, String Msg) {
        Msg = Cryptography.hashData(Msg, Cryptography.hashAlgorithm.SHA_256);
        try {
            Msg = Cryptography.encrypt(Msg, Key);
        } catch (Exception e) {
            e.printStackTrace();
            log.log_lib(TAG, "getMAC::" + e.getMessage());
            throw new IllegalStateException("TLE MAC failed", e);
        }
        // Keeps the 8 hex characters starting 16 from the end, which are the first four of the
        // last eight bytes, then adds eight zeros. Ciphertext shorter than 16 characters makes
        // substring throw.
        Msg = Msg.substring(Msg.length() - 16, Msg.length() - 8);
        Msg += "00000000";
        return Msg;
    }

    public String keyDownloadEncodeDE62(KeyPair rsaKeys, String downloadType, String requestType, String vendorId, String tePin, String teId, String Invoice) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PublicKey pubKey = rsaKeys.getPublic();
        KeyFactory fact = KeyFactory.getInstance("RSA");
        RSAPublicKeySpec pub = fact.getKeySpec(pubKey, RSAPublicKeySpec.class);

        // The exponent is padded to six hex digits (65537 becomes 010001). The modulus keeps its
        // own length, and an odd-length one gains a leading 0 nibble when converted to bytes.
        String exponent = Utility.zeroPadding(pub.getPublicExponent().toString(16), 6);     //public exponent
        String modulus = pub.getModulus().toString(16);                                     //modulus

        // The clear fields stay as text, while the exponent and modulus become one char per byte.
        // The txnHash inside uses this object's tid, not the argument list's.
        String DE62 = header + version + downloadType + requestType + acquirID + tid + vendorId + teId + txnHash(teId, tePin, tid, Invoice) + Utility.HexString2ASCII(exponent) + Utility.HexString2ASCII(modulus);
        return DE62;
    }

    public String[] keyDownloadDecodeDE62(KeyPair rsaKeys, String field62) {
        String[] value = {"", "", "", "", "", "", "", "", "", ""};
        // Widths are in hex characters, twice the byte count (512 is a 256-byte block at index 5).
        // A part longer than the remaining input is left as "", while later, shorter parts are
        // still cut.
        int[] lens = {8, 4, 2, 2, 6, 512, 12, 40, 2, 2};
        field62 = Utility.ASCIItoHexString(field62);
        for (int j = 0; j < value.length; j++) {
            if (field62.length() >= lens[j]) {
                // Index 5 stays in hex for the RSA PKCS1 decryption below; every other part goes
                // back to text.
                if (j == 5)
                    value[j] = field62.substring(0, lens[j]);
                else
                    value[j] = Utility.HexString2ASCII(field62.substring(0, lens[j]));
                log.log_lib(TAG, value[j]);
                field62 = field62.substring(lens[j]);
            }
        }

        try {
            value[5] = Cryptography.decrypt(value[5], rsaKeys.getPrivate(), Cryptography.CryptoAlgorithm.RSA, Cryptography.CryptoMode.ECB, Cryptography.PaddingType.PKCS1Padding);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("TLE key decryption failed", e);
        }
        return value;
    }

    public String pinHash(String teID, String tePin) {
        // Hashes teID, tePin and the literal suffix as ASCII hex with SHA-1 and keeps 8 hex
        // characters, so the PIN hash is 4 bytes.
        String data = teID + tePin + "1234";
        log.log_lib(TAG, "pinHash");
        data = Cryptography.hashData(Utility.ASCIItoHexString(data), Cryptography.hashAlgorithm.SHA_1);
        return data.substring(0, 8);
    }

    public String pinUpdateHash(String teID, String tePin, String oldTEPin) {
        String data = teID + oldTEPin + "1234";
        data = Cryptography.hashData(Utility.ASCIItoHexString(data), Cryptography.hashAlgorithm.SHA_1);
        // Both operands are 8 hex characters, so XORing the old-PIN hash with the new pinHash also
        // gives 8 characters.
        data = Utility.xorOperation(data.substring(0, 8), pinHash(teID, tePin));
        return data;
    }

    public String txnHash(String teID, String tePin, String tid, String invoice) {
        // Only the last four characters of the invoice are used; an invoice shorter than four
        // characters makes substring throw.
        String data = pinHash(teID, tePin) + tid + invoice.substring(invoice.length() - 4);
        data = Cryptography.hashData(Utility.ASCIItoHexString(data), Cryptography.hashAlgorithm.SHA_1);
        return data.substring(0, 8);
    }

    public String txnHash3(String teID, String tePin, String tid, String invoice, String publicKey) {
        String data = pinHash(teID, tePin) + tid + invoice.substring(invoice.length() - 4);
        // publicKey is appended without conversion, so it must already be hex.
        data = Utility.ASCIItoHexString(data) + publicKey;
        data = Cryptography.hashData(data, Cryptography.hashAlgorithm.SHA_1);
        // The result is A2, four hash bytes and three zero bytes, returned as eight one-byte
        // chars.
        data = "A2" + data.substring(0, 8) + "000000";
        data = Utility.HexString2ASCII(data);
        return data;
    }

}
