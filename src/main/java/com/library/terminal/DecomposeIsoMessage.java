/*
 * Splits a hex-encoded ISO 8583 style message into its header parts and data elements. setISOMsg
 * reads fixed-width prefixes for length, TPDU, MTI and the 64-bit primary bitmap. It turns the
 * bitmap into field numbers and then walks the remaining hex, slicing each present field by a
 * fixed or prefixed length into fieldMap. getValue and the other getters only return data after a
 * successful setISOMsg. Text fields are decoded as ASCII or EBCDIC depending on the constructor
 * flag.
 */
package com.library.terminal;

import java.util.HashMap;
import java.util.Map;

public class DecomposeIsoMessage {
    final String TAG = DecomposeIsoMessage.class.getSimpleName();
    private Map<Integer, byte[]> fieldMap = new HashMap<>();

    /**
     * Header slices filled by setISOMsg; they stay null until it runs on a non-empty message.
     */
    private String Len = null, TPDU = null, MTI = null, BitMAP = null;
    private String isoMsg;


    private int[] fieldNumbers;
    private String allISOMsg = "";
    private String[] field;
    /**
     * Digit count from the two-digit prefix of field 35, used by getValue to drop the pad nibble.
     */
    private int field35len;
    private int field2len;

    // Fixed hex length of each data element (index = field number - 1); 0 means variable length
    static final int[] FIELD_LENGTHS = {

            0, 0,
            6, 12, 12, 12, 10, 8, 8, 8, 6, 6,
            4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 2, 2, 1,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            24, 12, 4, 6, 16, 30, 80,
            0, 0, 0, 0, 0, 0, 0, 0,
            16, 16,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            16
    };
    private PrintLog printLog;
    /**
     * Selects EBCDIC instead of ASCII when getValue decodes text fields.
     */
    private boolean isEBCDIC = false;

    public DecomposeIsoMessage(PrintLog printLog) {
        this.printLog = printLog;
        isEBCDIC = false;
    }

    public DecomposeIsoMessage(PrintLog printLog, boolean isEBCDIC) {
        this.printLog = printLog;
        this.isEBCDIC = isEBCDIC;
    }

    /**
     * Expects hex characters laid out as 4 length, 10 TPDU, 4 MTI and 16 bitmap before the fields.
     * A message shorter than 34 characters throws from substring, since only decoding is guarded.
     */
    public int[] setISOMsg(String msg) {
        isoMsg = msg;
        if (msg == null) {
            return null;
        }
        if (msg.isEmpty()) {
            return null;
        }
        Len = isoMsg.substring(0, 4);
        printLog.log_lib(TAG, "Len: " + Len);
        TPDU = isoMsg.substring(4, 14);
        printLog.log_lib(TAG, "TPDU: " + TPDU);
        MTI = isoMsg.substring(14, 18);
        printLog.log_lib(TAG, "MIT: " + MTI);
        BitMAP = isoMsg.substring(18, 34);
        printLog.log_lib(TAG, "BitMap: " + BitMAP);
        fieldNumbers = DecomposeBitMap(BitMAP);
        // On a decode failure, fieldNumbers and field are nulled, so validateIndex rejects every
        // index and getValue returns "".
        try {
            decomposedMsg(fieldNumbers);
        } catch (Exception e) {
            e.printStackTrace();
            fieldNumbers = null;
            field = null;
        }

        return fieldNumbers;
    }

    public int getMessageLength() {
        // The length prefix is read as hex, so "0041" gives 65; before setISOMsg, Len is null and
        // parsing throws.
        return Integer.parseInt(Len, 16);
    }

    public String getTPDU() {
        return TPDU;
    }

    public String getMTI() {
        return MTI;
    }

    public String getBITMAP() {
        return BitMAP;
    }

    public String getValue(int index) {
        if (validateIndex(index)) {
            // These fields hold text, so their bytes are decoded as characters rather than
            // returned as hex.
            if (index == 37 || index == 38 || index == 39 || index == 40 || index == 41 || index == 42 || index == 43 || index == 44 ||
                    index == 45 || index == 46 || index == 47 || index == 48 || index == 54 || index == 56 || index == 57
                    || index == 58 || index == 59 || index == 60 || index == 61 || index == 62 || index == 63) {
                if (isEBCDIC) {
                    return Utility.Bytes2EBCDICString(fieldMap.get(index));
                } else {
                    return Utility.Byte2ASCII(fieldMap.get(index));
                }
            } else if (index == 35) {
                // Odd digit counts were rounded up when slicing, so trimming to field35len removes
                // the pad nibble.
                return Utility.Bytes2HexString(fieldMap.get(index)).substring(0, field35len);
            } else if (index == 24) {
                // Field 24 is three digits stored in four hex characters, so the leading pad digit
                // is dropped.
                return Utility.Bytes2HexString(fieldMap.get(index)).substring(1);
            } else if (index == 2) {
                return Utility.Bytes2HexString(fieldMap.get(index)).substring(0, field2len);
            } else if (index == 55) {
                return unPackInTAG05(Utility.Bytes2HexString(fieldMap.get(index)));
            } else {
                return Utility.Bytes2HexString(fieldMap.get(index));
            }
        }
        return "";
    }

