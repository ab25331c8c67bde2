/*
 * Tests AmpersandSwitch against a local HTTP server that echoes what it receives. Each send builds
 * a 0200 message and passes it through an AmpersandSwitchMap of payload, URL, timeout and host
 * key. The tests then inspect two things: the JSON body and headers the server captured, and the
 * app code and messages the switch reports. The last path segment of the URL chooses the RESP_CODE
 * the server returns, which is how each test drives approval, decline and connection failure.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

public class AmpersandSwitchTest {
    private static HttpServer server;
    private static String url;
    /**
     * The server thread writes these and the tests read them after send returns. They hold only
     * the latest request, so the tests depend on sends not overlapping.
     */
    private static Headers received;
    private static JSONObject request;

    /**
     * Answers after 200 ms with the RESP_CODE named by the path and the request's PAYLOAD as RESP_DATA.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpConnectionTest.start(exchange -> {
            received = exchange.getRequestHeaders();
            request = new JSONObject(new String(exchange.getRequestBody().readAllBytes()));
            // The path minus its leading slash becomes RESP_CODE, so /0051 answers 0051. Echoing
            // PAYLOAD lets the test compare the returned ISO message with what was sent.
            HttpConnectionTest.reply(exchange, 200, 200, new JSONObject()
                    .put("RESP_CODE", exchange.getRequestURI().getPath().substring(1))
                    .put("RESP_DATA", request.getString("PAYLOAD")).toString());
        });
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Each call builds an identical message, so a fresh copy can stand in for the expected
     * response.
     */
    private static String payload() {
        GenerateIsoMessage gm = new GenerateIsoMessage(IsoMessageTest.LOG);
        gm.setTPDU("123");
        gm.setMessageType("0200");
        gm.addField(3, "000000");
        gm.addField(4, "000000001000");
        gm.addField(11, "000123");
        gm.addField(24, "0123");
        gm.addField(41, "TID00001");
        gm.addField(42, "MID000000000001");
        gm.addField(62, "000042");
        return gm.getIsoMessage();
    }

    /**
     * Each call uses a new map and switch, so no state carries over between sends.
     */
    private static AmpersandSwitch send(String target) {
        AmpersandSwitchMap map = new AmpersandSwitchMap();
        map.setValue(AmpersandSwitchMap.Keys.payload, payload());
        map.setValue(AmpersandSwitchMap.Keys.url, target);
        map.setValue(AmpersandSwitchMap.Keys.timeout, "3000");
        map.setValue(AmpersandSwitchMap.Keys.hostKey, "HOSTKEY");
        AmpersandSwitch sw = new AmpersandSwitch(map, IsoMessageTest.LOG);
        sw.send();
        return sw;
    }

    @Test(timeout = 20000)
    public void approvedTransactionCarriesPayloadAndChecksum() throws Exception {
        AmpersandSwitch sw = send(url + "/0000");
        assertEquals("00", sw.getAppCode());
        // The server echoes PAYLOAD as RESP_DATA, so the response ISO message must equal the sent
        // payload.
        assertEquals(payload(), sw.getResponseISOMessage());
        assertEquals("0000", new JSONObject(sw.getResponseMessage()).getString("RESP_CODE"));

        assertEquals("MID000000000001", request.getString("MID"));
        assertEquals("TID00001", request.getString("TID"));
        assertEquals("0200", request.getString("MTI"));
        assertEquals("123", request.getString("NII"));
        assertEquals("000123", request.getString("STAN"));
        assertEquals("000042", request.getString("INV_NO"));
        assertEquals("000000001000", request.getString("TXN_AMOUNT"));
        // The JSON the switch reports as sent must match what the server parsed.
        assertEquals(request.toString(), new JSONObject(sw.getRequestMessage()).toString());
        assertEquals("txnRequest", received.getFirst("APIFX"));
        // The CHECKSUM header is expected to be the hex SHA-256 of the ASCII bytes of TXN_DT,
        // INV_NO, TXN_AMOUNT, MID, TID and the host key, joined in that order.
        String checked = request.getString("TXN_DT") + "000042" + "000000001000" + "MID000000000001" + "TID00001" + "HOSTKEY";
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(checked.getBytes("US-ASCII"));
        assertEquals(Utility.Bytes2HexString(digest), received.getFirst("CHECKSUM"));
    }

    @Test(timeout = 20000)
    public void declinesAndFailuresMapToTheirCodes() throws Exception {
        // RESP_CODE 1061 maps to app code 100 and 0051 maps to D1. A port with no listener also
        // gives D1, with a null response message.
        assertEquals("100", send(url + "/1061").getAppCode());
        assertEquals("D1", send(url + "/0051").getAppCode());
        AmpersandSwitch down = send("http://127.0.0.1:" + HttpConnectionTest.closedPort() + "/0000");
        assertEquals("D1", down.getAppCode());
        assertNull(down.getResponseMessage());
    }
}
