/*
 * Static helpers that convert between hex strings, byte arrays, one-char-per-byte strings and
 * EBCDIC (Cp500) text, and that pad, split and join strings, apply bitwise operations to hex
 * values and read or write files. Hex strings are the shared format: most conversions pass through
 * HexString2Bytes, which left-pads odd input, and Bytes2HexString, which emits uppercase pairs.
 * The bitwise helpers zero-pad the shorter operand on the left before combining byte by byte. The
 * file helpers catch I/O exceptions and report failure through the return value: false, an empty
 * string, or a one-element array holding null.
 */
package com.library.terminal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Arrays;

import org.ow2.util.base64.Base64;

// This class contain extra function for java string or byte manipulation.
public class Utility {

    // Function Convert Hex String in to Byte Array.
    public static byte[] HexString2Bytes(String hexString) {
        int len = hexString.length();
        if (len % 2 != 0) {
            // Odd input is padded on the left, so "ABC" becomes "0ABC" and then bytes 0x0A 0xBC;
            // empty input gives an empty array.
            hexString = zeroPadding(hexString, len + 1, false);
            len++;
        }
        byte[] output = new byte[len / 2];
        for (int j = 0; j < len / 2; j++) {
            // Parses the two leading characters, so any non-hex pair makes Integer.parseInt throw
            // NumberFormatException.
            int temps = Integer.parseInt(hexString.substring(0, 2), 16);

            // The last pair is not stripped, but the loop ends right after it, so the copy is
            // never read again.
            if (hexString.length() > 2)
                hexString = hexString.substring(2);
            output[j] = (byte) temps;
        }
        return output;
    }

    // Function Convert Hex String in to ASCII.
    public static String HexString2ASCII(String Hex) {
        byte[] b = HexString2Bytes(Hex);
        // Each byte becomes the char with the same 0-255 code, so HexString2ASCII and
        // ASCIItoHexString undo each other for such strings.
        return Byte2ASCII(b);
    }

    // Function Convert String or ASCII String to byte.
    public static byte[] ASCIItoByte(String info) {
        byte[] temp = new byte[info.length()];
        for (int j = 0; j < info.length(); j++) {
            // The cast keeps only the low 8 bits of each char; 'A' becomes 0x41, and chars above
            // 255 lose their high byte.
            temp[j] = (byte) info.charAt(j);
        }
        return temp;
    }

    // Function Convert String or ASCII String to Hex String.
    public static String ASCIItoHexString(String info) {
        byte[] temp = ASCIItoByte(info);
        return Utility.Bytes2HexString(temp);
    }

    // Function Convert Byte Array in to Hex String.
    public static String Bytes2HexString(byte[] input) {
        StringBuilder hex = new StringBuilder();
        for (byte anInput : input) {
            int temp = Byte2Int(anInput);
            String temp1 = Integer.toHexString(temp);
            if (temp1.length() < 2) {
                // Single-digit values get a leading zero so every byte takes exactly two
                // characters; for example, 0x05 becomes "05".
                temp1 = Utility.zeroPadding(temp1, 2, false);
            }
            hex.append(temp1);
        }
        return hex.toString().toUpperCase();
    }

    // Function Convert byte to String Bits.
    public static String Byte2String(byte b) {
        // There are no leading zeros: 0x05 gives "101" and 0xFF gives "11111111".
        return Integer.toBinaryString(Byte2Int(b));
    }

    // Function Convert Byte Array in to ASCII String.
    public static String Byte2ASCII(byte b[]) {
        StringBuilder temp = new StringBuilder();
        for (byte aB : b) {
            char c = (char) Byte2Int(aB);
            temp.append(c);
        }
        return temp.toString();
    }

    // Function Convert Byte to Integer and Handle Negative Value.
    public static int Byte2Int(byte b) {
        int a = b;
        // Undoes sign extension so the result is always 0-255; -1 gives 255 and -128 gives 128.
        if (a < 0) {
            a = 256 + a;
        }
        return a;
    }

