/*
 * Request body describing one Wi-Fi network: an SSID, its password, a nickname and an isTested
 * flag, each mapped by its annotation to the JSON key of the same name. The class holds data only,
 * with no checks on any value.
 */
package com.torratec.wifitool.modelRequests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestsWifi implements Serializable{

    @SerializedName("password")
    private String password;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("ssid")
    private String ssid;

    /**
     * A primitive, so it is false until set and is always present when Gson writes the body,
     * unlike the String fields, which can be null.
     */
    @SerializedName("isTested")
    private boolean isTested;

    public void setPassword(String password){
        this.password = password;
    }

    public String getPassword(){
        return password;
    }

    public void setNickname(String nickname){
        this.nickname = nickname;
    }

    public String getNickname(){
        return nickname;
    }

    public void setSsid(String ssid){
        this.ssid = ssid;
    }

    public String getSsid(){
        return ssid;
    }

    public void setIsTested(boolean isTested){
        this.isTested = isTested;
    }

    public boolean isIsTested(){
        return isTested;
    }

    @Override
    public String toString(){
        // Every value, the boolean included, is wrapped in single quotes, for example isTested =
        // 'false'.
        return 
                "RequestsWifi{" + 
                        "password = '" + password + '\'' + 
                        ",nickname = '" + nickname + '\'' + 
                        ",ssid = '" + ssid + '\'' +
                        ",isTested = '" + isTested + '\'' +
                        "}";
        }
    }
