package com.torratec.wifitool.network;

/**
 * Static helpers that each open a new gateway connection and return it wrapped as a stream
 * connection. Every failure before the stream request is reported by throwing, so a returned
 * connection has always been connected and, where the method authenticates, granted.
 */
public class GatewayStreamInitialize {

    /**
     * Client-type bytes sent in the authenticate message. Only USER and TEST are used in this
     * class; TEMPO is never passed here.
     */
    public static final byte STREAM_CLIENT_TEMPO  = 0x01;
    public static final byte STREAM_CLIENT_USER   = 0x02;
    public static final byte STREAM_CLIENT_TEST   = 0x03;

    /**
     * Shared key used only by requestRemoteIMUStream, which authenticates as a test client rather
     * than as an account.
     */
    private static final String TEST_AUTH_KEY = "YOUR_TEST_AUTH_KEY";

    /**
     * Setup a streamConnection on the Gateway for audio to or from a
     * Tempo device.
     *
     * Steps:
     *      1. Create a connection to the Gateway.
     *      2. Authenticate the connection to the Gateway.
     *      3. Send stream request to Gateway.
     *
     * @return streamConnection
     * @throws Exception
     */
    public static GatewayStreamConnection requestRemoteAudioStream(String gatewayIP, int gatewayPort, StreamCallbackInterface streamListener,
                                                                   int accountId, String userAuthKey, byte streamType, int tempoID) throws Exception {

        // Connect to the Gateway with the connection/authentication protocol.
        GatewayServerConnection serverConnection = new GatewayServerConnection(gatewayIP, gatewayPort);
        // A failed connect ends the call before any bytes are built or sent.
        if (serverConnection.connect() == false) {
            throw new Exception("Unable to connect to gateway: " + gatewayIP);
        }

        // Authenticate against the gateway.
        GatewayResponse createResponse = null;
        // Authentication is sent on the raw server connection before the stream wrapper exists, so
        // its reply comes back here rather than through the stream listener.
        byte[] createAuthRequest = GatewayMessageBuilder.createClientAuthenticate(STREAM_CLIENT_USER, accountId, userAuthKey);
        createResponse = serverConnection.sendGatewayRequest(createAuthRequest);
        // A null reply is treated as a timeout; any message type other than 1 is treated as a
        // refusal.
        if (createResponse == null) {
            serverConnection.close();
            throw new Exception("Timed out waiting for response from gateway.");
        } else if (createResponse.getMessageType() != 1) {
            // 1 means the authentication was granted
            serverConnection.close();
            throw new Exception("Unable to authenticate user to gateway.");
        }

        // Setup a stream connection.
        GatewayStreamConnection streamConnection =
                new GatewayStreamConnection(serverConnection, streamListener);

        // Make the stream request to the Gateway. The stream connection listener will see the response.
        byte[] requestAudioStream = GatewayMessageBuilder.requestRemoteAudioStream(streamType, tempoID);
        // The reply to this request is not awaited. A denied stream reaches the caller only
        // through the listener, after this method has returned.
        streamConnection.sendGatewayStreamRequest(requestAudioStream);

        return streamConnection;
    }

    /**
     * Same sequence as requestRemoteAudioStream, except that it sends an accept message with no
     * stream type or device id.
     */
    public static GatewayStreamConnection acceptRemoteAudioStream(String gatewayIP, int gatewayPort,
                                                                  StreamCallbackInterface streamListener, int accountId, String userAuthKey)
            throws Exception {

        // Connect to the Gateway with the connection/authentication protocol.
        GatewayServerConnection serverConnection = new GatewayServerConnection(gatewayIP, gatewayPort);
        if (serverConnection.connect() == false) {
            throw new Exception("Unable to connect to gateway: " + gatewayIP);
        }

        // Authenticate against the gateway.
        GatewayResponse createResponse = null;
        byte[] createAuthRequest = GatewayMessageBuilder.createClientAuthenticate(STREAM_CLIENT_USER, accountId, userAuthKey);
        createResponse = serverConnection.sendGatewayRequest(createAuthRequest);
        if (createResponse == null) {
            serverConnection.close();
            throw new Exception("Timed out waiting for response from gateway.");
        } else if (createResponse.getMessageType() != 1) {
            // 1 means the authentication was granted
            serverConnection.close();
            throw new Exception("Unable to authenticate user to gateway.");
        }

        // Setup a stream connection.
        GatewayStreamConnection streamConnection =
                new GatewayStreamConnection(serverConnection, streamListener);

        // Make the stream request to the Gateway. The stream connection listener will see the response.
        byte[] acceptAudioStream = GatewayMessageBuilder.acceptRemoteAudioStream();
        // As with the request, acceptance or refusal arrives through the listener.
        streamConnection.sendGatewayStreamRequest(acceptAudioStream);

        return streamConnection;
    }

    /**
     * Connects as a Tempo identified only by its serial. No authenticate message is sent, so any
     * rejection shows up through the listener rather than as an exception here.
     */
    public static GatewayStreamConnection acceptRemoteAudioStreamAsTempo(String gatewayIP, int gatewayPort,
                                                                         StreamCallbackInterface streamListener, String tempoSerial)
            throws Exception {

        // Connect to the Gateway.
        GatewayServerConnection serverConnection = new GatewayServerConnection(gatewayIP, gatewayPort);
        if (serverConnection.connect() == false) {
            throw new Exception("Unable to connect to gateway: " + gatewayIP);
        }

        // Setup a stream connection.
        GatewayStreamConnection streamConnection =
                new GatewayStreamConnection(serverConnection, streamListener);

        // Make the stream request to the Gateway. The stream connection listener will see the response.
        byte[] acceptAudioStream = GatewayMessageBuilder.acceptRemoteAudioStream(tempoSerial);
        // This is the first message on the connection.
        streamConnection.sendGatewayStreamRequest(acceptAudioStream);

        return streamConnection;
    }

    /**
     * Authenticates with the test client type, account id 0 and the shared test key instead of a
     * user's credentials.
     */
    public static GatewayStreamConnection requestRemoteIMUStream(String gatewayIP, int gatewayPort,
                                                                 StreamCallbackInterface streamListener, int tempoID) throws Exception {

        // Connect to the Gateway with the connection/authentication protocol.
        GatewayServerConnection serverConnection = new GatewayServerConnection(gatewayIP, gatewayPort);
        if (serverConnection.connect() == false) {
            throw new Exception("Unable to connect to gateway: " + gatewayIP);
        }

        // Authenticate against the gateway.
        GatewayResponse createResponse = null;
        byte[] createAuthRequest = GatewayMessageBuilder.createClientAuthenticate(STREAM_CLIENT_TEST, 0, TEST_AUTH_KEY);
        createResponse = serverConnection.sendGatewayRequest(createAuthRequest);
        if (createResponse == null) {
            serverConnection.close();
            throw new Exception("Timed out waiting for response from gateway.");
        } else if (createResponse.getMessageType() != 1) {
            // 1 means the authentication was granted
            serverConnection.close();
            throw new Exception("Unable to authenticate user to gateway.");
        }

        // Setup a stream connection.
        GatewayStreamConnection streamConnection =
                new GatewayStreamConnection(serverConnection, streamListener);

        // Make the stream request to the Gateway. The stream connection listener will see the response.
        byte[] requestImuStream = GatewayMessageBuilder.requestRemoteIMUStream(tempoID);
        // The stream response is delivered to the listener.
        streamConnection.sendGatewayStreamRequest(requestImuStream);

        return streamConnection;
    }
}
