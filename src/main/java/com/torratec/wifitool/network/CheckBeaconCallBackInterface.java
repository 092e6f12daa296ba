/*
 * Callbacks that deliver either a gateway response or a network failure.
 */
package com.torratec.wifitool.network;

public interface CheckBeaconCallBackInterface {
    public void gatewayResponseAvailable(GatewayResponse response);
    public void networkException(String message, Exception e);
}
