package com.library.terminal;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Wraps one plain TCP or TLS exchange with a primary and a secondary host. Status is kept in
 * fields that callers poll through the getters, so every step writes msgStatus before it may
 * block.
 */
public class SocketConnection {

    private Socket Sc;
    private SSLSocket SSLSc;
    /**
     * The last payload passed to sendMessage, transmit or sendSSLMessage. getMessageSend returns
     * it.
     */
    private byte[] messageSend = null;
    /**
     * Stays null until a read succeeds, so a failed exchange always leaves it null.
     */
    private byte[] messageReceived = null;
    /**
     * Starts true, and sendMessage, sendSSLMessage and transmit set it true again. Every path
     * through the send methods ends with it false, so it marks "exchange still running".
     */
    private volatile boolean isActive = true;
    /**
     * Set true once an exchange has finished trying to connect, whether or not the connection
     * succeeded. It is never reset to false.
     */
    private boolean isConnectionDone = false;
    private boolean SSLErrorType;
    /**
     * Written by connect and sendMessage but not by sendSSLMessage, which uses its own local
     * variable.
     */
    private boolean isConnection = true;
    private String IPAddress_1;    // IP Address to Send the Data
    private int Port_1;                // Port to Send the Data
    private String IPAddress_2;    // IP Address to Send the Data
    private int Port_2;                // Port to Send the Data

    private String msgStatus = "Connecting";
    private String msgLog = null;
    private int ConnectionTimeout;
    private int ReadTimeout;
    private long ElapsedTime;

    /**
     * Only transmit, cancelSocket and disconnect use these fields. sendMessage and sendSSLMessage
     * declare local streams with the same names.
     */
    DataOutputStream DOS = null;
    DataInputStream DIS = null;

    ByteArrayInputStream privateKey = null;
    FileInputStream ClientCertificate = null;
    FileInputStream ClientAuthority = null;

    /**
     * Constructor
     *
     * @param IPAddress : IP address to Send the Data.
     * @param Port      : Port to Send the Data
     * @param readTimeout (mille sec.)
     */
    public SocketConnection(String IPAddress, int Port, int readTimeout) {

        this.IPAddress_2 = IPAddress;
        this.IPAddress_1 = IPAddress;   // IP Address to Send the Data
        this.Port_2 = Port;
        this.Port_1 = Port;                // Port to Send the Data
        // This constructor fixes the connection timeout at 15 s, and both hosts are the same
        // address.
        this.ConnectionTimeout = 15000;
        this.ReadTimeout = readTimeout;
    }

    /**
     * Constructor
     *
     * @param IPAddress   : IP address to Send the Data.
     * @param Port        : Port to Send the Data
     * @param ConnTimeout ( Connection Time out in mille Sec.)
     * @param readTimeout (mille sec.)
     */
    public SocketConnection(String IPAddress, int Port, int ConnTimeout, int readTimeout) {

        this.IPAddress_2 = IPAddress;
        this.IPAddress_1 = IPAddress;   // IP Address to Send the Data
        this.Port_2 = Port;
        this.Port_1 = Port;                // Port to Send the Data
        this.ConnectionTimeout = ConnTimeout;
        this.ReadTimeout = readTimeout;
    }

    /**
     * Constructor
     *
     * @param IPAddress1 : IP address to Send the Data.
     * @param Port1      : Port to Send the Data
     * @param IPAddress2 : IP Address to Send the Data
     * @param Port2      : Port to Send the Data
     * @param readTimeout (mille sec.)
     */
    public SocketConnection(String IPAddress1, int Port1, String IPAddress2, int Port2, int readTimeout) {
        this.IPAddress_1 = IPAddress1;
        this.Port_1 = Port1;
        this.IPAddress_2 = IPAddress2;
        this.Port_2 = Port2;
        // This constructor fixes the connection timeout at 5 s.
        this.ConnectionTimeout = 5000;
        this.ReadTimeout = readTimeout;
    }

    /**
     * Constructor
     *
     * @param IPAddress1  : IP address to Send the Data.
     * @param Port1       : Port to Send the Data
     * @param IPAddress2  : IP Address to Send the Data
     * @param Port2       : Port to Send the Data
     * @param ConnTimeout : Connection Time out in mille Sec.
     * @param readTimeout : Read Time out in mille Sec.
     */
    public SocketConnection(String IPAddress1, int Port1, String IPAddress2, int Port2, int ConnTimeout, int readTimeout) {
        this.IPAddress_1 = IPAddress1;
        this.Port_1 = Port1;
        this.IPAddress_2 = IPAddress2;
        this.Port_2 = Port2;
        this.ConnectionTimeout = ConnTimeout;
        this.ReadTimeout = readTimeout;
    }