    // Function Convert input String to EBCDIC Bytes Array.
    public static byte[] EBCDICString2Bytes(String input) {
        try {
            // Cp500 is an EBCDIC code page; if the runtime lacks it, this returns null.
            return input.getBytes("Cp500");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // Function Convert input Byte Array to EBCDIC String.
    public static String Bytes2EBCDICString(byte[] input) {
        String str = null;
        InputStream is = new ByteArrayInputStream(input);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int line;

            while ((line = is.read()) != -1) {
                baos.write(line);
            }
            // Decodes the copied bytes as Cp500; if that fails, the trace is printed and null is
            // returned.
            str = baos.toString("Cp500");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    // Function Convert String or ASCII String to EBCDIC Hex String.
    public static String EBCDICString2HexString(String input) {
        byte[] bytes = EBCDICString2Bytes(input);
        // The assert runs only when assertions are enabled at JVM start.
        assert bytes != null;
        return Utility.Bytes2HexString(bytes);
    }

    // Function Convert input Hex String to EBCDIC String.
    public static String HexString2EBCDICString(String input) {
        byte[] bytes = HexString2Bytes(input);
        return Bytes2EBCDICString(bytes);
    }

    // Function for Zero Paddings.
    public static String zeroPadding(String value, int length) {
        return paddingWith(value, "0", length, false);
    }

    // Function for Zero Paddings by Location.
    public static String zeroPadding(String value, int length, boolean end) {
        return paddingWith(value, "0", length, end);
    }

    // Function for Paddings by String.
    public static String paddingWith(String value, String fill, int length, boolean end) {
        // Pads only when the value is shorter and never truncates. For example, ("7", "0", 2,
        // false) gives "07" and end=true gives "70". fill must be one character, because the loop
        // stops only on an exact length match.
        if (value.length() < length) {
            StringBuilder builder = new StringBuilder(value);
            while (builder.length() != length) {
                if (end) {
                    builder.append(fill);
                } else {
                    builder.insert(0, fill);
                }
            }
            value = builder.toString();
        }
        return value;
    }

    // Function for find Char in Stirng and return the Location.
    public static int[] findCharWithLoc(String data, char value) {
        // Positions are gathered in an array as long as the string, then copied into one of exact
        // size; "a,b,c" with ',' gives [1, 3].
        int[] loc = new int[data.length()];

        int numOfChar = 0;
        for (int j = 0; j < data.length(); j++) {
            char temp = data.charAt(j);
            if (temp == value) {
                loc[numOfChar] = j;
                numOfChar++;
            }
        }
        int[] temp = new int[numOfChar];
        System.arraycopy(loc, 0, temp, 0, numOfChar);
        return temp;
    }

    // Function for find Char in Stirng and remove the Char
    public static String removeCharInString(String value, char ch) {
        int[] loc = Utility.findCharWithLoc(value, ch);
        StringBuilder sb;

        if (loc.length > 0) {
            sb = new StringBuilder();
            // Copies each stretch between successive found positions and then the tail after the
            // last one, so "a-b-c" without '-' becomes "abc".
            for (int j = 0; j < loc.length; j++) {
                if (j == 0) {
                    sb.append(value.substring(0, loc[j]));
                } else {
                    sb.append(value.substring(loc[j - 1] + 1, loc[j]));
                }
            }
            sb.append(value.substring(loc[loc.length - 1] + 1));
        } else {

            sb = new StringBuilder(value);
        }

        return sb.toString();
    }

    // Function for check if this is a Legal IP Address format
    public static boolean isValidINet4Address(String ip) {
        boolean permit;
        try {
            InetAddress inetAddress = InetAddress.getByName(ip);
            permit = inetAddress.getHostAddress().equals(ip) && inetAddress instanceof Inet4Address;
        } catch (Exception ex) {
            permit = false;
        }
        return permit;
    }

    // Function for remove array element.
    public static String[] removeElement(String[] arr, int index) {
        // index must be in 0 to length-1, or arraycopy throws. For example, [a, b, c] with index 1
        // gives [a, c].
        String[] arrOut = new String[arr.length - 1];
        int remainingElements = arr.length - (index + 1);
        System.arraycopy(arr, 0, arrOut, 0, index);
        System.arraycopy(arr, index + 1, arrOut, index, remainingElements);

        return arrOut;
    }

    // Function for find Power in int.
    public static int power(int value, int pow) {
        int initvalue = 1;
        // Uses repeated multiplication, so pow 0 or below gives 1 and results past int range wrap.
        for (int i = 0; i < pow; i++) {
            initvalue *= value;
        }
        return initvalue;
    }

    // Function for find blank space.
    public static String blankSpace(int i) {
        String temp = "";
        for (int loop = 0; loop < i; loop++) {
            temp = temp.concat(" ");
        }
        return temp;
    }

    /**
     * Joins without separators; a null element adds the text "null".
     */
    public static String Array2singleString(String[] value) {
        StringBuilder line = new StringBuilder();
        for (int j = 0; j < value.length; j++) {
            line.append(value[j]);
        }
        return line.toString();
    }

    public static String spaceBtwNoChar(String value, int space) {
        String temp = "";
        // Cuts fixed-size groups separated by single spaces: "123456789" with 4 gives "1234 5678
        // 9". space must be positive, or the loop never shrinks value.
        while (value.length() > space) {
            temp = temp.concat(value.substring(0, space).concat(" "));
            value = value.substring(space);
        }
        temp = temp.concat(value);
        return temp;
    }

    public static String symbolString(String Symbol, int Len) {
        StringBuilder returnVal = new StringBuilder();
        // A Len of zero or below gives "".
        for (int j = 0; j < Len; j++) {
            returnVal.append(Symbol);
        }
        return returnVal.toString();
    }

    // Function convert String Array in to single String with "\n" .
    public static String StringArray2String(String[] value) {
        // Joins with "\n" between elements but none at the end; String2ArrayString splits the
        // result back.
        StringBuilder line = new StringBuilder();
        for (int j = 0; j < value.length; j++) {
            if (j == 0) {
                line.append(value[j]);
            } else {
                line.append("\n").append(value[j]);
            }
        }
        return line.toString();
    }

    // Function for convert int Array in to single String with "\n"
    public static String intArray2String(int[] value) {
        StringBuilder line = new StringBuilder();
        for (int j = 0; j < value.length; j++) {
            if (j == 0) {    // first String included
                line.append(value[j]);
            } else {
                line.append("\n").append(value[j]);
            }
        }
        return line.toString();
    }

    // Function for convert single String with "\n" in to String Array.
    public static String[] String2ArrayString(String value) {
        // Splits at every "\n", keeping empty pieces, so "a\n" gives ["a", ""] and text without
        // newlines gives a one-element array.
        int[] loc = Utility.findCharWithLoc(value, '\n');
        if (loc.length == 0)
            return new String[]{value};
        String[] array = new String[loc.length + 1];
        for (int j = 0; j < loc.length + 1; j++) {
            if (j == 0) {
                array[j] = value.substring(0, loc[j]);
            } else if (j == loc.length) {
                array[j] = value.substring(loc[j - 1] + 1);
            } else {
                array[j] = value.substring(loc[j - 1] + 1, loc[j]);
            }
        }
        return array;
    }

    // Function for write file.
    public static boolean write_file(String data, String filepath) {
        // The single-string form appends by default, while the array form without a flag
        // overwrites.
        return write_file(new String[]{data}, filepath, true);
    }
    public static boolean write_file(String data, String filepath, boolean append) {
        return write_file(new String[]{data}, filepath, append);
    }
    public static boolean write_file(String[] data, String filepath) {
        return write_file(data, filepath, false);
    }

    public static boolean write_file(String[] data, String filepath, boolean append) {
        boolean returnValue = true;
        File file;
        file = new File(filepath);
        // When not appending, the existing file is deleted first, and the delete result is
        // printed.
        if (!append) {
            if (file.exists()) {
                System.out.println("Delete Files : (" + file.getName() + ") " + file.delete());
            }
        }
        try {
            int count = 0;
            for (String line : data) {
                OutputStream outputStream;

                // Only the first line may truncate the file; every later line opens a new stream
                // in append mode.
                if (count == 0 && !append)
                    outputStream = new FileOutputStream(file, false);
                else
                    outputStream = new FileOutputStream(file, true);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                // Each line is written with the platform line separator, and try-with-resources
                // closes the stream after it. Lines written before an IOException therefore stay
                // in the file.
                try (BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)) {
                    bufferedWriter.write(line);
                    bufferedWriter.newLine();
                }
                count++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            returnValue = false;
        }
        return returnValue;
    }

    // Function for read file.
    public static String[] read_file(String filepath) {
        File file;
        file = new File(filepath);
        if (file.exists()) {

            // A missing file or a read error gives a one-element array holding null, unlike an
            // empty file, which gives an empty array.
            String[] ret = new String[0];
            int count = 0;
            try (InputStream inputStream = new FileInputStream(file)) {
                String[] temp = new String[50000];

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // The line buffer starts at 50000 entries and doubles when full.
                    if (count == temp.length) temp = Arrays.copyOf(temp, 2 * count);
                    temp[count] = receiveString;
                    count++;
                }
                ret = new String[count];
                System.arraycopy(temp, 0, ret, 0, count);
            } catch (Exception e) {
                return new String[]{null};
            }
            return ret;
        }
        return new String[]{null};
    }

    // Function for read Byte file.
    public static String read_fileByte(String path) {
        File file = new File(path);
        String value = "";
        // The buffer size comes from file.length(); a missing file makes FileInputStream throw, so
        // "" is returned.
        byte[] bytesArray = new byte[(int) file.length()];
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            //noinspection ResultOfMethodCallIgnored
            fis.read(bytesArray); //read file into bytes[]
            fis.close();
            value = Utility.Bytes2HexString(bytesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // Function for write Byte to file.
    public static boolean write_fileByte(String path, String value) {
        File file = new File(path);
        // The old file is removed before the hex is decoded, so invalid hex returns false after
        // the file is already gone.
        if (file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        boolean returnValue = true;
        try {
            byte[] bytes = HexString2Bytes(value);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            returnValue = false;
            e.printStackTrace();
        }
        return returnValue;
    }

    // Function for delete file.
    public static boolean delete_file(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        // Also returns true when there was nothing to delete.
        return true;
    }

    // Function for check if file exist or not.
    public static boolean exist_file(String path) {
        File file = new File(path);
        return file.exists();
    }

    // Function for make file directory.
    public static boolean mkdir_file(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        // mkdirs also creates missing parent directories.
        return file.mkdirs();
    }

    // Function for check file size in Kb.
    public static long sizeInKb_file(String path) {
        File file = new File(path);
        if (file.exists()) {
            long fileSize = file.length();
            // Integer division truncates, so 1500 bytes report 1; a missing file reports 0.
            return fileSize / 1024;
        }
        return 0;
    }

    // Function for Shift Operation in left direction.
    @SuppressWarnings("SameParameterValue")
    public static String shiftLeft(String Value, int numberOfShift) {
        return shiftLeft(Value, numberOfShift, false);
    }

    @SuppressWarnings("SameParameterValue")
    public static String shiftLeft(String Value, int numberOfShift, boolean oriLen) {
        int oLen = Value.length();
        byte[] temp = HexString2Bytes(Value);
        byte[] shiftValue;
        // Shifts by whole bytes only, appending numberOfShift / 8 zero bytes and ignoring any
        // leftover bits. For example, "1234" shifted by 8 gives "123400".
        shiftValue = new byte[temp.length + numberOfShift / 8];

        for (int j = 0; j < shiftValue.length; j++) {
            if (j < temp.length) {
                shiftValue[j] = temp[j];
            } else {
                shiftValue[j] = 0;
            }
        }
        String val = Bytes2HexString(shiftValue);
        // With oriLen set, the result keeps only the rightmost original-length characters; in the
        // example above that is "3400".
        if (oriLen)
            return val.substring(val.length() - oLen);
        else
            return val;
    }

    // Function for Shift Operation in Right direction.
    @SuppressWarnings("SameParameterValue")
    public static String shiftRight(String Value, int numberOfShift) {
        byte[] temp = HexString2Bytes(Value);
        byte[] shiftValue;
        // Drops the last numberOfShift / 8 bytes: "123456" by 8 gives "1234". A shift of exactly
        // the whole length gives "", and a larger one gives "00".
        int tempLen = temp.length - numberOfShift / 8;
        if (tempLen < 0) {
            tempLen = 1;
            shiftValue = new byte[tempLen];
            shiftValue[0] = 0;
        } else {
            shiftValue = new byte[tempLen];
            System.arraycopy(temp, 0, shiftValue, 0, shiftValue.length);
        }

        return Bytes2HexString(shiftValue);
    }

    public static String xorOperation(String data1, String data2) {
        int Len_1 = data1.length();
        int Len_2 = data2.length();
        if (Len_1 > Len_2) {
            // The shorter operand is zero-padded on the left before the byte-wise XOR; "0F" with
            // "F0F0" becomes "000F" XOR "F0F0", which gives "F0FF".
            data2 = zeroPadding(data2, data1.length());
        } else if (Len_2 > Len_1) {
            data1 = zeroPadding(data1, data2.length());
        }
        byte[] comp_1 = HexString2Bytes(data1);
        byte[] comp_2 = HexString2Bytes(data2);

        for (int j = 0; j < comp_1.length; j++) {
            comp_1[j] = (byte) (comp_1[j] ^ comp_2[j]);
        }

        return Bytes2HexString(comp_1);
    }

    public static String andOperation(String value1, String value2) {
        int Len_1 = value1.length();
        int Len_2 = value2.length();
        // Uses the same left padding as xorOperation. getField uses this with "7F" to keep the low
        // seven bits: "C8" gives "48".
        if (Len_1 > Len_2) {
            value2 = zeroPadding(value2, value1.length());
        } else if (Len_2 > Len_1) {
            value1 = zeroPadding(value1, value2.length());
        }
        byte[] hex1 = HexString2Bytes(value1);
        byte[] hex2 = HexString2Bytes(value2);
        byte[] hex3 = new byte[hex2.length];
        for (int j = 0; j < hex1.length; j++) {
            hex3[j] = (byte) (hex2[j] & hex1[j]);
        }
        return Bytes2HexString(hex3);
    }

    public static String orOperation(String value1, String value2) {
        int Len_1 = value1.length();
        int Len_2 = value2.length();
        // Uses the same left padding; getField relies on "01" OR "80" giving "81".
        if (Len_1 > Len_2) {
            value2 = zeroPadding(value2, value1.length());
        } else if (Len_2 > Len_1) {
            value1 = zeroPadding(value1, value2.length());
        }
        byte[] hex1 = HexString2Bytes(value1);
        byte[] hex2 = HexString2Bytes(value2);
        byte[] hex3 = new byte[hex2.length];
        for (int j = 0; j < hex1.length; j++) {
            hex3[j] = (byte) (hex2[j] | hex1[j]);
        }
        return Bytes2HexString(hex3);
    }

    public static String hideCardDetails(String cardNumber) {
        return hideCardDetails(cardNumber, true);
    }

    public static String hideCardDetails(String cardNumber, boolean maskPAD) {
        // Strings of 11 characters or fewer come back unchanged. With maskPAD, the first six and
        // last four characters stay visible, so "1234567890123456" becomes "123456******3456";
        // otherwise only the last four are kept.
        if (cardNumber.length() > 11) {
            if (maskPAD) {
                cardNumber = cardNumber.substring(0, 6) + symbolString("*", cardNumber.length() - 10) + cardNumber.substring(cardNumber.length() - 4);

            } else {
                cardNumber = symbolString("*", cardNumber.length() - 4) + cardNumber.substring(cardNumber.length() - 4);
            }
        }
        return cardNumber;
    }

    public static String encodeBase64(String hexString) {
        // The hex is decoded to bytes before Base64 encoding, so the input must be hex.
        return new String(Base64.encode(HexString2Bytes(hexString)));
    }

    public static String decodeBase64(String base64) {
        // Returns the decoded bytes as uppercase hex, the inverse of encodeBase64.
        return Bytes2HexString(Base64.decode(base64.toCharArray()));

    }
}
