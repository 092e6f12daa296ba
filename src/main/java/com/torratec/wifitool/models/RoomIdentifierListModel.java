package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the room identifiers of a floor; the rows come under Result, not Message.
 */
public class RoomIdentifierListModel {
    public String getResponseCode() {
        return responseCode;
    }

    public List<Result> getResult() {
        return result;
    }

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    /**
     * Only the Result key is read; a Message key in the same response is ignored.
     */
    @SerializedName("Result")
    @Expose
    private List<Result> result = null;

    /**
     * A default-constructed Result has id 0 and identifier "SELECT", the placeholder entry of the
     * spinner.
     */
    public static class Result {
        @SerializedName("facility_room_id")
        @Expose
        private int facilityRoomId = 0;
        @SerializedName("identifier")
        @Expose
        private String identifier = "SELECT";

        /**
         * Gson calls this no-arg constructor, so keys missing from the JSON keep the field
         * defaults.
         */
        public Result() {
        }

        public int getFacilityRoomId() {
            return facilityRoomId;
        }

        /**
         * Returns only the identifier, which the spinner shows.
         */
        @Override
        public String toString() {
            return identifier;
        }
    }

}
