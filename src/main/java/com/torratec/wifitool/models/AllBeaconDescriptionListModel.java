package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the list of all beacon descriptions of a facility.
 */
public class AllBeaconDescriptionListModel {
    public String getResponseCode() {
        return responseCode;
    }

    public List<Message> getMessage() {
        return message;
    }

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Message")
    @Expose
    private List<Message> message = null;

    /**
     * A default-constructed Message has id 0 and description "SELECT", the placeholder entry of
     * the spinner.
     */
    public static class Message {
        @SerializedName("id")
        @Expose
        private int id = 0;
        @SerializedName("description")
        @Expose
        private String description = "SELECT";

        /**
         * Gson calls this no-arg constructor, so keys missing from the JSON keep the field
         * defaults.
         */
        public Message() {
        }

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns only the description, which the spinner shows.
         */
        @Override
        public String toString() {
            return description;
        }
    }

}
