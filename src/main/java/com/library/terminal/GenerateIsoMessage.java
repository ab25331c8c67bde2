/*
 * Assembles an ISO 8583 style message as hex. addField turns each field into hex digits, adds any
 * length prefix and stores the bytes by field number. getIsoMessage joins the TPDU header, the
 * message type, a bitmap built from the recorded field numbers, and the fields, then prefixes the
 * total byte length. setTPDU and setMessageType must run before getIsoMessage, which reads both.
 * remove undoes addField for one field.
 */
package com.library.terminal;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a message with a 64-bit primary bitmap. Field bytes are keyed by field number, and
 * fieldNumbers lists the field numbers in insertion order, with fieldCount counting them.
 */
public class GenerateIsoMessage {
    final String TAG = GenerateIsoMessage.class.getSimpleName();
    private Map<Integer, byte[]> fieldMap = new HashMap<>();
    /**
     * Sized for the 64 fields of the primary bitmap.
     */
    private int[] fieldNumbers = new int[64];
    private int fieldCount = 0;
    private String messageType, header, bitMap;
    private PrintLog printLog;
    private boolean isEBCDIC = false;

    public GenerateIsoMessage(PrintLog log) {

        printLog = log;
        isEBCDIC = false;
    }

    public GenerateIsoMessage(PrintLog log, boolean isEBCDIC) {
        printLog = log;
        this.isEBCDIC = isEBCDIC;
    }

    public void addField(int Loc, String info) {
        addField(Loc, info, 0, false, 0, false);
    }

    public void addField(int Loc, String info, boolean packTAG05) {
        addField(Loc, info, 0, packTAG05, 0, false);
    }

    /**
     * @param typeTAG05Decode 0 TAG 05 with BER length (1 to 3 bytes)<br>1 TAG 05
     *                        with fixed 1 byte length: 05 YY xx......<br>2 TAG 05
     *                        without length: 05 xx......
     */
    public void addField(int Loc, String info, boolean packTAG05, int typeTAG05Decode) {
        addField(Loc, info, 0, packTAG05, typeTAG05Decode, false);
    }

    public void addField(int Loc, String info, int type) {
        addField(Loc, info, type, false, 0, false);
    }

    /**
     * Works in three steps. Text fields are turned into hex. Variable fields get a decimal length
     * prefix, which packs into BCD digits. An odd digit count is padded to whole bytes before
     * storage. Adding a field again replaces its bytes but keeps its first place in fieldNumbers.
     */
    public void addField(int Loc, String info, int type, boolean packTag05, int typeDecode, boolean forceIgnoreEBCDIC) {
        String sLen = "";
        // Fields 37 to 48, 54 and 56 to 63 arrive as text and are converted to hex. They use
        // EBCDIC only when the message is EBCDIC and forceIgnoreEBCDIC is false. All other fields
        // must already be hex digits.
        if (Loc == 37 || Loc == 38 || Loc == 39 || Loc == 40 || Loc == 41 || Loc == 42 || Loc == 43 || Loc == 44
                || Loc == 45 || Loc == 46 || Loc == 47 || Loc == 48 || Loc == 54 || Loc == 56 || Loc == 57 || Loc == 58
                || Loc == 59 || Loc == 60 || Loc == 61 || Loc == 62 || Loc == 63) {
            if (isEBCDIC) {
                if (forceIgnoreEBCDIC) {
                    info = Utility.ASCIItoHexString(info);
                } else {
                    info = Utility.EBCDICString2HexString(info);
                }
            } else {
                info = Utility.ASCIItoHexString(info);
            }
        }
        if (Loc == 2 || Loc == 35 || Loc == 36 || Loc == 45 || Loc == 46 || Loc == 47 || Loc == 48 || Loc == 54
                || Loc == 55 || Loc == 56 || Loc == 57 || Loc == 58 || Loc == 59 || Loc == 60 || Loc == 61 || Loc == 62
                || Loc == 63) {
            // For field 2 the prefix counts the digits before padding, two digits wide. For
            // example, a 15-digit number gets "15" plus one padding digit.
            if (Loc == 2) {
                sLen = Integer.toString(info.length());
                sLen = Utility.zeroPadding(sLen, 2);
                if (info.length() % 2 != 0)
                    info = track2padding(info, type);
                info = sLen + info;
            } else if (Loc == 35) {
                int len = info.length();
                if (len % 2 != 0)
                    info = track2padding(info, type);
                sLen = Integer.toString(len);
                sLen = Utility.zeroPadding(sLen, 2);
                info = sLen + info;
            } else if (Loc == 55) {
                int len = info.length() / 2;
                sLen = Integer.toString(len);
                if (packTag05) {
                    switch (typeDecode) {
                        case 0:
                            if (len > 255)
                                info = "82" + Utility.zeroPadding(Integer.toHexString(len), 4) + info;
                            else if (len > 127)
                                info = "81" + Utility.zeroPadding(Integer.toHexString(len), 2) + info;
                            else
                                info = Utility.zeroPadding(Integer.toHexString(len), 2) + info;
                            info = "05" + info;
                            len = info.length() / 2;
                            sLen = Integer.toString(len);
                            break;
                        case 1:
                            info = "05" + Utility.zeroPadding(Integer.toHexString(len), 2) + info;
                            len = info.length() / 2;
                            sLen = Integer.toString(len);
                            break;
                        case 2:
                            info = "05" + info;
                            len = info.length() / 2;
                            sLen = Integer.toString(len);
                            break;
                    }
                }
                // Logs the byte count before it is padded to three digits.
                printLog.log_lib(TAG, sLen);
                sLen = Utility.zeroPadding(sLen, 3);
                info = sLen + info;
            } else {
                // These fields take a three-digit byte count. Field 45 is the only field that
                // reaches the two-digit branch.
                if (Loc == 36 || Loc == 46 || Loc == 47 || Loc == 48 || Loc == 54 || Loc == 56 || Loc == 57 || Loc == 58
                        || Loc == 59 || Loc == 60 || Loc == 61 || Loc == 62 || Loc == 63) {
                    sLen = Integer.toString(info.length() / 2);
                    sLen = Utility.zeroPadding(sLen, 3);
                    info = sLen + info;
                } else {
                    sLen = Integer.toString(info.length() / 2);
                    sLen = Utility.zeroPadding(sLen, 2);
                    info = sLen + info;
                }
            }

        }
        // Field 23 is brought to three digits, which the odd-length step below then pads to four,
        // or two bytes.
        if (Loc == 23) {
            info = Utility.zeroPadding(info, 3);
        }

        // An odd digit count gets one extra zero so HexString2Bytes sees whole bytes.
        if (info.length() % 2 != 0) {
            info = Utility.zeroPadding(info, 1 + info.length());
        }

        fieldMap.put(Loc, Utility.HexString2Bytes(info));
        // Card details are masked before logging, as in remove.
        printLog.log_lib(TAG, "DE:" + Loc + "-->" + Utility.hideCardDetails(info));
        // A field number is recorded only on its first addition. The copy limits the search to the
        // numbers recorded so far.
        int[] tempArr = new int[fieldCount];
        System.arraycopy(fieldNumbers, 0, tempArr, 0, fieldCount);
        if (fieldCount != 0) {
            if (!valueExist(tempArr, Loc)) {
                fieldNumbers[fieldCount] = Loc;
                fieldCount++;
            }
        } else {
            fieldNumbers[fieldCount] = Loc;
            fieldCount++;
        }

    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
        printLog.log_lib(TAG, "MessageType: " + messageType);
    }

