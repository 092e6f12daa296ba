package com.torratec.wifitool.network;

import android.util.Log;

import com.torratec.wifitool.common.DataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A TCP connection to the gateway for request and reply traffic: each request gets exactly one
 * reply. The constructor only stores the address; connect() opens the socket. A
 * GatewayStreamConnection can take the open socket over afterwards.
 */
public class GatewayServerConnection {
    private static final String TAG = GatewayServerConnection.class.getSimpleName();

    /**
     * Connect and read timeout in milliseconds; it stays on the socket when a stream connection
     * takes it over.
     */
    private static final int SOCKET_TIMEOUT = 10000;

    public static final byte MESSAGE_TYPE_JSON = 20;

    private String  m_host;
    private int     m_port;
    private String  m_serverName;

    /**
     * Protected so that a GatewayStreamConnection taking this connection over can use the open
     * socket and streams.
     */
    protected Socket       m_socket;
    protected InputStream  m_socketIn;
    protected OutputStream m_socketOut;
    protected boolean      m_isConnectionAlive = false;

    public GatewayServerConnection(String host, int port) {
        m_host = host;
        m_port = port;
        m_serverName = host;
    }

    public void setServerName(String serverName) {
        m_serverName = serverName;
    }

    /**
     * Returns false when the gateway cannot be reached.
     */
    public boolean connect() {
        try {
            // A new Socket on every call, because a closed Socket cannot be connected again.
            m_socket = new Socket();
            m_socket.connect(new InetSocketAddress(m_host, m_port), SOCKET_TIMEOUT);
            // A read that waits longer than SOCKET_TIMEOUT throws, and sendGatewayRequest returns
            // null.
            m_socket.setSoTimeout(SOCKET_TIMEOUT);
            m_socketIn  = m_socket.getInputStream();
            m_socketOut = m_socket.getOutputStream();
            m_isConnectionAlive = true;
        } catch (Exception e) {
            Log.d(TAG, "Unable to connect to " + m_serverName, e);
            // Releases whatever was opened before the failure and leaves m_isConnectionAlive
            // false.
            close();
        }
        return m_isConnectionAlive;
    }

    /**
     * Writes one message and reads the one reply; null when no whole reply comes in time or the
     * connection fails.
     */
    public GatewayResponse sendGatewayRequest(byte[] request) {
        try {
            // Without a successful connect() the stream is null, and the resulting exception is
            // caught as null.
            m_socketOut.write(request);
            m_socketOut.flush();

            byte[] header = new byte[GatewayStreamConnection.RESPONSE_HEADER_SIZE];
            readSocket(header);
            // Bytes 0-1 give the total size including the header, so 20 means a 12-byte body. A
            // size below 8, or above 32767 because it is read signed, gives a negative length and
            // a null return.
            byte[] body = new byte[DataUtil.byteToShort(header, 0) - GatewayStreamConnection.RESPONSE_HEADER_SIZE];
            // An empty body reads nothing, since the loop does not run.
            readSocket(body);
            return new GatewayResponse(header, body);
        } catch (Exception e) {
            Log.d(TAG, "No reply from " + m_serverName, e);
            return null;
        }
    }

    public GatewayResponse sendGatewayRequest(GatewayMessage request) {
        return sendGatewayRequest(request.getFinalMessage());
    }

    /**
     * Sends the text as a JSON message (type 20).
     */
    public GatewayResponse sendGatewayRequest(String jsonRequest) {
        // The header counts UTF-8 bytes, which for non-ASCII text are more than the characters.
        return sendGatewayRequest(new GatewayMessage(MESSAGE_TYPE_JSON, jsonRequest.getBytes(Charset.forName("UTF-8"))));
    }

    private void readSocket(byte[] data) throws IOException {
        int readIndex = 0;

        // read may return fewer bytes than asked, so the loop runs until the array is full.
        while (readIndex < data.length) {
            int amtRead = m_socketIn.read(data, readIndex, data.length - readIndex);
            // -1 means the gateway closed the stream before the whole message arrived.
            if (amtRead < 0) {
                throw new IOException("Connection closed by " + m_serverName);
            }
            readIndex += amtRead;
        }
    }

    public void close() {
        // Cleared first, so the flag is false even if one of the closes below throws.
        m_isConnectionAlive = false;
        try {
            // Each field is nulled after closing, so a second close() finds nothing to close.
            if (m_socketIn  != null) { m_socketIn.close();  m_socketIn  = null; }
            if (m_socketOut != null) { m_socketOut.close(); m_socketOut = null; }
            if (m_socket != null) { m_socket.close(); m_socket = null; }
        } catch (Exception ex) {}
    }
}