    private boolean validateIndex(int index) {
        boolean val = false;
        if (fieldNumbers == null) return false;
        for (int fieldNumber : fieldNumbers) {
            if (fieldNumber == index) {
                val = true;
                break;
            }
        }
        return val;
    }

    private void decomposedMsg(int[] fields) throws Exception {

        try {
            field = new String[fields.length];
            String temp = isoMsg.substring(34);
            int index, len;
            for (int j = 0; j < fields.length; j++) {
                // FIELD_LENGTHS is indexed from zero, so field n uses entry n - 1.
                len = FIELD_LENGTHS[fields[j] - 1];
                if (len != 0) {
                    index = 0;
                    // Odd lengths are packed with one pad nibble to fill a whole byte, as 3
                    // becomes 4.
                    if (len % 2 != 0)
                        len = len + 1;
                } else {
                    if (fields[j] == 35 || fields[j] == 2) {
                        index = 2;
                        if (fields[j] == 2) {
                            // For fields 2 and 35 the decimal prefix counts digits, not bytes.
                            field2len = len = Integer.parseInt(temp.substring(0, 2));
                        } else {
                            field35len = len = Integer.parseInt(temp.substring(0, 2));
                        }
                        if (len % 2 != 0)
                            len = len + 1;
                    } else {
                        // These fields carry a four-digit length prefix; every other variable
                        // field has two.
                        if (fields[j] == 36 || fields[j] == 46 || fields[j] == 47 || fields[j] == 48 || fields[j] == 54 ||
                                fields[j] == 55 || fields[j] == 56 || fields[j] == 57 || fields[j] == 58 || fields[j] == 59 ||
                                fields[j] == 60 || fields[j] == 61 || fields[j] == 62 || fields[j] == 63)
                            index = 4;
                        else
                            index = 2;
                        // The prefix counts bytes, so it is doubled into hex characters: "0012"
                        // gives 24.
                        len = Integer.parseInt(temp.substring(0, index)) * 2;
                        if (len % 2 != 0)
                            len = len + 1;
                    }
                }
                String temp2 = temp.substring(index, len + index);
                fieldMap.put(fields[j], Utility.HexString2Bytes(temp2));
                printLog.log_lib(TAG, "DE_1:" + fields[j] + "-->" + Utility.hideCardDetails(temp2));
                field[j] = "DE" + fields[j] + ": " + temp2;
                // Records each field's prefix and value in order, consumed from the front of temp.
                allISOMsg = allISOMsg.concat(temp.substring(0, len + index));
                temp = temp.substring(len + index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Cannot decode");
        }
    }

    public String getISOMsg() {
        return isoMsg;
    }

    public String[] getAllField() {
        return field;
    }

    public int[] getFields() {
        return fieldNumbers;
    }

    private int[] DecomposeBitMap(String bitmap) {
        //assuming there will be no Secondary BitMap
        int[] decomposedValue = new int[64];
        int lenOfArr = 0;
        String temp2;
        int Condition = 1; // not considering secondary bit
        // Each bitmap byte covers eight fields, with Condition holding the first field number of
        // that byte.
        byte[] b = Utility.HexString2Bytes(bitmap);
        for (byte value : b) {
            temp2 = Utility.Byte2String(value);
            for (int i = 0; i < temp2.length(); i++) {
                if (temp2.charAt(i) == '1') {
                    // With an eight-digit binary string a set bit at position i maps to field
                    // Condition + i, so 0x30 in the first byte gives fields 3 and 4.
                    decomposedValue[lenOfArr] = (8 - temp2.length()) + i + Condition;
                    lenOfArr = lenOfArr + 1;
                }
            }
            Condition = 8 + Condition;
        }
        int[] temp = new int[lenOfArr];
        System.arraycopy(decomposedValue, 0, temp, 0, lenOfArr);
        return temp;
    }

    /**
     * Removes a leading tag 05 and its length from field 55 data. Input that does not start with
     * "05" is returned unchanged.
     */
    public String unPackInTAG05(String iccData) {
        if (iccData.startsWith("05")) {
            String tag = "05";
            String hexNum = iccData.substring(tag.length(), tag.length() + 2);
            String tmp = iccData.substring(4);
            // If the length byte equals the remaining hex count, tag and length are stripped; if
            // larger, only the tag.
            if (Integer.parseInt(hexNum, 16) == tmp.length()) {
                iccData = iccData.substring(4);
            } else if (Integer.parseInt(hexNum, 16) > tmp.length()) {
                iccData = iccData.substring(2);
            } else {
                int lengthLen = 2;
                // 0x81 means the next byte holds the length and 0x82 the next two, so "058190..."
                // takes 144 bytes, 288 hex characters, starting after the sixth character.
                if (Integer.parseInt(hexNum, 16) == 129) {
                    hexNum = iccData.substring(tag.length() + 2, tag.length() + 4);
                    lengthLen = 4;
                } else if (Integer.parseInt(hexNum, 16) == 130) {
                    hexNum = iccData.substring(tag.length() + 2, tag.length() + 6);
                    lengthLen = 6;
                }
                int len = 2 * Integer.parseInt(hexNum, 16);
                iccData = iccData.substring(
                        tag.length() + lengthLen, tag.length() + lengthLen + len);
            }
        }
        return iccData;
    }
}