    /**
     * A three-character header is wrapped to ten hex digits, or five bytes, so "123" becomes
     * "6001230002". A header of any other length is used as given.
     */
    public void setTPDU(String Header) {
        if (Header.length() == 3) {
            header = "600" + Header + "0002";
        } else {
            header = Header;
        }
        printLog.log_lib(TAG, "TPDU: " + header);
    }

    /**
     * The bitmap is rebuilt from fieldNumbers on each call, so any field added or removed since
     * the last call takes effect. The prefix is the message byte count written as hex and padded
     * to four digits; 100 bytes gives 64.
     */
    public String getIsoMessage() {

        String msg;
        bitMap = getBitMap(fieldNumbers, fieldCount);
        IsoMessage mf = new IsoMessage(Utility.HexString2Bytes(header), Utility.HexString2Bytes(messageType),
                Utility.HexString2Bytes(bitMap), fieldMap);

        int len = Utility.Bytes2HexString(mf.getAllMessageByteData()).length() / 2;
        msg = Utility.zeroPadding(Integer.toHexString(len), 4, false)
                + Utility.Bytes2HexString(mf.getAllMessageByteData());
        if (msg.length() % 2 != 0) {
            msg = Utility.zeroPadding(msg, 1 + msg.length());
        }
        return msg;
    }

    public byte[] getIsoMessageByte() {

        return Utility.HexString2Bytes(getIsoMessage());
    }

    /**
     * Type 1 puts F in front, type 2 appends 0 and type 3 puts 0 in front. Any other type,
     * including the default 0, appends F. Even-length data is returned unchanged.
     */
    private String track2padding(String data, int type) {
        if (data.length() % 2 != 0) {
            switch (type) {
                default:
                    data = data + "F";
                    break;
                case 1:
                    data = "F" + data;
                    break;
                case 2:
                    data = data + "0";
                    break;
                case 3:
                    data = "0" + data;
                    break;
            }

        }
        return data;
    }

    private boolean valueExist(int[] array, int loc) {

        boolean isValueExist = false;
        for (int anArray : array) {
            if (anArray == loc) {
                isValueExist = true;
                break;
            }
        }
        return isValueExist;
    }

    /**
     * Byte j covers fields 8j+1 to 8j+8, with the lowest field in the top bit. Field 3 sets 0x20
     * in byte 0, and fields 2 and 3 together give 0x60. Numbers outside 1 to 64 set no bit, and
     * only the first len entries are read.
     */
    public static String getBitMap(int[] array, int len) {
        int value;
        int Condition = 1;
        byte[] temp = new byte[8];
        for (int j = 0; j < 8; j++) {
            value = 0;

            for (int i = 0; i < len; i++) {
                if (array[i] < (Condition + 8) && array[i] >= Condition) {
                    int arrvalue = 7 - (array[i] - Condition);
                    value += Utility.power(2, arrvalue);
                }
            }
            temp[j] = (byte) value;
            Condition += 8;
        }
        return Utility.Bytes2HexString(temp);

    }

    /**
     * Closes the gap in fieldNumbers by moving the later numbers down one place, which keeps the
     * others in order. The log line is written only when the field held a value.
     */
    public void remove(int Loc) {
        byte[] value = fieldMap.remove(Loc);
        for (int j = 0; j < 64; j++) {
            if (fieldNumbers[j] == Loc) {
                System.arraycopy(fieldNumbers, j + 1, fieldNumbers, j, 63 - j);
                fieldCount--;
                break;
            }
        }
        if (value != null) {
            String info = Utility.Bytes2HexString(value);
            printLog.log_lib(TAG, "DE:" + Loc + "<--" + Utility.hideCardDetails(info));
        }

    }
}
