/*
 * Performs one blocking HTTP exchange per call and keeps its inputs and outputs in fields. Callers
 * set the URL, a header map, a body and the timeouts through a constructor or setters. They then
 * call GETRequest, GETRequestWithBody or POSTRequest and read the code, message, body, elapsed
 * time and status through getters. Each public method resets state, runs a private worker that
 * moves msgStatus through "Connecting...", "Sending...", "Receiving..." and "Received...", and on
 * failure turns the phase reached into a summary status. Active and msgStatus let another thread
 * poll progress while the calling thread is blocked in a request.
 */
package com.library.terminal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpConnection {

    private String SendURL;
    private String SendBody;
    private String ResponseBody;
    private String ResponseMessage;
    /**
     * Volatile so that a thread polling isActive sees the value written by the thread running the
     * request. It is true from construction and during a request, and false after each public
     * request method returns.
     */
    private volatile boolean Active;
    private Map<String, String> Header;
    /**
     * Both timeouts are in milliseconds, the unit taken by the HttpURLConnection and HttpClient
     * setters that receive them.
     */
    private int ConnectionTimeout;
    private int ReadTimeout;
    private int ResponseCode;
    /**
     * Current phase of a request. The catch blocks of the public methods read it to tell a
     * connection failure ("Connecting..." or "Sending...") from a timeout ("Receiving...").
     */
    private String msgStatus = "Connecting...";
    /**
     * Nanoseconds between the start and the successful end of the last request; it stays 0 when
     * the request throws.
     */
    private long ElapsedTime;


    /**
     * Leaves the URL and header null, so a request fails as "Invalid Input" until setSendURL and
     * setHeader supply them. The connection timeout defaults to 5000 ms.
     */
    public HttpConnection(int readTimeout)
    {
        ResponseCode = 0;
        ResponseMessage = "";
        ElapsedTime = 0;
        ResponseBody = null;
        SendURL = null;
        Header = null;
        SendBody = "";
        ConnectionTimeout = 5000;
        ReadTimeout = readTimeout;
        Active = true;
    }
    /**
     * Uses the same 5000 ms connection timeout as the first constructor but takes the URL, header
     * map and body. The map is kept, not copied, and POSTRequest writes response headers into it.
     */
    public HttpConnection(String URL, Map<String,String> _header, String Message, int readTimeout)
    {
        ResponseCode = 0;
        ResponseMessage = "";
        ElapsedTime = 0;
        ResponseBody = null;
        SendURL = URL;
        Header = _header;
        SendBody = Message;
        ConnectionTimeout = 5000;
        ReadTimeout = readTimeout;
        Active = true;
    }

    /**
     * Like the previous constructor, but with an explicit connection timeout instead of 5000 ms.
     */
    public HttpConnection(String URL, Map<String,String> _header, String Message, int connectionTimeout, int readTimeout)
    {
        ResponseCode = 0;
        ResponseMessage = "";
        ElapsedTime = 0;
        ResponseBody = null;
        SendURL = URL;
        Header = _header;
        SendBody = Message;
        ConnectionTimeout = connectionTimeout;
        ReadTimeout = readTimeout;
        Active = true;
    }

    public String getSendURL() {
        return SendURL;
    }

    public void setSendURL(String sendURL) {
        SendURL = sendURL;
    }

    public String getSendBody() {
        return SendBody;
    }

    public void setSendBody(String sendBody) {
        SendBody = sendBody;
    }

    public String getResponseBody() {
        return ResponseBody;
    }

    public void setResponseBody(String responseBody) {
        ResponseBody = responseBody;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        ResponseMessage = responseMessage;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    /**
     * Polled while a request runs on another thread; it turns false only once a public request
     * method finishes, whether it succeeded or failed.
     */
    public boolean isActive() {
        return Active;
    }

    public Map<String, String> getHeader() {
        return Header;
    }

    public void setHeader(Map<String, String> header) {
        Header = header;
    }

    public int getConnectionTimeout() {
        return ConnectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        ConnectionTimeout = connectionTimeout;
    }

    public int getReadTimeout() {
        return ReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        ReadTimeout = readTimeout;
    }

    public long getElapsedTime() {
        return ElapsedTime;
    }

    /**
     * Returns the current phase. The public request methods replace it with "Invalid Input",
     * "Connection Fail" or "Timeout" when the worker throws.
     */
    public String getMsgStatus()
    {
        return msgStatus;
    }

/* END PARAMETER SETTING*/

    private void GETRequest_ext() throws IOException
    {

        // Results are cleared first, so after a validation failure the body reads null and the
        // message empty. The four checks throw messages containing "NULL" or "Empty", which the
        // public methods report as "Invalid Input".
        ResponseCode = 0;
        ResponseMessage = "";

        ElapsedTime = 0;
        ResponseBody = null;
        msgStatus ="";
        if(SendURL==null) throw new IOException("The URL is NULL");
        if(SendURL.isEmpty()) throw new IOException("The URL is Empty");
        if(Header==null) throw new IOException("The Header is NULL");
        if(Header.size()<=0) throw new IOException("The Header is Empty");
        msgStatus ="Connecting...";
        URL requestURL = new URL(SendURL);

        System.out.println("GET to : "+SendURL);

        HttpURLConnection connection = (HttpURLConnection) requestURL.openConnection();
        connection.setRequestMethod("GET");

        System.out.println(connection.getRequestMethod());
        // Keys are copied to an array so the loop can index them; each key becomes one request
        // property with its mapped value.
        String[] headerKeys = Header.keySet().toArray(new String[]{});

        for(int loop=0;loop<Header.size();loop++) {
            connection.setRequestProperty(headerKeys[loop], Header.get(headerKeys[loop]));
        }

        // The timeouts must be set before connecting to take effect. Connecting before the phase
        // turns to "Receiving..." reports a refused connection as "Connection Fail".
        connection.setReadTimeout(ReadTimeout);
        connection.setConnectTimeout(ConnectionTimeout);
        connection.connect();

        msgStatus="Receiving...";
        String inputLine;
        StringBuilder response = new StringBuilder();

        // A 4xx or 5xx answer makes getInputStream throw after the phase has turned to
        // "Receiving...", so it ends as "Timeout" with ResponseCode still 0.
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()))) {
            // readLine drops line terminators, so lines are joined with nothing between them:
            // "a\nb" becomes "ab".
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        }
        ResponseBody = response.toString();

        // Reaching this line means the body was read; the code and message are set to 200 and "OK"
        // without asking the connection.
        ResponseCode = 200;
        ResponseMessage = "OK";
        System.out.println("Response Body "+ResponseBody);
        msgStatus="Received...";
    }

    /**
     * Sends a GET that carries a body, using Apache HttpClient and HttpGetWithEntity instead of
     * HttpURLConnection. It validates like the plain GET, turns a null body into an empty one, and
     * records the real status code and reason phrase, whatever their value.
     */
    private void GETRequestWithBody_ext() throws Exception
    {

        ResponseCode = 0;
        ResponseMessage = "";
        ElapsedTime = 0;
        ResponseBody = null;
        msgStatus ="";
        if(SendURL==null) throw new IOException("The URL is NULL");
        if(SendURL.isEmpty()) throw new IOException("The URL is Empty");
        if(Header==null) throw new IOException("The Header is NULL");
        if(Header.size()<=0) throw new IOException("The Header is Empty");
        try {

            if(SendBody==null) SendBody = "";
            msgStatus ="Connecting...";
            HttpClient httpclient = new DefaultHttpClient();
            // Connection and socket read timeouts, in milliseconds, go on the client parameters
            // before execute.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), ConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), ReadTimeout);

            System.out.println("GET to : "+SendURL);

            HttpGetWithEntity httpGetWithEntity = new HttpGetWithEntity(SendURL);

            System.out.println("SEND msg : " + SendBody);
            HttpEntity entity = new StringEntity(SendBody);


            httpGetWithEntity.setEntity(entity);
            String[] headerKeys = Header.keySet().toArray(new String[]{});

            for(int loop=0;loop<Header.size();loop++){
                httpGetWithEntity.setHeader(headerKeys[loop], Header.get(headerKeys[loop]));
            }


            // The phase turns to "Receiving..." before execute, which both connects and reads. Any
            // failure inside execute, a refused connection included, is therefore reported as
            // "Timeout".
            msgStatus ="Receiving...";
            HttpResponse response = httpclient.execute(httpGetWithEntity);


            ResponseCode = response.getStatusLine().getStatusCode();
            ResponseMessage =response.getStatusLine().getReasonPhrase();
            HttpEntity entityResponse = response.getEntity();


            String readResponse = "";
            // With no entity the body stays the empty string. The stream is read one char at a
            // time with the platform default charset.
            if (entityResponse != null) {

                Reader reader = new InputStreamReader(entityResponse.getContent());
                while (true) {
                    int chr = reader.read();
                    if (chr == -1) {
                        break;
                    }
                    readResponse += (char) chr;
                }
            }

            ResponseBody = readResponse;
            // Closes the connection, and with it the response stream.
            httpclient.getConnectionManager().shutdown();
            System.out.println("Response Body "+ ResponseBody);
            msgStatus ="Received...";
        } catch (Exception e)
        {
            // Only the message is carried over, so the public method classifies by the same text;
            // a null message still becomes "Invalid Input".
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Posts SendBody and records the status code, reason phrase, response headers and body. Unlike
     * the plain GET, error statuses keep their real code and body.
     */
    private void POSTRequest_ext() throws IOException
    {

        ResponseCode = 0;
        ResponseMessage = "";
        ElapsedTime = 0;
        ResponseBody = null;
        msgStatus ="";
        if(SendURL==null) throw new IOException("The URL is NULL");
        if(SendURL.isEmpty()) throw new IOException("The URL is Empty");
        if(Header==null) throw new IOException("The Header is NULL");
        if(Header.size()<=0) throw new IOException("The Header is Empty");
        msgStatus ="Connecting...";
        URL sendURL = new URL(SendURL);

        System.out.println("Post the Message ("+SendBody+") to : "+SendURL);
        HttpURLConnection connection = (HttpURLConnection) sendURL.openConnection();
        connection.setRequestMethod("POST");
        String[] headerKeys = Header.keySet().toArray(new String[]{});

        for(int loop=0;loop<Header.size();loop++){
            connection.setRequestProperty(headerKeys[loop],Header.get(headerKeys[loop]));
        }

        connection.setReadTimeout(ReadTimeout);
        connection.setConnectTimeout(ConnectionTimeout);

        // A null body sends nothing, while an empty string still opens the output stream and
        // writes zero bytes in the platform default charset. getOutputStream opens the connection,
        // so a refused connection fails under "Sending..." and is reported as "Connection Fail".
        if(SendBody!=null){
            msgStatus ="Sending...";
            // Send the POST request data
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(SendBody.getBytes());
            os.flush();
            os.close();
        }
        msgStatus ="Receiving...";
        // getResponseCode waits for the answer, so a read timeout here ends as "Timeout".
        ResponseCode = connection.getResponseCode();
        ResponseMessage  = connection.getResponseMessage();
        System.out.println("Response Code: "+ResponseCode+"\n Response Msg: "+ResponseMessage);


        // Response headers are written into Header, the same map the request headers came from.
        // The map must therefore be mutable, and a reused instance carries them into its next
        // request. The status line, which has no key, is skipped.
        Map<String, List<String>> rHeader = connection.getHeaderFields();

        // put replaces earlier values, so for a repeated header name the last field visited wins.
        for(int loop=0;loop<rHeader.size();loop++){
            if(connection.getHeaderFieldKey(loop)==null) continue;
            Header.put(connection.getHeaderFieldKey(loop),
                    connection.getHeaderField(loop));
        }

        BufferedReader in = null;
        // Statuses 2xx are read from the input stream and all others from the error stream,
        // because getInputStream throws for error statuses. An error without a body has no error
        // stream, and the body is then empty.
        if (ResponseCode >= 200 && ResponseCode < 300) {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        } else if (connection.getErrorStream() != null) {
            in = new BufferedReader(
                    new InputStreamReader(connection.getErrorStream()));
        }

        String inputLine;
        StringBuilder response = new StringBuilder();

        // try-with-resources accepts a null resource and does not close it; the reader != null
        // check then leaves the body empty.
        try (BufferedReader reader = in) {
            while (reader != null && (inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }
        }
        ResponseBody = response.toString();
        System.out.println("Response Body "+ResponseBody);
        msgStatus ="Received...";
    }



    /**
     * Blocks until the request ends, prints any stack trace and rethrows nothing. A null message,
     * or one containing "NULL" or "Empty", gives "Invalid Input". Otherwise "Connecting..." or
     * "Sending..." gives "Connection Fail", and "Receiving..." gives "Timeout". Example: a refused
     * port makes connect throw while the phase is "Connecting...", so the status becomes
     * "Connection Fail".
     */
    public void GETRequest()
    {
        reinit();
        long start = System.nanoTime();
        try {
            GETRequest_ext();
            long end =System.nanoTime();
            ElapsedTime = end - start;
        } catch (Exception e) {
            e.printStackTrace();
            if(e.getMessage()!=null)
            {
                if(e.getMessage().contains("NULL")||e.getMessage().contains("Empty")){
                    msgStatus = "Invalid Input";
                }
                else{
                    if(msgStatus!=null){
                        if(msgStatus.contains("Connecting...")||msgStatus.contains("Sending...")){
                            msgStatus = "Connection Fail";
                        }
                        else if(msgStatus.contains("Receiving...")){
                            msgStatus = "Timeout";
                        }
                    }
                    else msgStatus = e.getMessage();
                }
            }
            else msgStatus = "Invalid Input";
        }
        // Runs after success and after a caught failure alike, so a poller waiting on isActive
        // stops once the request ends either way.
        Active = false;
    }

    /**
     * Same timing, failure mapping and Active handling as GETRequest, wrapped around the GET with
     * a body.
     */
    public void GETRequestWithBody()
    {
        reinit();
        long start = System.nanoTime();
        try {
            GETRequestWithBody_ext();
            long end =System.nanoTime();
            ElapsedTime = end - start;
        } catch (Exception e) {
            e.printStackTrace();
            if(e.getMessage()!=null)
            {
                if(e.getMessage().contains("NULL")||e.getMessage().contains("Empty")){
                    msgStatus = "Invalid Input";
                }
                else{
                    if(msgStatus!=null){
                        if(msgStatus.contains("Connecting...")||msgStatus.contains("Sending...")){
                            msgStatus = "Connection Fail";
                        }
                        else if(msgStatus.contains("Receiving...")){
                            msgStatus = "Timeout";
                        }
                    }
                    else msgStatus = e.getMessage();
                }
            }
            else msgStatus = "Invalid Input";
        }
        Active = false;
    }

    /**
     * Same timing, failure mapping and Active handling as GETRequest, wrapped around the POST.
     */
    public void POSTRequest()
    {

        reinit();
        long start = System.nanoTime();
        try {
            POSTRequest_ext();
            long end =System.nanoTime();
            ElapsedTime = end - start;
        } catch (Exception e) {
            e.printStackTrace();
            if(e.getMessage()!=null)
            {
                if(e.getMessage().contains("NULL")||e.getMessage().contains("Empty")){
                    msgStatus = "Invalid Input";
                }
                else{
                    if(msgStatus!=null){
                        if(msgStatus.contains("Connecting...")||msgStatus.contains("Sending...")){
                            msgStatus = "Connection Fail";
                        }
                        else if(msgStatus.contains("Receiving...")){
                            msgStatus = "Timeout";
                        }
                    }
                    else msgStatus = e.getMessage();
                }
            }
            else msgStatus = "Invalid Input";
        }
        Active = false;
    }


    /**
     * Sets Active and the phase before the worker starts, so a poller sees a running request at
     * once. The worker then clears the result fields again.
     */
    private void reinit() {
        ResponseCode = 0;
        ResponseBody = "";
        ResponseMessage = null;
        msgStatus ="Connecting...";
        Active = true;
        ElapsedTime = 0;
    }
}
