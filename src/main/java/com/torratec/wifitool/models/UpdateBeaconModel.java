package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * update_beacon response; here Message is the server's text, shown to the user on success.
 */
public class UpdateBeaconModel {
    public String getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    /**
     * Declared as a String, so a response carrying a JSON list under Message fails to parse.
     */
    @SerializedName("Message")
    @Expose
    private String message;
}
