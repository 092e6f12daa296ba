package com.torratec.wifitool.network;

/**
 * Callback for events on a gateway stream connection.
 */

public interface StreamCallbackInterface {
    /**
     * Called for each gateway message read on the stream after the stream request has been sent.
     */
    public void gatewayResponseAvailable(GatewayResponse response);
    public void connectionClosing();
    public void networkException(String reason, Exception e);
}
