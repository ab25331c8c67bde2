/*
 * Builds a hex string: "AGNS" converted from ASCII to hex, then "0001", then one value per tag in
 * the fixed order of tags, read from the parsed TLV data. A missing tag with a fixed byte length
 * becomes len*2 zeros, so 9F37 (len 4) gives eight zeros.
 */
package com.library.terminal;

public class AMEXField55 {

    private static String[] tags = {"9F26","9F10","9F37","9F36","95","9A","9C","9F02","5F2A","9F1A","82","9F03","5F34","9F27","9F06","9F09","9F34","9F0E","9F0F","9F0D"};
    private static int[] len = {8,0,4,2,5,3,1,6,2,2,2,6,1,1,0,2,3,5,5,5};
    public static String getField55(String data){
        StringBuilder output = new StringBuilder();
        output.append(Utility.ASCIItoHexString("AGNS"));
        output.append("0001");
        TLVData tlvData = new TLVData(data);
        for(int j = 0;j < tags.length;j++){
            String tmp = tlvData.getValueByTag(tags[j]);
            System.out.println(tags[j] + "("+len[j]+")" + "-->" + tmp);
            if(tmp.isEmpty()) tmp = Utility.zeroPadding("", len[j] * 2);

            // Length 0 marks a variable tag: the text getTagMsg returns, with the leading tag
            // characters cut off. An absent tag becomes tag+"00", so 9F10 yields "00".
            if(len[j] == 0){
                tmp = tlvData.getTagMsg(tags[j]);
                if(tmp.isEmpty()) tmp = tags[j] + "00";
                tmp = tmp.substring(tags[j].length());
            }

            output.append(tmp);
        }
        return output.toString();
    }

}
