/*
 * Holds a response payload as text and parses it as JSON on demand.
 */
package com.torratec.wifitool.network;

import org.json.JSONObject;

public class GatewayResponseJSONData {
    private String m_jsonResponse;

    public GatewayResponseJSONData(GatewayResponse response) {
        byte[] data = response.getMessagePayload();

        // Decodes the bytes with the platform default charset.
        m_jsonResponse = new String(data);
    }

    public String getJSONResponseString() { return m_jsonResponse; }

    /**
     * Builds a new JSONObject on each call and throws if the text is not valid JSON.
     */
    public JSONObject getJSONResponse() throws Exception {
        return new JSONObject(m_jsonResponse);
    }
}
