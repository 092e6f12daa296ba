/*
 * Reader thread over a socket taken from a GatewayServerConnection. It starts as soon as it is
 * constructed, reads framed messages and passes each one to the stream callback. Each frame is an
 * 8-byte header followed by a body. Outgoing requests share the same output stream, and close()
 * tears down the socket once and notifies the callback.
 */
package com.torratec.wifitool.network;

import com.torratec.wifitool.common.DataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class GatewayStreamConnection extends Thread {

    public static final byte RESPONSE_HEADER_SIZE = 8;

    protected Socket                m_socket;
    protected InputStream           m_socketIn;
    protected OutputStream          m_socketOut;
    /**
     * Copied from the source connection at construction time. It gates close(), so only the first
     * close takes effect.
     */
    protected boolean               m_isConnectionAlive;
    protected boolean               m_shutdown;
    protected StreamCallbackInterface m_streamCallback;


    /**
     * Shares, rather than duplicates, the source connection's socket and streams. Closing this
     * object closes them for the source as well.
     */
    public GatewayStreamConnection(GatewayServerConnection connection, StreamCallbackInterface callback) {
        m_socket            = connection.m_socket;
        m_socketIn          = connection.m_socketIn;
        m_socketOut         = connection.m_socketOut;
        m_isConnectionAlive = connection.m_isConnectionAlive;
        m_streamCallback    = callback;
        m_shutdown          = false;

        this.setPriority(Thread.MAX_PRIORITY);
        // Starts inside the constructor, so the callback must be ready before construction.
        this.start();
    }

    public boolean getIsConnectionAlive() {
        return m_isConnectionAlive;
    }

    public void sendGatewayStreamRequest(GatewayMessage request) {
        sendGatewayStreamRequest(request.getFinalMessage());
    }

    /**
     * A write or flush failure closes the whole connection instead of throwing to the caller.
     */
    public void sendGatewayStreamRequest(byte[] request) {
        try {
            m_socketOut.write(request);
            m_socketOut.flush();
        }
        catch(Exception e) {
            close();
        }
    }

    /**
     * Loops until m_shutdown is set. A read timeout is swallowed, so the loop keeps waiting for
     * data.
     */
    @Override
    public void run() {
        try {
            while (!m_shutdown) {
                try {
                    byte[] response = new byte[RESPONSE_HEADER_SIZE];
                    int amtRead = readSocket(response);
                    if (amtRead == RESPONSE_HEADER_SIZE) {
                        // The header holds the total message size, header included
                        int messageSize = DataUtil.byteToShort(response, 0);
                        // A size smaller than the header cannot describe a valid frame, so the
                        // stream stops.
                        if (messageSize < RESPONSE_HEADER_SIZE) {
                            m_shutdown = true;
                            continue;
                        }
                        // The body length is the size minus 8. For example, a size of 20 means 12
                        // body bytes, and a size of 8 means an empty body.
                        byte[] responseData = new byte[messageSize - RESPONSE_HEADER_SIZE];
                        int data = readSocket(responseData);
                        // A short body read means the stream ended mid-frame, so nothing is
                        // delivered.
                        if (data == responseData.length) {
                            m_streamCallback.gatewayResponseAvailable(new GatewayResponse(response, responseData));
                        } else {
                            m_shutdown = true;
                        }
                    } else if (amtRead == -1) {
                        m_shutdown = true;
                    }
                } catch (SocketTimeoutException e) {}
            }
        }
        catch (Exception e) {
            m_shutdown = true;
            // After this, close() below will also call connectionClosing if the connection was
            // still alive.
            m_streamCallback.networkException("Network Exception", e);
        }

        close();
    }

    /**
     * Keeps reading until the buffer is full. It returns the full length, or the first
     * non-positive read result, which discards any partial count.
     */
    private int readSocket(byte[] data) throws IOException {
        int readIndex = 0;

        while(readIndex < data.length) {
            int amtRead = m_socketIn.read(data, readIndex, data.length - readIndex);
            if( amtRead > 0 ) {
                readIndex += amtRead;
            }
            else {
                return amtRead;
            }
        }

        return readIndex;
    }

    /**
     * Synchronized and guarded, so concurrent calls from a failed send and from the reader thread
     * close the streams and fire connectionClosing at most once. Errors during close are ignored.
     */
    public synchronized void close() {
        if( m_isConnectionAlive ) {
            m_isConnectionAlive = false;
            m_shutdown = true;

            try {
                if (m_socketIn  != null) { m_socketIn.close();  m_socketIn  = null; }
                if (m_socketOut != null) { m_socketOut.close(); m_socketOut = null; }
                if (m_socket != null) { m_socket.close(); m_socket = null; }
            } catch(Exception ex) {}

            m_streamCallback.connectionClosing();
        }
    }
}
