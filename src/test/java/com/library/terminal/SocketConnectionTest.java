/*
 * Runs SocketConnection against loopback servers built here. serve starts an accept loop on a
 * background thread and hands each client to answer on its own thread. answer echoes every chunk
 * reversed after 100 ms, and for TLS clients first records the client's certificate name in
 * clientSeen. The tests cover failover from a dead first address to a second one, a held session
 * with connect, transmit, disconnect and cancelSocket, and TLS with and without a client
 * certificate. stopHost closes the server after each test, which ends the accept loop through its
 * exception.
 */
package com.library.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;

public class SocketConnectionTest {
    /**
     * Directory of the PKCS12, PEM and DER files the TLS test loads.
     */
    private static final String TLS = "src/test/resources/tls/";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private ServerSocket host;
    /**
     * volatile because an answer thread writes it and the test thread reads it.
     */
    private volatile String clientSeen;
    /**
     * Lets a test wait until a send running on another thread has reached the server.
     */
    private final AtomicInteger accepted = new AtomicInteger();

    @After
    public void stopHost() throws Exception {
        // Closing the host makes the blocked accept throw, which stops the accept thread.
        host.close();
    }

    /**
     * Serves every connection on the host socket: each chunk read is answered, 100 ms later,
     * with the same bytes reversed.
     */
    private int serve(ServerSocket socket) {
        host = socket;
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = host.accept();
                    accepted.incrementAndGet();
                    // A separate thread per client keeps a slow reply from holding up the next
                    // accept.
                    new Thread(() -> answer(client)).start();
                }
            } catch (Exception closed) {
                // the test stopped the host
            }
        }).start();
        // The socket was bound to port 0, so this returns the port the system picked, which the
        // test passes to SocketConnection.
        return host.getLocalPort();
    }

    private void answer(Socket client) {
        try (Socket s = client) {
            // The handshake must finish before the session's peer principal can be read.
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).startHandshake();
                try {
                    clientSeen = ((SSLSocket) s).getSession().getPeerPrincipal().getName();
                } catch (Exception none) {
                    // getPeerPrincipal throws when the client sent no certificate; the server only
                    // wants client auth, so such a handshake still succeeds and "none" is
                    // recorded.
                    clientSeen = "none";
                }
            }
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 once the client closes, which ends the loop and closes the socket.
            for (int len; (len = in.read(buffer)) > 0; ) {
                byte[] reply = new byte[len];
                for (int j = 0; j < len; j++) {
                    // Reverses the chunk, so "0200ABC" comes back as "CBA0020".
                    reply[j] = buffer[len - 1 - j];
                }
                Thread.sleep(100);
                s.getOutputStream().write(reply);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    @Test(timeout = 20000)
    public void sendMessageFailsOverAndRecovers() throws Exception {
        int closed = HttpConnectionTest.closedPort();
        int port = serve(new ServerSocket(0, 50, LOOPBACK));
        // The first address is a port from HttpConnectionTest.closedPort and the second the echo
        // server, so the reversed reply shows the message went out through the second.
        SocketConnection connection = new SocketConnection("127.0.0.1", closed, "127.0.0.1", port, 2000, 2000);
        connection.sendMessage("0200ABC".getBytes());
        assertArrayEquals("CBA0020".getBytes(), connection.getMessageReceived());
        assertEquals("Received...", connection.getMsgStatus());
        // sendMessage does one exchange and leaves the connection inactive once it returns.
        assertFalse(connection.isActive());

        // Both addresses now point at the closed port, so there is no reply and the status is
        // "Connection Fail...".
        connection.setPort_2(closed);
        connection.sendMessage("0200".getBytes());
        assertEquals("Connection Fail...", connection.getMsgStatus());
        assertNull(connection.getMessageReceived());

        connection.setPort_1(port);
        int before = accepted.get();
        new Thread(() -> connection.sendMessage("0400XYZ".getBytes())).start();
        // Waiting for a new accept first makes sure the send has started; polling isActive alone
        // could see false before the other thread began.
        while (accepted.get() == before) {
            Thread.yield();
        }
        while (connection.isActive()) {
            Thread.yield();
        }
        assertArrayEquals("ZYX0040".getBytes(), connection.getMessageReceived());
        assertTrue(connection.isConnection());
    }

    @Test
    public void sessionTransmitsUntilDisconnectedAndAgainAfterReconnect() throws Exception {
        int port = serve(new ServerSocket(0, 50, LOOPBACK));
        SocketConnection connection = new SocketConnection("127.0.0.1", HttpConnectionTest.closedPort(), "127.0.0.1", port,
                2000, 500);
        // The read timeout set after construction is the one getReadTimeout reports.
        connection.setReadTimeout(2000);
        assertEquals(2000, connection.getReadTimeout());
        assertTrue(connection.connect());
        assertArrayEquals("21".getBytes(), connection.transmit("12".getBytes()));
        assertArrayEquals("43".getBytes(), connection.transmit("34".getBytes()));
        connection.disconnect();
        assertFalse(connection.isActive());
        // The same object can connect again after disconnect.
        assertTrue(connection.connect());
        assertArrayEquals("65".getBytes(), connection.transmit("56".getBytes()));
        // After cancelSocket, transmit returns null and reports "Timeout...".
        connection.cancelSocket();
        assertNull(connection.transmit("78".getBytes()));
        assertEquals("Timeout...", connection.getMsgStatus());
    }

    @Test
    public void tlsExchangeTrustsTheAuthorityAndPresentsTheClientCertificate() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(TLS + "server.p12"), "pass".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "pass".toCharArray());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        // The server trusts only client.pem, so only that certificate is accepted as a client
        // identity.
        trusted.setCertificateEntry("client", CertificateFactory.getInstance("X509")
                .generateCertificate(new FileInputStream(TLS + "client.pem")));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, LOOPBACK);
        // Client certificates are requested but not required, so a client without one still
        // completes the handshake.
        server.setWantClientAuth(true);
        int port = serve(server);
        SocketConnection connection = new SocketConnection("127.0.0.1", port, 2000, 2000);

        // No key and no client certificate, trusting only server.pem, so the exchange works and
        // the server sees no client name.
        connection.sendSSLMessage("0800".getBytes(), null, null, new FileInputStream(TLS + "server.pem"));
        assertArrayEquals("0080".getBytes(), connection.getMessageReceived());
        assertEquals("none", clientSeen);

        // The client's private key is passed as raw DER bytes, with client.pem as its certificate;
        // the server then sees that certificate's subject.
        ByteArrayInputStream key = new ByteArrayInputStream(Files.readAllBytes(Paths.get(TLS + "client-key.der")));
        connection.sendSSLMessage("0200".getBytes(), key, new FileInputStream(TLS + "client.pem"),
                new FileInputStream(TLS + "server.pem"));
        assertArrayEquals("0020".getBytes(), connection.getMessageReceived());
        assertEquals("CN=Terminal TID00001", clientSeen);
        assertFalse(connection.isActive());

        // Trusting client.pem instead of the server's certificate makes the handshake fail,
        // reported as "Connection Fail...".
        connection.sendSSLMessage("0200".getBytes(), null, null, new FileInputStream(TLS + "client.pem"));
        assertEquals("Connection Fail...", connection.getMsgStatus());
        SocketConnection byName = new SocketConnection("localhost", port, 2000, 2000);
        byName.sendSSLMessage("0200".getBytes(), null, null, new FileInputStream(TLS + "server.pem"));
        assertEquals("Connection Fail...", byName.getMsgStatus());
        assertNull(byName.getMessageReceived());
        // A one-byte key that cannot be read is reported as an SSL error, with "SSL Error : "
        // status, not as a connection failure.
        connection.sendSSLMessage("0200".getBytes(), new ByteArrayInputStream(new byte[]{1}), null, null);
        assertTrue(connection.isSSLErrorType());
        assertTrue(connection.getMsgStatus().startsWith("SSL Error : "));
    }
}
