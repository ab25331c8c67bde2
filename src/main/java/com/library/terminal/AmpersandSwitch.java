/*
 * Turns one terminal transaction into a JSON request, posts it over HTTP, and maps the host reply
 * to an approval code. The constructor stamps txnDT and parses the ISO payload. getJsonMessage
 * fills any empty map keys from that payload and builds requestMessage. send reuses that request,
 * or builds it if getJsonMessage was not called first. It adds a SHA-256 checksum header and
 * blocks until the POST thread ends. It then sets appCode and responseMessage, which the getters
 * expose afterwards.
 */
package com.library.terminal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmpersandSwitch {

    private static String TAG = AmpersandSwitch.class.getSimpleName();

    private AmpersandSwitchMap input;
    private DecomposeIsoMessage decodedPayload;

    /**
     * requestMessage stays null until getJsonMessage runs. responseMessage stays null until a
     * response body parses as JSON.
     */
    private JSONObject requestMessage = null,responseMessage = null;

    private PrintLog log;

    /**
     * Set true when send starts. Every outcome of the response handling sets it back to false.
     */
    private boolean isActive = false;

    /**
     * "00" means RESP_CODE 0000. "100" comes from RESP_CODE 1061, from an HTTP code of 0, or from
     * a body that fails to parse. "D1" is the default, and also covers other codes and a
     * "Connection Fail" status.
     */
    private String appCode = "D1";

    public AmpersandSwitch(AmpersandSwitchMap input,PrintLog log) {

        this.log = log;
        this.input = input;

        // The timestamp is never empty, so setValue always stores it. The same string also goes
        // into the checksum in send.
        String txnDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        input.setValue(AmpersandSwitchMap.Keys.txnDT, txnDT);

        decodedPayload = new DecomposeIsoMessage(log);
        decodedPayload.setISOMsg(input.getValue(AmpersandSwitchMap.Keys.payload));
    }

    /**
     * Same as the other constructor, but the payload is decoded only when needDecodeIsoMessage is
     * true.
     */
    public AmpersandSwitch(AmpersandSwitchMap input, PrintLog log, boolean needDecodeIsoMessage)
    {

        this.log = log;
        this.input = input;

        String txnDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        input.setValue(AmpersandSwitchMap.Keys.txnDT, txnDT);

        decodedPayload = new DecomposeIsoMessage(log);

        if (needDecodeIsoMessage)
            decodedPayload.setISOMsg(input.getValue(AmpersandSwitchMap.Keys.payload));

    }

    public String getJsonMessage(){

        requestMessage = new JSONObject();

        // Amount fallback order: caller value, then ISO field 4, then field 63, then twelve zeros.
        // setValue ignores empty input, so the key stays empty when field 4 is empty, and the next
        // check sees that.
        if(input.getValue(AmpersandSwitchMap.Keys.txnAmount).isEmpty()) {
            input.setValue(AmpersandSwitchMap.Keys.txnAmount, decodedPayload.getValue(4));
            if (input.getValue(AmpersandSwitchMap.Keys.txnAmount).isEmpty()){

                // substring(3, 15) needs at least 15 characters. For example, field 63
                // "ABC000000001000" gives aid "ABC" and amount "000000001000".
                if(decodedPayload.getValue(63).length() > 14) {
                    input.setValue(AmpersandSwitchMap.Keys.txnAmount, decodedPayload.getValue(63).substring(3, 15));
                    input.setValue(AmpersandSwitchMap.Keys.aid,decodedPayload.getValue(63).substring(0, 3));
                }else {
                    input.setValue(AmpersandSwitchMap.Keys.txnAmount, "000000000000");
                }
            }
        }

        // Each key is taken from its ISO field only when the caller left it empty, so values the
        // caller supplied always win.
        if(input.getValue(AmpersandSwitchMap.Keys.mid).isEmpty())
            input.setValue(AmpersandSwitchMap.Keys.mid,decodedPayload.getValue(42));

        if(input.getValue(AmpersandSwitchMap.Keys.tid).isEmpty())
            input.setValue(AmpersandSwitchMap.Keys.tid,decodedPayload.getValue(41));

        if(input.getValue(AmpersandSwitchMap.Keys.mti).isEmpty())
            input.setValue(AmpersandSwitchMap.Keys.mti,decodedPayload.getMTI());

        if(input.getValue(AmpersandSwitchMap.Keys.nii).isEmpty())
            input.setValue(AmpersandSwitchMap.Keys.nii,decodedPayload.getValue(24));

        if(input.getValue(AmpersandSwitchMap.Keys.stan).isEmpty())
            input.setValue(AmpersandSwitchMap.Keys.stan,decodedPayload.getValue(11));

        if(input.getValue(AmpersandSwitchMap.Keys.invNo).isEmpty())
            input.setValue(AmpersandSwitchMap.Keys.invNo,decodedPayload.getValue(62));

        // Field 62 may also be empty, and setValue skips empty input, so "000000" is the last
        // default.
        if(input.getValue(AmpersandSwitchMap.Keys.invNo).isEmpty())
            input.setValue(AmpersandSwitchMap.Keys.invNo,"000000");

        try {

            requestMessage.put("BANK_CODE",input.getValue(AmpersandSwitchMap.Keys.bankCode));
            requestMessage.put("TXN_TYPE",input.getValue(AmpersandSwitchMap.Keys.txnType));
            requestMessage.put("TXN_CURRENCY",input.getValue(AmpersandSwitchMap.Keys.txnCurrency));
            requestMessage.put("MID",input.getValue(AmpersandSwitchMap.Keys.mid));
            requestMessage.put("TID",input.getValue(AmpersandSwitchMap.Keys.tid));
            // Any '*' is replaced with '0' before masking, so a card number that is already masked
            // still has only digits.
            requestMessage.put("CARD_MASKED", Utility.hideCardDetails(input.getValue(AmpersandSwitchMap.Keys.card).replace("*","0")));
            // The hash uses the raw card value, '*' included. If the caller never set a card, it
            // is the map's default of sixteen zeros.
            requestMessage.put("CARD_HASHED",
                                    Cryptography.hashData(input.getValue(AmpersandSwitchMap.Keys.card),
                                                          Cryptography.hashAlgorithm.SHA_1)
                               );
            requestMessage.put("TXN_DT",input.getValue(AmpersandSwitchMap.Keys.txnDT));
            requestMessage.put("TXN_AMOUNT",input.getValue(AmpersandSwitchMap.Keys.txnAmount));
            requestMessage.put("STAN",input.getValue(AmpersandSwitchMap.Keys.stan));
            requestMessage.put("MTI",input.getValue(AmpersandSwitchMap.Keys.mti));
            requestMessage.put("NII",input.getValue(AmpersandSwitchMap.Keys.nii));
            requestMessage.put("SCHEME_ID",input.getValue(AmpersandSwitchMap.Keys.schemeId));
            requestMessage.put("AID",input.getValue(AmpersandSwitchMap.Keys.aid));
            requestMessage.put("INV_NO",input.getValue(AmpersandSwitchMap.Keys.invNo));
            requestMessage.put("BATCH_NO",input.getValue(AmpersandSwitchMap.Keys.batchNo));
            requestMessage.put("PAYLOAD",input.getValue(AmpersandSwitchMap.Keys.payload));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestMessage.toString();
    }


    public void send(){

        isActive = true;

        if(requestMessage == null)
            getJsonMessage();

        // The checksum input is txnDT, invNo, txnAmount, mid, tid and hostKey, concatenated in
        // that order. It is hex-encoded before SHA-256 and sent uppercase in the CHECKSUM header,
        // so changing the order or the fields changes the checksum.
        String strChecksumIn = input.getValue(AmpersandSwitchMap.Keys.txnDT) +
                               input.getValue(AmpersandSwitchMap.Keys.invNo) +
                               input.getValue(AmpersandSwitchMap.Keys.txnAmount) +
                               input.getValue(AmpersandSwitchMap.Keys.mid) +
                               input.getValue(AmpersandSwitchMap.Keys.tid) +
                               input.getValue(AmpersandSwitchMap.Keys.hostKey);

        strChecksumIn = Cryptography.hashData(Utility.ASCIItoHexString(strChecksumIn),
                                              Cryptography.hashAlgorithm.SHA_256
                                             );

        log.log_lib(TAG,"send2Host: " + strChecksumIn);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("APIFX","txnRequest");
        header.put("CHECKSUM",strChecksumIn.toUpperCase());

        log.log_lib(TAG,"Request Msg: " + requestMessage);

        // The timeout is parsed with Integer.parseInt; the map default is "0", and a non-numeric
        // value throws NumberFormatException here.
        final HttpConnection connection = new HttpConnection(input.getValue(AmpersandSwitchMap.Keys.url),
                                                             header,
                                                             requestMessage.toString(),
                                                             Integer.parseInt(input.getValue(AmpersandSwitchMap.Keys.timeout))
                                                            );
        // POSTRequest runs on its own thread, and the loop below spins until connection.isActive()
        // turns false, so send blocks the caller until the request ends.
        new Thread() {
            @Override
            public void run() {
                connection.POSTRequest();

            }
        }.start();

        // Wait for the request thread to finish
        while (connection.isActive())
        {

        }

        // Neither branch returns. The body is still read and parsed below, and that can overwrite
        // appCode and responseMessage.
        if(connection.getResponseCode() == 0)
        {
            appCode = "100";

        }else if(connection.getResponseCode() != 200){

            System.out.println("HTTP Response: " + connection.getResponseCode() + " --> Message: "+connection.getResponseMessage());
            responseMessage = null;

            log.log_lib(TAG,"Response Msg: " + responseMessage);

        }


        String resp = connection.getResponseBody();

        try {

            // A body that is not JSON, or that lacks RESP_CODE, throws and is handled in the catch
            // below.
            responseMessage = new JSONObject(resp);

            log.log_lib(TAG,"Response Msg: " + responseMessage);

            if(responseMessage.getString("RESP_CODE").equals("0000")) {
                appCode = "00";
                isActive = false;
            }else {
                if(responseMessage.getString("RESP_CODE").equals("1061"))
                    appCode = "100";
                else
                    appCode = "D1";

                isActive = false;
            }

        } catch (Exception e) {

            e.printStackTrace();

            log.log_lib(TAG, "Error: " + e.getMessage());

            // A parse failure defaults to "100". It becomes "D1" only when the connection reports
            // "Connection Fail".
            appCode = "100";

            if(connection.getMsgStatus().equals("Connection Fail"))
                appCode = "D1";

            isActive = false;

        }

    }

    /**
     * Returns RESP_DATA from the parsed response. A literal "null", in any letter case, is turned
     * into Java null. The result is also null when there is no response or the key is missing.
     */
    public String getResponseISOMessage() {
        if(responseMessage != null) {
            try {
                String value = responseMessage.getString("RESP_DATA");
                if(value.toLowerCase().equals("null"))
                    value = null;
                return value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getRequestISOMessage() {
        if(input != null) {
             return input.getValue(AmpersandSwitchMap.Keys.payload);
        }

        return null;
    }

    /**
     * Precondition: getJsonMessage or send must have run, or requestMessage is still null.
     */
    public String getRequestMessage() {
        return requestMessage.toString();
    }

    public String getResponseMessage() {
        return (responseMessage != null) ? responseMessage.toString() : null;
    }


    public boolean isActive() {
        return isActive;
    }

    public String getAppCode() {
        return appCode;
    }
}
