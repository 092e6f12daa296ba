/*
 * Response model for a location lookup. Gson maps the top-level JSON to a status, a code,
 * location, timezone and country ids and a home phone number, plus two nested objects, Address and
 * LocationWifi. The nested classes are static, so each is built on its own without an outer
 * instance. The outer toString calls theirs, so printing one object shows the whole tree, and
 * nothing here checks any value.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetLocationId implements Serializable{
    /**
     * A primitive int, so a reply without a code key reads as 0, the same as an explicit code of
     * 0.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("homePhoneNumber")
    private String homePhoneNumber;

    /**
     * Null when the JSON has no address object; getAddress then returns null and toString prints
     * address = 'null'.
     */
    @SerializedName("address")
    private Address address;

    /**
     * The key is spelled locationID with a capital ID, and Gson matches it case by case, so a
     * reply spelling it locationId would leave this field at 0.
     */
    @SerializedName("locationID")
    private int locationID;

    /**
     * Like countryId, an int id that reads as 0 when its key is missing.
     */
    @SerializedName("timezoneId")
    private int timezoneId;

    /**
     * Null when the JSON has no locationWifi object, so callers reading getLocationWifi().getId()
     * need to handle that case.
     */
    @SerializedName("locationWifi")
    private LocationWifi locationWifi;

    @SerializedName("countryId")
    private int countryId;

    @SerializedName("status")
    private String status;

    public void setCode(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public void setHomePhoneNumber(String homePhoneNumber){
        this.homePhoneNumber = homePhoneNumber;
    }

    public String getHomePhoneNumber(){
        return homePhoneNumber;
    }

    public void setAddress(Address address){
        this.address = address;
    }

    public Address getAddress(){
        return address;
    }

    public void setLocationID(int locationID){
        this.locationID = locationID;
    }

    public int getLocationID(){
        return locationID;
    }

    public void setTimezoneId(int timezoneId){
        this.timezoneId = timezoneId;
    }

    public int getTimezoneId(){
        return timezoneId;
    }

    public void setLocationWifi(LocationWifi locationWifi){
        this.locationWifi = locationWifi;
    }

    public LocationWifi getLocationWifi(){
        return locationWifi;
    }

    public void setCountryId(int countryId){
        this.countryId = countryId;
    }

    public int getCountryId(){
        return countryId;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getStatus(){
        return status;
    }

    @Override
    public String toString(){
        // Nested objects print through their own toString, so the output nests quotes, for example
        // address = 'Address{zip = '…', …}'.
        return 
                "GetLocationId{" + 
                        "code = '" + code + '\'' + 
                        ",homePhoneNumber = '" + homePhoneNumber + '\'' + 
                        ",address = '" + address + '\'' + 
                        ",locationID = '" + locationID + '\'' + 
                        ",timezoneId = '" + timezoneId + '\'' + 
                        ",locationWifi = '" + locationWifi + '\'' + 
                        ",countryId = '" + countryId + '\'' + 
                        ",status = '" + status + '\'' + 
                        "}";
    }

    /**
     * zip, addr1, city and state are mapped; any other address keys in the JSON are silently
     * dropped by Gson.
     */
    public static class Address implements Serializable{

        /**
         * Kept as a String, so a zip such as 01234 keeps its leading zero, which an int field
         * would drop.
         */
        @SerializedName("zip")
        private String zip;

        @SerializedName("addr1")
        private String addr1;

        @SerializedName("city")
        private String city;

        @SerializedName("state")
        private String state;

        public void setZip(String zip){
            this.zip = zip;
        }

        public String getZip(){
            return zip;
        }

        public void setAddr1(String addr1){
            this.addr1 = addr1;
        }

        public String getAddr1(){
            return addr1;
        }

        public void setCity(String city){
            this.city = city;
        }

        public String getCity(){
            return city;
        }

        public void setState(String state){
            this.state = state;
        }

        public String getState(){
            return state;
        }

        @Override
        public String toString(){
            return 
                    "Address{" + 
                            "zip = '" + zip + '\'' + 
                            ",addr1 = '" + addr1 + '\'' + 
                            ",city = '" + city + '\'' + 
                            ",state = '" + state + '\'' + 
                            "}";
        }
    }

    /**
     * Has its own code field, separate from GetLocationId.code; Gson reads the key code
     * independently at each level of nesting.
     */
    public static class LocationWifi implements Serializable{

        @SerializedName("code")
        private int code;

        @SerializedName("id")
        private int id;

        @SerializedName("isTested")
        private boolean isTested;

        public void setCode(int code){
            this.code = code;
        }

        public int getCode(){
            return code;
        }

        public void setId(int id){
            this.id = id;
        }

        public int getId(){
            return id;
        }

        public void setIsTested(boolean isTested){
            this.isTested = isTested;
        }

        /**
         * Named isIsTested, not isTested, so callers and any bean-style tools see the property
         * under that name.
         */
        public boolean isIsTested(){
            return isTested;
        }

        @Override
        public String toString(){
            return 
                    "LocationWifi{" + 
                            "code = '" + code + '\'' + 
                            ",id = '" + id + '\'' + 
                            ",isTested = '" + isTested + '\'' + 
                            "}";
        }
    }
}
