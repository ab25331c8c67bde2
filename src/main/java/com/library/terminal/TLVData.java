/*
 * Splits a string of hex-encoded tag-length-value elements into a map from tag to value when the
 * object is built, and then answers lookups from that map. Tags are 2, 4 or 6 hex characters,
 * chosen by their leading characters, and the length is one byte counting value bytes. getTagMsg
 * rebuilds one element from the map.
 */
package com.library.terminal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TLVData {
    private String fullMessage;
    /**
     * Keys are tag hex strings and values are value hex without tag or length. A repeated tag
     * keeps its last value.
     */
    private Map<String, String> tlv;

    public TLVData(String tlvMsg) {
        fullMessage = tlvMsg;
        tlv = new HashMap<>();
        decomposed();
    }

    private void decomposed() {
        int tagLen, tlvLen, msgLen;
        String tag, tmp, value;

        tmp = fullMessage;

        // An empty input yields no tags. An element longer than what remains, or a tag without its
        // length byte, stops parsing, and tags read before it are kept.
        while (tmp.length() != 0) {
            tagLen = 2;
            tlvLen = 0;
            if (tmp.length() < tagLen + 2) break;

            tag = tmp.substring(0, tagLen);
            // A first byte from this list means a two-byte tag, so "9F02..." reads tag "9F02".
            if (tag.equals("5F") || tag.equals("60") ||
                    tag.equals("62") || tag.equals("6A") ||
                    tag.equals("6B") || tag.equals("6F") ||
                    tag.equals("7A") || tag.equals("7B") ||
                    tag.equals("7D") || tag.equals("7F") ||
                    tag.equals("9F") || tag.equals("BF") ||
                    tag.equals("DF") || tag.equals("FF")) {
                tagLen = 4;
                if (tmp.length() < tagLen + 2) break;
                tag = tmp.substring(0, tagLen);
            }
            // These four-character prefixes extend the tag to three bytes.
            if (tag.equals("FF81") || tag.equals("DF81") ||
                    tag.equals("7F4E") || tag.equals("7F49") ||
                    tag.equals("7A9F")) {
                tagLen = 6;
                if (tmp.length() < tagLen + 2) break;
                tag = tmp.substring(0, tagLen);
            }

            System.out.println(tag);

            // Example: "9F0206000000001000" has length "06", so 12 hex characters, and tlvLen is
            // 12 + 4 + 2 = 18. A non-hex length pair makes parseInt throw out of the constructor.
            msgLen = Integer.parseInt(tmp.substring(tagLen, tagLen + 2), 16) * 2;
            tlvLen = msgLen + tagLen + 2;
            if (tlvLen > tmp.length()) {
                System.out.println(tlvLen + "   " + tmp.length());
                break;
            }
            value = tmp.substring(tagLen + 2, tlvLen);

            tlv.put(tag, value);
            tmp = tmp.substring(tlvLen);
        }
    }

    /**
     * A missing tag yields "" rather than null.
     */
    public String getValueByTag(String tag) {
        String value = tlv.get(tag);
        if (value == null) {
            return "";
        }
        return value;
    }

    public String ICMessage() {
        return fullMessage;
    }

    public String getTagMsg(String tag) {
        String value = tlv.get(tag);

        if (value == null) {
            return "";
        }

        // Example: tag "9F02" with value "000000001000" gives "9F02" + "06" + value.
        value = tag + String.format("%02X", (value.length() / 2)) + value;

        return value;
    }

    public void print(PrintLog printLog) {
        Iterator<Map.Entry<String, String>> it = tlv.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            printLog.log_lib("TLVData", e.getKey() + "::" + e.getValue());
        }
    }

    /**
     * The order follows HashMap iteration, so it is unspecified.
     */
    public String[] getTags() {
        int len;
        String[] tags;
        Object[] keyArray;
        Set<String> keys = tlv.keySet();

        len = keys.size();
        tags = new String[len];
        keyArray = keys.toArray();
        System.arraycopy(keyArray, 0, tags, 0, len);

        return tags;
    }

}
