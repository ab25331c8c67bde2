/*
 * Builds and reads back PIN blocks as 16-digit hex strings in four formats chosen by Mode.
 * getPinBlock prefixes the PIN with the format digit and its length, fills it to 16 digits and,
 * for formats 0 and 3, XORs it with 12 PAN digits. getPin reverses this using the first two
 * characters of the block.
 */
package com.library.terminal;

import java.security.SecureRandom;

public class PinBlock
{
    public enum Mode {
        _0, _1, _2, _3;
    };

    public static String getPinBlock(Mode mode,String pin,String pan)
    {
        // Example: Mode._0 and PIN "1234" give "041234", the enum name without its underscore
        // followed by the length in hex. The length stays one digit only for PINs of up to 15
        // digits.
        pin = mode.toString().replace("_","")+Integer.toHexString(pin.length())+pin;
        String returnVal = "";
        // Takes the 12 PAN digits before the last one: from "1234567890123456" this keeps
        // "456789012345". A PAN shorter than 13 characters throws.
        pan = pan.substring(pan.length() - 13, pan.length() - 1);
        int n;
        // getting random int from 0-15 in hexa decimal value using random function
        switch(mode)
        {
            case _0:
                pin = Utility.paddingWith(pin,"F",16,true);
                pan = Utility.paddingWith(pan,"0",16,false);
                returnVal = Utility.xorOperation(pin,pan);
                break;
            case _1:
                while(pin.length()<16) {

                    SecureRandom rand = new SecureRandom();
                    n = rand.nextInt(16);
                    pin = pin.concat(Integer.toHexString(n));

                }
                returnVal = pin ;
                break;
            case _2:
                pin = Utility.paddingWith(pin,"F",16,true);
                returnVal = pin ;
                break;
            case _3:
                // Format 3 fills with random hex digits A-F.
                while(pin.length()<16) {

                    SecureRandom rand = new SecureRandom();
                    n = 10 + rand.nextInt(6);
                    pin = pin.concat(Integer.toHexString(n));

                }

                pan = Utility.paddingWith(pan,"0",16,false);
                returnVal = Utility.xorOperation(pin,pan);
                break;
        }

        return returnVal.toUpperCase();
    }

    public static String getPin(String pinBlock,String pan)
    {
        // The mode is read as a decimal digit and the length as a hex digit, matching how
        // getPinBlock writes them. A mode other than 0 to 3 returns an empty string.
        int mode = Integer.parseInt(String.valueOf(pinBlock.charAt(0)));
        int pinLen = Integer.parseInt(String.valueOf(pinBlock.charAt(1)),16);
        String returnVal = "";
        String panDigits = pan.substring(pan.length() - 13, pan.length() - 1);
        switch(mode)
        {
            case 0:
            case 3:
                pan = Utility.paddingWith(panDigits, "0", 16, false);
                returnVal = Utility.xorOperation(pinBlock, pan);
                returnVal = returnVal.substring(2,(pinLen+2));
                break;
            case 1:
            case 2:
                returnVal = pinBlock.substring(2, (pinLen + 2));
                break;
        }

        return returnVal.toUpperCase();
    }
}
