package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response that carries only a ResponseCode worth reading; other keys are ignored.
 */
public class CommonResponse {
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Null when the response has no ResponseCode key.
     */
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
}
