/*
 * Gson model for a sub-room list response: a "ResponseCode" string and a "Message" list of
 * sub-room entries. Each entry's toString returns only its name, so a list of entries shows
 * readable labels wherever items are rendered through toString.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubRoomTypeListModel {
    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public List<Message> getMessage() {
        return message;
    }

    public void setMessage(List<Message> message) {
        this.message = message;
    }

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Message")
    @Expose
    private List<Message> message = null;

    /**
     * A no-argument Message keeps the defaults, id 0 and name "SELECT", which makes it usable as a
     * placeholder entry. Gson also keeps these defaults for any key missing from the JSON.
     */
    public static class Message {
        @SerializedName("subroom_id")
        @Expose
        private Integer subroomId = 0;
        @SerializedName("subroom_name")
        @Expose
        private String subroomName = "SELECT";

        public Message() {
        }

        public Message(Integer subroomId, String subroomName) {
            this.subroomId = subroomId;
            this.subroomName = subroomName;
        }

        public Integer getSubroomId() {
            return subroomId;
        }

        public void setSubroomId(Integer subroomId) {
            this.subroomId = subroomId;
        }

        public String getSubroomName() {
            return subroomName;
        }

        public void setSubroomName(String subroomName) {
            this.subroomName = subroomName;
        }

        /**
         * Returns the name alone, so a null name gives a null label.
         */
        @Override
        public String toString() {
            return subroomName;
        }
    }

}
