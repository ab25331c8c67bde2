package com.library.terminal;

import java.util.HashMap;
import java.util.Map;

public class CIMBTle {

    /**
     * Message layout:
     *
     *TPDU     MTI         TERMINAL ID     STARTING ENCRYPTION      ENCRYPTION     BITMAP           ENCRYPTED DATA           UNCHANGED DATA
     * 0011         1200                  52345678              1320            0010           2000000000000000                      3452435228352653                  12343232
     * 0011         0000                  52345678              1320            0010           2000000000000000                      3452435228352653                  12343232
     *
     *  1 if data is encrypted by customer encryption  ,  0 if data is encrypted or decrypted by server encryption.
     *  TID. This value is used to identify the Terminal ID of the POS.
     */

    String tid;
    String version;
    Map<Integer,String> mapField;
    private String TPDU="";
    private String MTI="";
    private String BitMAP="";
    private String Len="";
    private int start=0;
    private int encryptionLen=0;
    private int maxLenHex = 48 ; // Number of bytes to encrypt, starting before the card number.
    PrintLog log;

    public CIMBTle(String tid,String version,PrintLog log)
    {
        this.tid=tid;
        this.version=version;
        mapField = new HashMap<>();
        this.log=log;
    }


    // Function to get the CIMB TLE custom Encryption encryptionKey (3DES)
    public String getEncodeMessageKeyDownload(String key)
    {
        try {
            return Utility.HexString2ASCII(version) + Utility.HexString2ASCII(Cryptography.encrypt(Utility.ASCIItoHexString(tid),key, Cryptography.CryptoAlgorithm.DES3, Cryptography.CryptoMode.ECB));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    // Function to get the CIMB TLE custom Encryption Transaction Message (3DES)

    public String getEncodeTransactionMessage(String msg,String key,String cardNumber) throws Exception {
        System.out.println("getEncodeTransactionMessage: "+Utility.hideCardDetails(msg));

        DecomposeIsoMessage dm=new DecomposeIsoMessage(log,true);
        dm.setISOMsg(msg);

        // Obtain TPDU value.
        TPDU=dm.getTPDU();

        // Obtain MTI value.
        MTI=dm.getMTI();

        // Obtain BitMAP value.
        BitMAP=dm.getBITMAP();

        msg=msg.substring(34);

        int msgLen = msg.length()/2;
        int nStart = msg.indexOf(cardNumber)/2-1;

        String encryptData=msg.substring(nStart*2,nStart*2+(maxLenHex*2));// Get the HEX encrypted data and start from nStart*2 to  (nStart*2+(maxLenHex*2)) .

        // Obtain starting encryption value.
        start = nStart+8;
        encryptionLen = encryptData.length()/2;
        // Build the encrypted message.
        String nMsg = TPDU +"1"+ MTI.substring(1) + Utility.ASCIItoHexString(tid)+ Utility.zeroPadding(Integer.toHexString(start),4) + Utility.zeroPadding(Integer.toHexString(encryptionLen),4) +
                BitMAP + msg.substring(0, nStart * 2) + Cryptography.encrypt(encryptData, key, Cryptography.CryptoAlgorithm.DES3, Cryptography.CryptoMode.ECB)
                + msg.substring(nStart * 2 +encryptionLen*2);

        //Calculate Message Len
        int len = nMsg.length()/2;
        nMsg = Utility.zeroPadding(Integer.toHexString(len),4,false)+ nMsg;

        return nMsg;

    }

    // Function to Decrypted the CIMB TLE Transaction Message (3DES)
    public String getDecodeTransactionMessage(String msg,String key) throws Exception {
        Len = msg.substring(0, 4);// Define Length of Char 0,1,2,3
        TPDU = msg.substring(4, 14);// Define TPDU of Char 4,5,6,7,8,9,10,11,12,13
        MTI = msg.substring(14, 18);// Define MTI of Char 14,15,16,17

        if (MTI.charAt(0)=='1')  {// Check the MTI value in encryption (below demo case is encryption)
            int tidOffset = 8; // The TID is sent as ASCII hex, 8 more hex chars than the base offsets
            // MTI:1200   TED:52345678   START_CARD_ENCRYPTION:1320   CARD_ENCRYPTION_LEN:0010  BITMAP:2000000000000000

            tid = msg.substring(18, 26 + tidOffset);// Obtain tid value from the demo above
            String sStart = msg.substring(26 + tidOffset, 30 + tidOffset);// Obtain encrypted start field
            String sEncryptionLen = msg.substring(30 + tidOffset, 34 + tidOffset);// Obtain encrypted length field
            BitMAP = msg.substring(34 + tidOffset, 50 + tidOffset);// Obtain encrypted BITMAP field
            msg = msg.substring(50 + tidOffset);

            start = Integer.parseInt(sStart, 16);// Convert hex to decimal
            encryptionLen = Integer.parseInt(sEncryptionLen, 16);// Convert hex to decimal

            int nStart=start-8;// Undo the offset added when encoding

            String encryptData = msg.substring(nStart * 2, (nStart + encryptionLen) * 2);// Get the encrypted data and then start to decrypt it
            String nMsg = TPDU + "0" + MTI.substring(1) + BitMAP + msg.substring(0, nStart * 2) + Cryptography.decrypt(encryptData, key, Cryptography.CryptoAlgorithm.DES3, Cryptography.CryptoMode.ECB) + msg.substring(nStart * 2 + encryptionLen * 2);
            //Message length Calculation
            int len = nMsg.length() / 2;
            nMsg = Utility.zeroPadding(Integer.toHexString(len), 4, false) + nMsg;

            DecomposeIsoMessage dm = new DecomposeIsoMessage(log, true);

            dm.setISOMsg(nMsg);

            return nMsg;

        }
        return msg;
    }

}
