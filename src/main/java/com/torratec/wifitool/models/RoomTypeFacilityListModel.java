package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the room types of a facility.
 */
public class RoomTypeFacilityListModel {
    public String getResponseCode() {
        return responseCode;
    }

    public List<Message> getMessage() {
        return message;
    }

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    /**
     * Stays null when the response has no Message key.
     */
    @SerializedName("Message")
    @Expose
    private List<Message> message = null;

    /**
     * A default-constructed Message has id 0 and name "SELECT", the placeholder entry of the
     * spinner.
     */
    public static class Message {
        @SerializedName("room_id")
        @Expose
        private int roomId = 0;
        @SerializedName("room_name")
        @Expose
        private String roomName = "SELECT";

        /**
         * Gson calls this no-arg constructor, so keys missing from the JSON keep the field
         * defaults.
         */
        public Message() {
        }

        public int getRoomId() {
            return roomId;
        }

        /**
         * Returns only the name, which the spinner shows.
         */
        @Override
        public String toString() {
            return roomName;
        }
    }

}
