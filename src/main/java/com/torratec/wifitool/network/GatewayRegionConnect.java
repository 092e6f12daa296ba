/*
 * Builds a gateway connection from a region code and an environment code. It starts from US
 * production on port 443 and overrides the host, port and label only for the recognised pairs.
 */
package com.torratec.wifitool.network;

public class GatewayRegionConnect extends Thread {
    private static final int REGION_US = 1;
    private static final int REGION_CA = 2;

    private static final int ENVIRON_DEVELOPMENT        = 1;
    private static final int ENVIRON_PRODUCTION         = 3;

    /**
     * Any pair that isn't matched, such as Canada with development, falls through to the US
     * production defaults. The region label is set on the connection before it is returned.
     */
    public static GatewayServerConnection connectToGatewayInRegion(int region, int environ) {
        String  gatewayAddr = "gateway.service.example";
        String  regionName = "US Region - Production";
        int     port = 443;

        if (region == REGION_US && environ == ENVIRON_PRODUCTION) {
            gatewayAddr = "gateway.service.example";
        } else if (region == REGION_CA && environ == ENVIRON_PRODUCTION) {
            gatewayAddr = "gateway02.service.example";
            regionName = "Canada Region - Production";
        } else if (region == REGION_US && environ == ENVIRON_DEVELOPMENT) {
            // Development points at the local machine on port 444 instead of 443.
            gatewayAddr = "localhost";
            port = 444;
            regionName = "US Region - Development";
        }

        GatewayServerConnection conn = new GatewayServerConnection(gatewayAddr, port);
        conn.setServerName(regionName);
        return conn;
    }
}
