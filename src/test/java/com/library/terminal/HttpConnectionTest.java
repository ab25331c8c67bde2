/*
 * Exercises HttpConnection and OKHTTPConnection against one local HttpServer. The server's handler
 * echoes the method, the reversed body and the X-Tid header, and special paths give 404, a
 * bodiless 500 and a late reply. The class also holds the start, reply, headers and closedPort
 * helpers that AmpersandSwitchTest and FTPConnectionTest reuse. Each request method stores its
 * outcome in the connection, and getResponseCode, getResponseBody and getMsgStatus then read that
 * outcome. Status strings distinguish a received reply, a timeout, invalid input and a connection
 * failure.
 */
package com.library.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpConnectionTest {
    private static HttpServer server;
    private static String url;

    /**
     * Answers "METHOD:reversed body:X-Tid header"; the path /missing answers 404, /slow answers late,
     * /empty answers 500 with no body.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = start(exchange -> {
            // Reversing the body shows the server received exactly what was sent: abc arrives as
            // cba.
            String body = new StringBuilder(new String(exchange.getRequestBody().readAllBytes())).reverse().toString();
            String path = exchange.getRequestURI().getPath();
            reply(exchange, path.equals("/missing") ? 404 : path.equals("/empty") ? 500 : 200, path.equals("/slow") ? 1500 : 0,
                    path.equals("/empty") ? "" : exchange.getRequestMethod() + ":" + body + ":" + exchange.getRequestHeaders().getFirst("X-Tid"));
        });
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static HttpServer start(HttpHandler handler) throws IOException {
        // Port 0 makes the OS choose a free port, and callers read it back from getAddress.
        HttpServer started = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        started.createContext("/", handler);
        started.start();
        return started;
    }

    /**
     * Sleeping first lets a client timeout shorter than delayMillis expire. An interrupt ends the
     * wait early but restores the thread's interrupt flag.
     */
    static void reply(HttpExchange exchange, int code, long delayMillis, String body) throws IOException {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // -1 tells HttpServer there is no response body. Otherwise the byte count is sent as a
        // fixed content length.
        exchange.sendResponseHeaders(code, body.isEmpty() ? -1 : body.getBytes().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body.getBytes());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static Map<String, String> headers() {
        Map<String, String> header = new HashMap<>();
        header.put("X-Tid", "TID00001");
        return header;
    }

    /**
     * Binds a free port and closes the socket on return, so the port has no listener unless
     * something else takes it in the meantime.
     */
    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void getGetWithBodyAndPostReturnTheServersAnswer() {
        HttpConnection connection = new HttpConnection(url + "/txn", headers(), "abc", 2000, 2000);
        // GETRequest sends no body, so the server's answer is empty between the colons.
        connection.GETRequest();
        assertEquals(200, connection.getResponseCode());
        assertEquals("GET::TID00001", connection.getResponseBody());
        assertEquals("Received...", connection.getMsgStatus());
        // isActive reads false once the request has completed.
        assertFalse(connection.isActive());

        connection.GETRequestWithBody();
        assertEquals(200, connection.getResponseCode());
        assertEquals("GET:cba:TID00001", connection.getResponseBody());

        // The constructor's body is reused until setSendBody replaces it.
        connection.POSTRequest();
        assertEquals("POST:cba:TID00001", connection.getResponseBody());
        connection.setSendBody("xyz");
        connection.POSTRequest();
        assertEquals("Received...", connection.getMsgStatus());
        assertEquals("POST:zyx:TID00001", connection.getResponseBody());

        connection.setSendURL(url + "/missing");
        connection.POSTRequest();
        assertEquals(404, connection.getResponseCode());
        // A 404 still delivers the server's body.
        assertEquals("POST:zyx:TID00001", connection.getResponseBody());

        connection.setSendURL(url + "/empty");
        connection.POSTRequest();
        assertEquals(500, connection.getResponseCode());
        // A 500 with no body gives an empty string, and the status is still Received...
        assertEquals("", connection.getResponseBody());
        assertEquals("Received...", connection.getMsgStatus());

        // The last argument, 300, is shorter than the 1500 ms delay on /slow, so the call reports
        // Timeout.
        connection = new HttpConnection(url + "/slow", headers(), "abc", 2000, 300);
        connection.GETRequestWithBody();
        assertEquals("Timeout", connection.getMsgStatus());
    }

    @Test
    public void badInputAndClosedPortAreReported() throws Exception {
        // An empty URL is reported as Invalid Input by each of the three request methods.
        HttpConnection connection = new HttpConnection("", headers(), "abc", 2000);
        connection.GETRequest();
        assertEquals("Invalid Input", connection.getMsgStatus());
        connection.GETRequestWithBody();
        assertEquals("Invalid Input", connection.getMsgStatus());
        connection.POSTRequest();
        assertEquals("Invalid Input", connection.getMsgStatus());

        connection = new HttpConnection(1000);
        connection.setSendURL(url);
        // An empty header map is also reported as Invalid Input, even with a valid URL.
        connection.setHeader(new HashMap<>());
        connection.GETRequest();
        assertEquals("Invalid Input", connection.getMsgStatus());

        connection.setHeader(headers());
        connection.setSendURL("http://127.0.0.1:" + closedPort() + "/txn");
        connection.GETRequest();
        // With no listener on the port, both GET and POST report Connection Fail.
        assertEquals("Connection Fail", connection.getMsgStatus());
        connection.POSTRequest();
        assertEquals("Connection Fail", connection.getMsgStatus());
    }

    @Test
    public void okHttpSendsTheCallersHeadersAndKeepsItsTimeouts() throws Exception {
        Map<String, String> header = headers();
        header.put("Content-Type", "text/plain");
        OKHTTPConnection connection = new OKHTTPConnection(url + "/txn", header, "", 2000, 2000);
        connection.GETRequest();
        assertEquals(200, connection.getResponseCode());
        assertEquals("GET::TID00001", connection.getResponseBody());
        assertEquals("Received...", connection.getMsgStatus());
        // TestGETRequest is called here only to check isActive afterwards.
        connection.TestGETRequest();
        assertFalse(connection.isActive());

        connection = new OKHTTPConnection(url + "/slow", headers(), "", 2000, 300);
        connection.GETRequest();
        // On timeout the response code stays 0.
        assertEquals(0, connection.getResponseCode());
        assertEquals("Timeout", connection.getMsgStatus());

        connection.setSendURL("");
        connection.GETRequest();
        assertEquals("Invalid Input", connection.getMsgStatus());
    }
}
