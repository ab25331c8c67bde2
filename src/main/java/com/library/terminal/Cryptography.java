package com.library.terminal;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography {

    public enum hashAlgorithm {
        MD2,
        MD5,
        SHA_1,
        SHA_224,
        SHA_256,
        SHA_384,
        SHA_512,
        SHA3_224,
        SHA3_256,
        SHA3_384,
        SHA3_512
    }

    public enum CryptoAlgorithm {
        DES,
        DES3,
        AES,
        RSA
    }

    public enum CryptoMode {
        ECB,
        CBC
    }

    public enum PaddingType {
        PKCS5Padding,
        NoPadding,
        PKCS1Padding,
        OAEPWithSHA_1AndMGF1Padding,
        OAEPWithSHA_256AndMGF1Padding,
    }


    /**
     * Method used to perform XOR between two Hex string, and it will return hex string
     *
     * @param firstHexString  First hexString param. that you wanted to XOR
     * @param secondHexString Second hexString param. that you wanted to XOR
     * @return String          XORed result as hex string
     * @throws Exception Error will be thrown if first hex string and second hex string length mismatched
     */
    public static String XORHexString(String firstHexString, String secondHexString) throws Exception {
        //convert hex strings to bytes and XOR them
        byte[] output = XORBytes(Utility.HexString2Bytes(firstHexString), Utility.HexString2Bytes(secondHexString));
        //convert bytes to hex string and return the result
        return Utility.Bytes2HexString(output);
    }

    /**
     * Method used to perform XOR between two array.
     *
     * @param firstInput  param. that you wanted to XOR
     * @param secondInput param. that you wanted to XOR
     * @return XORed byte array
     * @throws Exception Error will be thrown, if both arrays are not of same length.
     */
    public static byte[] XORBytes(byte[] firstInput, byte[] secondInput) throws Exception {


        if (firstInput.length == secondInput.length) {
            byte[] output = new byte[secondInput.length];
            //XOR each pair of bytes into the output array
            for (int j = 0; j < firstInput.length; j++) {
                output[j] = (byte) XORInt(Utility.Byte2Int(firstInput[j]), Utility.Byte2Int(secondInput[j]));
            }
            return output;
        } else {
            throw new Exception("Ensure that both the components are having same length");
        }
    }

    /**
     * Method that performs XOR operation on two integers
     *
     * @param firstInput  First integer.
     * @param secondInput Second integer.
     * @return XOR'ed integer.
     */
    public static int XORInt(int firstInput, int secondInput) {

        return firstInput ^ secondInput;

    }

    /**
     * Method to encrypt Hex string using given key
     * default : Triple DES CBC
     *
     * @param message String message that you wanted to Encrypt
     * @param keys    Key string the key you want to perform encryption
     * @return String encrypted result as hex string.
     * @throws Exception Error will be thrown, if any issue occurs in encryption.
     */
    public static String encrypt(String message, String keys) throws Exception {

        return encrypt(message, keys, CryptoAlgorithm.DES3, CryptoMode.CBC);

    }

    /**
     * Method to decrypt Hex string using given key
     * default : Triple DES CBC
     *
     * @param message String message that you wanted to Decrypt
     * @param keys    Key string the key you want to perform decryption
     * @return String decrypted result as hex string.
     * @throws Exception Error will be thrown, if any issue occurs in decryption.
     */
    public static String decrypt(String message, String keys) throws Exception {

        return decrypt(message, keys, CryptoAlgorithm.DES3, CryptoMode.CBC);
    }

    /**
     * Method to encrypt Hex string using given key
     * default : CBC
     *
     * @param message   String message that you wanted to Encrypt
     * @param keys      Key string the key you want to perform encryption
     * @param algorithm Crypto Algorithm
     * @return String encrypted result as hex string.
     * @throws Exception Error will be thrown, if any issue occurs in encryption.
     */
    public static String encrypt(String message, String keys, CryptoAlgorithm algorithm) throws Exception {

        return encrypt(message, keys, algorithm, CryptoMode.CBC);
    }

    /**
     * Method to decrypt Hex string using given key
     * default : CBC
     *
     * @param message   String message that you wanted to Decrypt
     * @param keys      Key string the key you want to perform decryption
     * @param algorithm Crypto Algorithm
     * @return String decrypted result as hex string.
     */
    public static String decrypt(String message, String keys, CryptoAlgorithm algorithm) throws Exception {
        return decrypt(message, keys, algorithm, CryptoMode.CBC);
    }


    /**
     * Method to encrypt Hex string using given key
     * default : Nopadding
     *
     * @param message   String message that you wanted to Encrypt
     * @param keys      Key string the key you want to perform encryption
     * @param algorithm Crypto Algorithm
     * @param modes     Crypto Mode ECB or CBC
     * @return String encrypted result as hex string.
     * @throws Exception Error will be thrown , if any issue occurs on encryption.
     */
    public static String encrypt(String message, String keys, CryptoAlgorithm algorithm, CryptoMode modes) throws Exception {
        return encrypt(message, keys, algorithm, modes, PaddingType.NoPadding);
    }

    /**
     * Method to decrypt Hex string using given key
     * default : Nopadding
     *
     * @param message   String message that you wanted to Decrypt
     * @param keys      Key string the key you want to perform decryption
     * @param algorithm Crypto Algorithm
     * @param modes     Crypto Mode ECB or CBC
     * @return String decrypted result as hex string.
     */
    public static String decrypt(String message, String keys, CryptoAlgorithm algorithm, CryptoMode modes) throws Exception {
        return decrypt(message, keys, algorithm, modes, PaddingType.NoPadding);
    }


    /**
     * Method to encrypt Hex string using given key
     *
     * @param message     String message that you wanted to Encrypt
     * @param keys        Key string the key you want to perform encryption
     * @param algorithm   Crypto Algorithm
     * @param modes       Crypto Mode ECB or CBC
     * @param paddingType Padding Type PKCS5Padding, NoPadding, PKCS1Padding, OAEPWithSHA-1AndMGF1Padding, OAEPWithSHA-256AndMGF1Padding
     * @return String encrypted result as hex string.
     * @throws Exception Error will be thrown , if any issue occurs on encryption.
     */
    public static String encrypt(String message, String keys, CryptoAlgorithm algorithm, CryptoMode modes, PaddingType paddingType) throws Exception {
        int block = getBlockSize(algorithm);
        if (paddingType == PaddingType.NoPadding) {
            if (message.length() % (block * 2) != 0) {
                int len = message.length() + (block * 2 - message.length() % (block * 2));
                message = Utility.paddingWith(message, "0", len, true);
            }
        }
        String instance = getCryptoAlgorithm(algorithm).concat("/" + getCryptoMode(modes) + "/" + paddingType.name().replace("_", "-"));

        byte[] keyBytes = Utility.HexString2Bytes(getCipherKey(keys, algorithm));
        SecretKey key = new SecretKeySpec(keyBytes, getCryptoAlgorithm(algorithm));
        IvParameterSpec iv = new IvParameterSpec(new byte[block]);
        Cipher cipher = Cipher.getInstance(instance);
        if (modes == CryptoMode.ECB) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        }

        byte[] cipherText = cipher.doFinal(Utility.HexString2Bytes(message));
        return Utility.Bytes2HexString(cipherText);
    }

    /**
     * Method to decrypt Hex string using given key
     *
     * @param message     String message that you wanted to Decrypt
     * @param keys        Key string the key you want to perform decryption
     * @param algorithm   Crypto Algorithm
     * @param modes       Crypto Mode ECB or CBC
     * @param paddingType Padding Type PKCS5Padding, NoPadding, PKCS1Padding, OAEPWithSHA-1AndMGF1Padding, OAEPWithSHA-256AndMGF1Padding
     * @return String decrypted result as hex string.
     * @throws Exception Error will be thrown if any issue occurs on Decryption.
     */
    public static String decrypt(String message, String keys, CryptoAlgorithm algorithm, CryptoMode modes, PaddingType paddingType) throws Exception {
        String instance = getCryptoAlgorithm(algorithm).concat("/" + getCryptoMode(modes) + "/" + paddingType.name().replace("_", "-"));
        byte[] keyBytes = Utility.HexString2Bytes(getCipherKey(keys, algorithm));
        SecretKey key = new SecretKeySpec(keyBytes, getCryptoAlgorithm(algorithm));
        IvParameterSpec iv = new IvParameterSpec(new byte[getBlockSize(algorithm)]);
        Cipher decipher = Cipher.getInstance(instance);
        if (modes == CryptoMode.ECB) {
            decipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            decipher.init(Cipher.DECRYPT_MODE, key, iv);
        }
        byte[] plainText = decipher.doFinal(Utility.HexString2Bytes(message));
        return Utility.Bytes2HexString(plainText);
    }

    /**
     * @param message     String message that you wanted to Encrypt
     * @param key         Public Key that you wanted to Encrypt.
     * @param algorithm   Crypto Algorithm
     * @param modes       Crypto Mode ECB or CBC
     * @param paddingType Padding Type PKCS5Padding, NoPadding, PKCS1Padding, OAEPWithSHA-1AndMGF1Padding, OAEPWithSHA-256AndMGF1Padding
     * @return String encrypted result as hex string.
     * @throws Exception Error will be thrown if any issue found during Encryption using public key.
     */
    public static String encrypt(String message, PublicKey key, CryptoAlgorithm algorithm, CryptoMode modes, PaddingType paddingType) throws Exception {


        if (paddingType == PaddingType.NoPadding) {
            if (message.length() % 16 != 0) {
                int len = message.length() + (16 - message.length() % 16);
                message = Utility.paddingWith(message, "0", len, true);
            }
        }
        String instance = getCryptoAlgorithm(algorithm).concat("/" + getCryptoMode(modes) + "/" + paddingType.name().replace("_", "-"));

        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher cipher = Cipher.getInstance(instance);
        if (modes == CryptoMode.ECB) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        }
        byte[] cipherText = cipher.doFinal(Utility.HexString2Bytes(message));
        return Utility.Bytes2HexString(cipherText);
    }

    /**
     * @param message     String message that you wanted to Decrypt
     * @param key         Private Key that you wanted to Decrypt.
     * @param algorithm   Crypto Algorithm
     * @param modes       Crypto Mode ECB or CBC
     * @param paddingType Padding Type PKCS5Padding, NoPadding, PKCS1Padding, OAEPWithSHA-1AndMGF1Padding, OAEPWithSHA-256AndMGF1Padding
     * @return String decrypted result as hex string.
     * @throws Exception Error will be thrown if any issue occurs on Decryption.
     */
    public static String decrypt(String message, PrivateKey key, CryptoAlgorithm algorithm, CryptoMode modes, PaddingType paddingType) throws Exception {
        String instance = getCryptoAlgorithm(algorithm).concat("/" + getCryptoMode(modes) + "/" + paddingType.name().replace("_", "-"));
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher decipher = Cipher.getInstance(instance);

        if (modes == CryptoMode.ECB) {
            decipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            decipher.init(Cipher.DECRYPT_MODE, key, iv);
        }
        byte[] plainText = decipher.doFinal(Utility.HexString2Bytes(message));
        return Utility.Bytes2HexString(plainText);
    }

    /**
     * Method for Hashing the message with given algorithm
     *
     * @param input Hex string message to hash.
     * @param hash  The Algorithm you want to perform hashing.
     * @return String hashed result.
     */
    public static String hashData(String input, hashAlgorithm hash) {
        try {
            // Create an instance of MessageDigest corresponding to the hashing algorithm
            MessageDigest md = MessageDigest.getInstance(getHashAlgorithm(hash));

            // Digest  message in the form of Hex string

            byte[] messageDigest = md.digest(Utility.HexString2Bytes(input));
            return Utility.Bytes2HexString(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Method for getting the name of the given hash algorithm.
     *
     * @param value Enum value of Hash Algorithm
     * @return String Name of corresponding hash algorithm .
     */
    private static String getHashAlgorithm(hashAlgorithm value) {

        String hash = "";
        switch (value) {

            case MD2:
                hash = "MD2";
                break;
            case MD5:
                hash = "MD5";
                break;
            case SHA_1:
                hash = "SHA-1";
                break;
            case SHA_224:
                hash = "SHA-224";
                break;
            case SHA_256:
                hash = "SHA-256";
                break;
            case SHA_384:
                hash = "SHA-384";
                break;
            case SHA_512:
                hash = "SHA-512";
                break;
            case SHA3_224:
                hash = "SHA3-224";
                break;
            case SHA3_256:
                hash = "SHA3-256";
                break;
            case SHA3_384:
                hash = "SHA3-384";
                break;
            case SHA3_512:
                hash = "SHA3-512";
                break;
            default:
                break;
        }
        return hash;
    }

    /**
     * Method for getting Algorithm Name
     *
     * @param value Enum value of Crypto Algorithm
     * @return String Name of corresponding cipher algorithm.
     */
    private static String getCryptoAlgorithm(CryptoAlgorithm value) {

        String name = "";
        switch (value) {

            case DES:
                name = "DES";
                break;
            case DES3:
                name = "DESede";
                break;
            case AES:
                name = "AES";
                break;
            case RSA:
                name = "RSA";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * The cipher's block in bytes: 16 for AES, 8 for DES and DES3.
     */
    private static int getBlockSize(CryptoAlgorithm value) {
        return value == CryptoAlgorithm.AES ? 16 : 8;
    }

    /**
     * A double-length (16-byte) DES3 key is used as K1K2K1, since DESede takes only 24-byte keys.
     */
    private static String getCipherKey(String keys, CryptoAlgorithm value) {
        if (value == CryptoAlgorithm.DES3 && keys.length() == 32) {
            return keys + keys.substring(0, 16);
        }
        return keys;
    }

    private static String getCryptoMode(CryptoMode value) {

        String name = "";
        switch (value) {

            case ECB:
                name = "ECB";
                break;
            case CBC:
                name = "CBC";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Method for HMAC algorithm
     *
     * @param hexString String message that you wanted to hash.
     * @param hexKey    HMAC key as in hex.
     * @param algorithm Hashing Algorithm
     * @return String in hex string that contains MAC value of given message.
     * @throws Exception Error will be thrown if any issue occurs in performing hash and returning hash value.
     */
    public static String HMAC(String hexString, String hexKey, hashAlgorithm algorithm) throws Exception {

        if (hexKey.equals("")) {
            hexKey = "00000000000000000000000000000000";
        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(Utility.HexString2Bytes(hexKey), getHMACAlgorithm(algorithm));
        Mac mac = Mac.getInstance(getHMACAlgorithm(algorithm));
        mac.init(secretKeySpec);

        byte[] enc = mac.doFinal(Utility.HexString2Bytes(hexString));

        return Utility.Bytes2HexString(enc);
    }

    /**
     * Method for  fetching Algorithm name for performing HMAC
     *
     * @param value Enum for the algorithm
     * @return String Algorithm name.
     */
    private static String getHMACAlgorithm(hashAlgorithm value) {
        String hash = "";
        switch (value) {
            case MD2:
                hash = "MD2";
                break;
            case MD5:
                hash = "HmacMD5";
                break;
            case SHA_1:
                hash = "HmacSHA1";
                break;
            case SHA_224:
                hash = "HmacSHA224";
                break;
            case SHA_256:
                hash = "HmacSHA256";
                break;
            case SHA_384:
                hash = "HmacSHA384";
                break;
            case SHA_512:
                hash = "HmacSHA512";
                break;
            case SHA3_224:
                hash = "HmacSHA3-224";
                break;
            case SHA3_256:
                hash = "HmacSHA3-256";
                break;
            case SHA3_384:
                hash = "HmacSHA3-384";
                break;
            case SHA3_512:
                hash = "HmacSHA3-512";
                break;
            default:
                break;
        }
        return hash;
    }

    public static String retailMac(String key, String data) {
        int len = key.length() / 2;

        String key1 = key.substring(0, len);
        String key2 = key.substring(len);

        if (data.length() % 16 != 0) {
            data = Utility.paddingWith(data, "0", data.length() + (16 - data.length() % 16), true);
        }
        try {
            int loop = data.length() / 16;
            String output = data.substring(0, 16);
            data = data.substring(16);


            for (int j = 0; j < loop; j++) {
                output = Cryptography.encrypt(output, key1, CryptoAlgorithm.DES);
                System.out.println(output);
                if (data.length() > 15) {
                    output = XORHexString(output, data.substring(0, 16));
                    data = data.substring(16);
                } else {
                    data = output;
                }
            }


            data = Cryptography.decrypt(data, key2, CryptoAlgorithm.DES);
            data = Cryptography.encrypt(data, key1, CryptoAlgorithm.DES);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return data;
    }


    /**
     * Method to perform XOR checksum for given hex string and returns the hex value as String
     *
     * @param hex Hex string to compute the checksum of
     * @return Checksum as a two-digit uppercase hex string
     */
    public static String XORCheckSum(String hex) {
        byte[] temp = Utility.HexString2Bytes(hex);
        int result = 0;
        for (byte b : temp) {
            result ^= Utility.Byte2Int(b);
        }
        String temp1 = Integer.toHexString(result);
        if (temp1.length() < 2) {
            temp1 = "0" + temp1;
        }
        return temp1.toUpperCase();
    }


    public static KeyPair generateRSA() throws NoSuchAlgorithmException {

        return generateRSA(2048);

    }

    public static KeyPair generateRSA(int size) throws NoSuchAlgorithmException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(size);
        return keyGen.genKeyPair();
    }

}
