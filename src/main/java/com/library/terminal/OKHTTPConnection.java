/*
 * Performs a blocking HTTP GET with OkHttp and keeps its inputs and outputs in fields, with the
 * same setters, getters and status contract as HttpConnection. GETRequest resets state, times a
 * private worker and maps its failures to "Invalid Input", "Connection Fail" or "Timeout" from the
 * phase in msgStatus. A network interceptor advances that phase once a connection exists.
 * TestGETRequest sends a bare GET to SendURL with default client settings and only prints the
 * body.
 */
package com.library.terminal;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHTTPConnection {

    private String SendURL;
    private String SendBody;
    private String ResponseBody;
    private String ResponseMessage;
    private boolean Active;
    private Map<String, String> Header;
    private int ConnectionTimeout;
    private int ReadTimeout;
    private int ResponseCode;
    private String msgStatus = "Connecting...";
    private long ElapsedTime;

    /**
     * The connection timeout defaults to 5000 ms. The header map is kept, not copied, and the
     * worker may remove its content-type entry.
     */
    public OKHTTPConnection(String URL, Map<String,String> _header, String Message, int readTimeout)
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

    public OKHTTPConnection(String URL, Map<String,String> _header, String Message, int connectionTimeout, int readTimeout)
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

    public String getMsgStatus()
    {
        return msgStatus;
    }

/* END PARAMETER SETTING*/

    private void GETRequest_ext() throws IOException
    {

        // Results are cleared before validation, so invalid input leaves the body null. The check
        // messages contain "NULL" or "Empty" and map to "Invalid Input".
        ResponseCode = 0;
        ResponseMessage = "";
        ElapsedTime = 0;
        ResponseBody = null;
        msgStatus ="";
        if(SendURL==null) throw new IOException("The URL is NULL");
        if(SendURL.isEmpty()) throw new IOException("The URL is Empty");
        if(Header==null) throw new IOException("The Header is NULL");
        if(Header.size()<=0) throw new IOException("The Header is Empty");
        // The phase is set before URL parsing, so a malformed URL ends as "Connection Fail". It
        // turns to "Receiving..." once the connection is made, so a late answer ends as "Timeout".
        msgStatus ="Connecting...";
        URL requestURL = new URL(SendURL);
        System.out.println("GET to : "+SendURL);

        // A new client is built for every call, with both timeouts in milliseconds. Network
        // interceptors run only after a connection is obtained, which lets the phase separate
        // connect failures from read failures.
        OkHttpClient connection = new OkHttpClient().newBuilder()
                .connectTimeout(ConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(ReadTimeout, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(chain -> {
                    msgStatus ="Receiving...";
                    return chain.proceed(chain.request());
                })
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        String[] headerKeys = Header.keySet().toArray(new String[]{});

        if(SendBody==null) SendBody = "";
        // A header named Content-Type or ContentType, in any case, is taken out of the map into
        // mediaType and removed from the caller's map too. A reused instance whose map held only
        // that header therefore fails its next request as "Invalid Input".
        for(int loop=0;loop<Header.size();loop++)
        {
            System.out.println(headerKeys[loop]+":"+Header.get(headerKeys[loop]));
            if((headerKeys[loop]).toUpperCase().equals("CONTENT-TYPE")||
                    (headerKeys[loop]).toUpperCase().equals("CONTENTTYPE"))
            {
                mediaType = MediaType.parse(Header.get(headerKeys[loop]));
                Header.remove(headerKeys[loop]);
            }
        }
        RequestBody body = RequestBody.create(mediaType, "");
        Headers oneHeaders = Headers.of(Header);

        // The request goes out as a GET with no body, carrying the remaining headers.
        Request request = new Request.Builder()
                .url(SendURL)
                .headers(oneHeaders)
                .method("GET", null)
                .build();
        // OkHttp does not throw for error statuses, so any code the server returns is recorded
        // with its message and body. try-with-resources closes the response after body().string()
        // has read it all.
        try (Response response = connection.newCall(request).execute()) {

            ResponseCode = response.code();
            ResponseMessage = response.message();
            ResponseBody = response.body().string();
            System.out.println("Response Body "+ ResponseBody);
            msgStatus ="Received...";
        }
    }

    /**
     * Blocks until the call ends. As in HttpConnection, a null message or one containing "NULL" or
     * "Empty" gives "Invalid Input", "Connecting..." gives "Connection Fail" and "Receiving..."
     * gives "Timeout". Active turns false after success or failure.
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
        Active = false;
    }
    /**
     * Uses a default client without the configured timeouts or headers. It leaves the response
     * fields and msgStatus untouched and only prints the body or the stack trace.
     */
    public void TestGETRequest()
    {
        Active = true;
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(SendURL)
                .build();
        try (Response response = client.newCall(request).execute()) {
            System.out.println(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Active = false;
    }
    /**
     * Shows a running request to pollers before the worker starts; the worker clears the result
     * fields again.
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