    /**
     * Method to Send Message to Host and wait for response
     *
     * @param message : Data to be send to Host
     */
    public void sendMessage(byte[] message) {
        // s and e are System.nanoTime readings, so ElapsedTime is in nanoseconds. For example, a
        // 1.5 s exchange stores 1500000000.
        long s, e;

        s = System.nanoTime();

        isActive = true;
        isConnection = true;
        messageSend = message;
        messageReceived = null;
        // The reply is taken from a single read into this 5000-byte buffer. Any bytes beyond 5000,
        // or bytes that arrive after the first chunk, are not returned.
        byte[] buffer = new byte[5000];

        // Connecting Primary Connection
        try {
            msgStatus = "Connecting with Primary Connection...";
            msgLog = "Connecting with Primary Connection...";
            InetSocketAddress sockAdr = new InetSocketAddress(IPAddress_1, Port_1);
            Sc = new Socket();
            // The read timeout is set before connecting. The connect call itself is bounded only
            // by ConnectionTimeout.
            Sc.setSoTimeout(ReadTimeout);
            Sc.connect(sockAdr, ConnectionTimeout);

        } catch (Exception e2) {
            msgStatus = "Primary Connection Fail...";
            msgLog = "Primary Connection Fail...";
            e2.printStackTrace();
            isConnection = false;
        }

        // Connecting Secondary Connection
        if (!isConnection) {
            isConnection = true;
            try {
                msgStatus = "Connecting with Secondary Connection...";
                msgLog = "Connecting with Secondary Connection...";
                InetSocketAddress sockAdr = new InetSocketAddress(IPAddress_2, Port_2);
                Sc = new Socket();
                Sc.setSoTimeout(ReadTimeout);
                Sc.connect(sockAdr, ConnectionTimeout);

            } catch (Exception e2) {
                msgStatus = "Secondary Connection Fail...";
                msgLog = "Secondary Connection Fail...";
                e2.printStackTrace();
                isConnection = false;
            }
        }

        if (isConnection) {
            isConnectionDone = true;
            try {

                msgStatus = "Connected...";
                System.out.println("Connected to ...." + Sc.getInetAddress());
                msgLog = "Connected to ...." + Sc.getInetAddress();
                DataOutputStream DOS = new DataOutputStream(Sc.getOutputStream());
                msgStatus = "Sending...";
                // The payload is written as raw bytes, with no length prefix or framing added
                // here.
                DOS.write(messageSend);

                System.out.println("Iso message is sending to host and waiting for host to replay");
                msgLog = "Iso message is sending to host and waiting for host to replay";
                msgStatus = "Receiving...";
                DataInputStream DIS = new DataInputStream(Sc.getInputStream());
                // read returns -1 if the host closes without sending anything. new byte[-1] then
                // throws, the catch below handles it, and the status reads "Timeout...".
                int len = DIS.read(buffer, 0, buffer.length);
                System.out.println("Received Msg Length: " + len);
                messageReceived = new byte[len];
                System.arraycopy(buffer, 0, messageReceived, 0, len);

                // This is a one-shot exchange: the streams and the socket are closed after each
                // reply. Use connect and transmit to keep a connection open.
                DOS.close();
                DIS.close();
                Sc.close();

                msgStatus = "Received...";
                msgLog = "Received...";
                isActive = false;
            } catch (Exception e1) {

                // Every exception after connecting, including write and array errors, is reported
                // as "Timeout...", and the socket is closed.
                msgLog = "Timeout...";
                msgStatus = "Timeout...";
                e1.printStackTrace();
                try {
                    Sc.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                isActive = false;
            }
        } else {
            msgLog = "Connection Fail...";
            msgStatus = "Connection Fail...";
            isConnectionDone = true;
            isActive = false;
        }
        e = System.nanoTime();

        ElapsedTime = e - s;
    }

    /**
     * Connect to the Host
     *
     * @return : Return the status of connection
     */
    public boolean connect() {

        isConnection = true;
        //Connecting Primary Connection
        try {
            msgStatus = "Connecting with Primary Connection...";
            msgLog = "Connecting with Primary Connection...";
            InetSocketAddress sockAdr = new InetSocketAddress(IPAddress_1, Port_1);
            Sc = new Socket();
            Sc.setSoTimeout(ReadTimeout);
            // Unlike sendMessage, this enables keep-alive because the socket stays open for
            // repeated transmit calls.
            Sc.setKeepAlive(true);
            Sc.connect(sockAdr, ConnectionTimeout);

        } catch (Exception e2) {
            msgStatus = "Primary Connection Fail...";
            msgLog = "Primary Connection Fail...";
            e2.printStackTrace();
            isConnection = false;
        }

        //Connecting Secondary Connection
        if (!isConnection) {
            isConnection = true;
            try {
                msgStatus = "Connecting with Secondary Connection...";
                msgLog = "Connecting with Secondary Connection...";
                InetSocketAddress sockAdr = new InetSocketAddress(IPAddress_2, Port_2);
                Sc = new Socket();
                Sc.setSoTimeout(ReadTimeout);
                Sc.setKeepAlive(true);
                Sc.connect(sockAdr, ConnectionTimeout);

            } catch (Exception e2) {
                msgStatus = "Secondary Connection Fail...";
                msgLog = "Secondary Connection Fail...";
                e2.printStackTrace();
                isConnection = false;
            }
        }

        return isConnection;
    }

    /**
     * Transmit data to the server
     *
     * @param message
     * @return response from the server
     */
    public byte[] transmit(byte[] message) {
        // Precondition: connect() must have succeeded. transmit opens nothing itself, and Sc must
        // already be connected.
        isActive = true;
        long s, e;

        s = System.nanoTime();
        messageSend = message;
        messageReceived = null;
        // Persistent mode reads one chunk of at most 50000 bytes per call. sendMessage uses 5000.
        byte[] buffer = new byte[50000];

        if (isConnection) {
            isConnectionDone = true;
            try {

                // The streams are created once and reused for every later transmit. cancelSocket
                // and disconnect null them so that a new connection gets fresh streams.
                if (DOS == null) {
                    DOS = new DataOutputStream(Sc.getOutputStream());
                }
                if (DIS == null) {
                    DIS = new DataInputStream(Sc.getInputStream());
                }

                msgStatus = "Connected...";
                System.out.println("Connected to ...." + Sc.getInetAddress());
                msgLog = "Connected to ...." + Sc.getInetAddress();
                msgStatus = "Sending...";
                DOS.write(messageSend);

                System.out.println("Iso message is sending to host and waiting for host to replay");
                msgLog = "Iso message is sending to host and waiting for host to replay";
                msgStatus = "Receiving...";
                int len = DIS.read(buffer, 0, buffer.length);
                System.out.println("Received Msg Length: " + len);
                messageReceived = new byte[len];
                System.arraycopy(buffer, 0, messageReceived, 0, len);

                msgStatus = "Received...";
                msgLog = "Received...";
                // The socket is left open here so the next transmit can reuse it.
                isActive = false;
            } catch (Exception e1) {

                msgLog = "Timeout...";
                msgStatus = "Timeout...";
                e1.printStackTrace();
                isActive = false;
            }
        } else {
            msgLog = "Connection Fail...";
            msgStatus = "Connection Fail...";
            isConnectionDone = true;
            isActive = false;
        }
        e = System.nanoTime();

        ElapsedTime = e - s;

        return messageReceived;
    }

    /**
     * Method to Send Message to Host in SSL mode and wait for response
     *
     * @param message       : Data to be send to Host
     * @param privatekey    : private key file
     * @param clientcert    : client certificate file
     * @param clientauthority : client authority file
     */
    public void sendSSLMessage(byte[] message, ByteArrayInputStream privatekey, FileInputStream clientcert, FileInputStream clientauthority) {

        long s, e;

        s = System.nanoTime();

        isActive = true;
        // The key and certificate streams are stored in fields because getSSLSocketFactory reads
        // them from there. Each stream is consumed by this call.
        privateKey = privatekey;
        ClientCertificate = clientcert;
        ClientAuthority = clientauthority;
        messageSend = message;
        messageReceived = null;

        // This local hides the field, so isConnection() does not reflect the outcome of an SSL
        // attempt.
        boolean isConnection = true;
        byte[] buffer = new byte[5000];
        SSLSocketFactory factory;

        // Create the SSLSocket Factory
        try {
            factory = getSSLSocketFactory();
        } catch (Exception e1) {
            e1.printStackTrace();
            msgLog = msgStatus = e1.getMessage();
            // Marks a failure while building keys or certificates rather than a network failure.
            // The method returns before any connection attempt.
            SSLErrorType = true;
            isActive = false;
            return;
        }

        //Connecting Primary Connection
        try {
            msgStatus = "Connecting with Primary Connection...";
            msgLog = "Connecting with Primary Connection...";

            // createSocket(host, port) connects immediately, without ConnectionTimeout, so the
            // connect is not bounded by that setting.
            SSLSc = (SSLSocket) factory.createSocket(IPAddress_1, Port_1);

            System.out.println(Arrays.toString(SSLSc.getEnabledProtocols()));
            System.out.println(Arrays.toString(SSLSc.getSupportedCipherSuites()));

            // Passes the socket's own enabled protocols and cipher suites back, which leaves both
            // lists at the platform defaults.
            SSLSc.setEnabledProtocols(SSLSc.getEnabledProtocols());
            SSLSc.setEnabledCipherSuites(SSLSc.getEnabledCipherSuites());
            // The host's certificate must name the address that was dialled.
            SSLParameters parameters = SSLSc.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            SSLSc.setSSLParameters(parameters);

            SSLSc.startHandshake();
            // The read timeout is applied only after the handshake, so the handshake is not
            // bounded by ReadTimeout.
            SSLSc.setSoTimeout(ReadTimeout);

        } catch (Exception e2) {
            msgStatus = "Primary Connection Fail...";
            msgLog = "Primary Connection Fail...";
            e2.printStackTrace();
            isConnection = false;
        }

        //Connecting Secondary Connection
        if (!isConnection) {
            isConnection = true;
            try {
                msgStatus = "Connecting with Secondary Connection...";
                msgLog = "Connecting with Secondary Connection...";

                SSLSc = (SSLSocket) factory.createSocket(IPAddress_2, Port_2);
                SSLSc.setEnabledProtocols(SSLSc.getEnabledProtocols());
                SSLSc.setEnabledCipherSuites(SSLSc.getEnabledCipherSuites());
                SSLParameters parameters = SSLSc.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                SSLSc.setSSLParameters(parameters);
                SSLSc.startHandshake();
                SSLSc.setSoTimeout(ReadTimeout);

            } catch (Exception e2) {
                msgStatus = "Secondary Connection Fail...";
                msgLog = "Secondary Connection Fail...";
                e2.printStackTrace();
                isConnection = false;
            }
        }

        if (isConnection) {
            isConnectionDone = true;
            try {

                msgStatus = "Connected...";
                System.out.println("Connected to ...." + SSLSc.getInetAddress());
                msgLog = "Connected to ...." + SSLSc.getInetAddress();
                DataOutputStream DOS = new DataOutputStream(SSLSc.getOutputStream());
                msgStatus = "Sending...";

                DOS.write(messageSend);

                System.out.println("Iso message is sending to host and waiting for host to replay");
                msgLog = "Iso message is sending to host and waiting for host to replay";
                msgStatus = "Receiving...";
                DataInputStream DIS = new DataInputStream(SSLSc.getInputStream());
                int len = DIS.read(buffer, 0, buffer.length);
                System.out.println("Received Msg Length: " + len);
                messageReceived = new byte[len];
                System.arraycopy(buffer, 0, messageReceived, 0, len);

                DOS.close();
                DIS.close();
                SSLSc.close();

                msgStatus = "Received...";
                msgLog = "Received...";
                isActive = false;
            } catch (Exception e1) {

                msgLog = "Timeout...";
                msgStatus = "Timeout...";
                e1.printStackTrace();
                try {
                    SSLSc.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                isActive = false;
            }
        } else {
            msgLog = "Connection Fail...";
            msgStatus = "Connection Fail...";
            isConnectionDone = true;
            isActive = false;
        }
        e = System.nanoTime();
        ElapsedTime = e - s;
    }

    /**
     * Method to verify the validity of certificate
     *
     * @param certificate : client certificate
     * @throws CertificateNotYetValidException
     * @throws CertificateExpiredException
     */
    private void verifierCertificate(Certificate certificate) throws CertificateNotYetValidException, CertificateExpiredException {
        // The cast throws ClassCastException for non-X.509 certificates. checkValidity compares
        // the certificate against the current time.
        X509Certificate crt = (X509Certificate) certificate;
        crt.checkValidity();
    }

    /**
     * Method to get SSLSocketFactory for SSL Connection
     *
     * @return SSLSocketFactory
     * @throws Exception
     */
    private SSLSocketFactory getSSLSocketFactory() throws Exception {

        try {
            // The same password protects the in-memory key store and the key entry, and it is also
            // the password KeyManagerFactory uses to unlock the key.
            String keypass = "pass";
            String alias1;    //Authority
            String alias2 = null;    //Client Certificate
            String defaultAlias = "importKey";

            KeyManager[] km = null;
            TrustManager[] tm = null;

            PrivateKey privKey = null;
            Certificate[] chain = null;
            Certificate clientCertificate = null;
            Certificate authority = null;

            if (privateKey != null) {
                // For a ByteArrayInputStream, available() is the count of unread bytes, so the key
                // is read from the current position to the end.
                byte[] key = new byte[privateKey.available()];

                // The key must be an unencrypted PKCS#8 RSA private key in DER form.
                KeyFactory kf = KeyFactory.getInstance("RSA");
                privateKey.read(key, 0, privateKey.available());
                privateKey.close();

                PKCS8EncodedKeySpec keySp = new PKCS8EncodedKeySpec(key);
                privKey = kf.generatePrivate(keySp);

            }

            if (ClientCertificate != null) {

                CertificateFactory cf = CertificateFactory.getInstance("X509");
                Collection<? extends Certificate> clientCertificates = cf.generateCertificates(ClientCertificate);
                // Only the first certificate in the file is used. An empty file makes next() throw
                // NoSuchElementException.
                clientCertificate = clientCertificates.iterator().next();
                chain = new Certificate[]{clientCertificate};

                // Client Certificate Alias Name (subject name)
                alias2 = ((X509Certificate) clientCertificate).getSubjectX500Principal().getName();

                verifierCertificate(clientCertificate);
            }

            // A client key manager is built only when both the key and the certificate are
            // supplied. With either one missing, km stays null.
            if ((privateKey != null) & (ClientCertificate != null)) {

                // Create a KeyStore and import the Client Certificate to the Keystore
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, keypass.toCharArray());
                ks.setCertificateEntry(alias2, clientCertificate);
                // The key entry's chain holds just the client certificate. No intermediates are
                // included.
                ks.setKeyEntry(defaultAlias, privKey, keypass.toCharArray(), chain);

                // Create KeyManagerFactory
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, keypass.toCharArray());

                // To create KeyManagers
                km = kmf.getKeyManagers();

            }

            if (ClientAuthority != null) {

                CertificateFactory cf = CertificateFactory.getInstance("X509");
                Collection<? extends Certificate> authorities = cf.generateCertificates(ClientAuthority);
                // Only the first certificate in the file becomes a trust anchor.
                authority = authorities.iterator().next();

                // Authority Alias Name (subject name)
                alias1 = ((X509Certificate) authority).getSubjectX500Principal().getName();

                verifierCertificate(authority);

                //To create a KeyStore and to import the Authority
                KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
                ts.load(null, keypass.toCharArray());
                ts.setCertificateEntry(alias1, authority);

                //To create a TrustManagerFactory
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ts);
                tm = tmf.getTrustManagers();
            }

            // Create a SSL Socket Factory	
            SSLContext ctx = SSLContext.getInstance("TLS");
            // A null km or tm makes SSLContext use the platform defaults for that side.
            ctx.init(km, tm, null);
            return ctx.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();

            String errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = e.toString();
            // Validity failures are reworded, keeping the text after the first ": " of the
            // original message. All other failures get an "SSL Error : " prefix.
            if (errorMsg.contains("NotBefore")) {
                int index = errorMsg.indexOf(": ");
                throw new Exception("SSL Error : The certificate will be active after, " + errorMsg.substring(index + 2));
            } else if (errorMsg.contains("NotAfter")) {
                int index = errorMsg.indexOf(": ");
                throw new Exception("SSL Error : The certificate expired on, " + errorMsg.substring(index + 2));
            } else {
                throw new Exception("SSL Error : " + errorMsg);
            }
        }
    }

    /**
     * Cancel Socket connection
     */
    public void cancelSocket() {

        // The streams are closed before the sockets. Any exception stops the rest of the method,
        // and it is only printed.
        try {

            if (DOS != null) {
                DOS.close();
                DOS = null;
            }
            if (DIS != null) {
                DIS.close();
                DIS = null;
            }

            // Both sockets are handled because a plain and a TLS exchange may have run on the same
            // instance.
            if (Sc != null && !Sc.isClosed()) {
                Sc.shutdownOutput();
                Sc.shutdownInput();
                Sc.close();
                isActive = false;
            }
            if (SSLSc != null && !SSLSc.isClosed()) {
                SSLSc.shutdownOutput();
                SSLSc.shutdownInput();
                SSLSc.close();
                isActive = false;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Disconnect from host
     */
    public void disconnect() {
        // The streams belong to the closed socket, so the next connection gets fresh ones.
        DOS = null;
        DIS = null;
        try {

            if (Sc != null && !Sc.isClosed()) {
                Sc.shutdownOutput();
                Sc.shutdownInput();
                Sc.close();
                isActive = false;
            }
            if (SSLSc != null && !SSLSc.isClosed()) {
                SSLSc.shutdownOutput();
                SSLSc.shutdownInput();
                SSLSc.close();
                isActive = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Getting Primary IP Address for connection
     *
     * @return Primary IP Address
     */
    public String getIPAddress_1() {
        return IPAddress_1;
    }

    /**
     * Setting New IP Address for connection at Priority 1
     *
     * @param iPAddress
     */
    public void setIPAddress_1(String iPAddress) {
        IPAddress_1 = iPAddress;
    }

    /**
     * Getting Primary port number for connection
     *
     * @return Primary port number
     */
    public int getPort_1() {
        return Port_1;
    }

    /**
     * Setting New prot number for connection at Priority 1
     *
     * @param port_1
     */
    public void setPort_1(int port_1) {
        Port_1 = port_1;
    }

    /**
     * Getting IP Address for connection at Priority 2
     *
     * @return IP Address for Priority 2
     */
    public String getIPAddress_2() {
        return IPAddress_2;
    }

    /**
     * Setting New IP Address for connection at Priority 2
     *
     * @param iPAddress_2
     */
    public void setIPAddress_2(String iPAddress_2) {
        IPAddress_2 = iPAddress_2;
    }

    /**
     * Getting port number for connection at Priority 2
     *
     * @return port number for priority 2
     */
    public int getPort_2() {
        return Port_2;
    }

    /**
     * Setting New prot number for connection at Priority 2
     *
     * @param port_2
     */
    public void setPort_2(int port_2) {
        Port_2 = port_2;
    }

    /**
     * Get sending/Receiving status of message
     *
     * @return message sending/Receiving status
     */
    public String getMsgStatus() {
        return msgStatus;
    }

    /**
     * Type of SSL error occurs during the connection
     *
     * @return status of error
     */
    public boolean isSSLErrorType() {
        return SSLErrorType;
    }

    /**
     * Method to Send the data and Receive the message
     *
     * @return status
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Method to know connection status and connection processing is completed
     *
     * @return status of connection
     */
    public boolean isConnectionStatus() {
        return isConnectionDone;
    }

    /**
     * Method to get data from host
     *
     * @return received data
     */
    public byte[] getMessageReceived() {
        return messageReceived;
    }

    /**
     * Method to get ISO message that has been send to host
     *
     * @return ISO Message
     */
    public byte[] getMessageSend() {
        return messageSend;
    }

    /**
     * Method to get Connection Timeout
     *
     * @return Connection timeout value
     */
    public int getConnectionTimeout() {
        return ConnectionTimeout;
    }

    /**
     * Method to get set Connection Timeout
     *
     * @param connectionTimeout
     */
    public void setConnectionTimeout(int connectionTimeout) {
        ConnectionTimeout = connectionTimeout;
    }

    /**
     * @return Read Timeout in mille sec
     */
    public int getReadTimeout() {
        return ReadTimeout;
    }

    /**
     * @param readTimeout (mille sec.)
     */
    public void setReadTimeout(int readTimeout) {
        // Sc is set only by connect and sendMessage. Before that only the stored value changes.
        try {
            if (Sc != null) Sc.setSoTimeout(readTimeout);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        ReadTimeout = readTimeout;
    }

    public String getMsgLog() {
        return msgLog;
    }

    public void setMsgLog(String msgLog) {
        this.msgLog = msgLog;
    }

    public long getElapsedTime() {
        return ElapsedTime;
    }

    public boolean isConnection() {
        return isConnection;
    }

    public void setPrivateKey(ByteArrayInputStream privateKey) {
        this.privateKey = privateKey;
    }

    public void setClientCertificate(FileInputStream clientCertificate) {
        this.ClientCertificate = clientCertificate;
    }

    public void setClientAuthority(FileInputStream clientAuthority) {
        this.ClientAuthority = clientAuthority;
    }

}
