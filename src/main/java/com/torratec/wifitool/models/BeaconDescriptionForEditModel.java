/*
 * Holds a server reply that Gson fills from the keys in the SerializedName annotations: a
 * ResponseCode string and a Message list. Each row carries the record id, the beacon, floor, room,
 * subroom and facility room ids of one beacon description, and its x and y.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Saved details of one beacon description; Message holds that one row.
 */
public class BeaconDescriptionForEditModel {
    public String getResponseCode() {
        return responseCode;
    }

    public List<Message> getMessage() {
        return message;
    }

    /**
     * Kept as text, so callers compare it as a string.
     */
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Message")
    @Expose
    private List<Message> message = null;

    /**
     * The ids are ints, compared with == against the spinner rows. x and y are kept as text and
     * sent back unchanged.
     */
    public static class Message {
        /**
         * An int field stays 0 when its key is missing or null in the JSON, so a 0 cannot be told
         * apart from an absent id.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("beacon_id")
        @Expose
        private int beaconId;
        @SerializedName("floor_id")
        @Expose
        private int floorId;
        @SerializedName("room_id")
        @Expose
        private int roomId;
        @SerializedName("subroom_id")
        @Expose
        private int subroomId;
        @SerializedName("facility_room_id")
        @Expose
        private int facilityRoomId;
        /**
         * A missing x or y stays null, not an empty string.
         */
        @SerializedName("x")
        @Expose
        private String x;
        @SerializedName("y")
        @Expose
        private String y;

        public int getId() {
            return id;
        }

        public int getBeaconId() {
            return beaconId;
        }

        public int getFloorId() {
            return floorId;
        }

        public int getRoomId() {
            return roomId;
        }

        public int getSubroomId() {
            return subroomId;
        }

        public int getFacilityRoomId() {
            return facilityRoomId;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }
    }

}
