/*
 * Holds a message as header, type, bitmap and numbered fields, all byte arrays, and concatenates
 * them into one byte array in that order.
 */
package com.library.terminal;

import java.util.Map;
import java.util.TreeMap;

public class IsoMessage {

    byte[] header;

    byte[] type;

    byte[] bitMap;

    TreeMap<Integer,byte[]> field;

    IsoMessage(byte[] _header,byte[] _type,byte[] _bitMap,Map<Integer,byte[]> _field)
    {
        this.bitMap = _bitMap;
        this.header =_header;
        // The TreeMap copy sorts fields by number, so they are appended in ascending order; the
        // arrays themselves are shared.
        this.field = new TreeMap<>(_field);
        this.type = _type;
    }


    public byte[] getAllMessageByteData()
    {
        StringBuilder builder = new StringBuilder("");
        builder.append(Utility.Bytes2HexString(header));
        builder.append(Utility.Bytes2HexString(type));
        builder.append(Utility.Bytes2HexString(bitMap));
        for(Map.Entry<Integer,byte[]> tmp:field.entrySet())
        {
            builder.append(Utility.Bytes2HexString(tmp.getValue()));
        }
        return Utility.HexString2Bytes(builder.toString());
    }
}
