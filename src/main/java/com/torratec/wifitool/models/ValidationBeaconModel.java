package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * validate_beacon response; the rows come under Result, not Message.
 */
public class ValidationBeaconModel {
    public String getResponseCode() {
        return responseCode;
    }

    public List<Result> getResult() {
        return result;
    }

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Result")
    @Expose
    private List<Result> result = null;

    /**
     * dupBeaconStatus is 0 when no other beacon has the serial.
     */
    public static class Result {
        /**
         * Integer, not int: a missing or null status stays null, and unboxing it then throws.
         */
        @SerializedName("dup_beacon_status")
        @Expose
        private Integer dupBeaconStatus;

        public Integer getDupBeaconStatus() {
            return dupBeaconStatus;
        }
    }

}
