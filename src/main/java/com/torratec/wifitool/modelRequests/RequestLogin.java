/*
 * Carries the username and password for the login request. The SerializedName keys fix the JSON
 * field names, and Gson leaves out a field that was never set, since it stays null.
 */
package com.torratec.wifitool.modelRequests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON body of v1/login, serialized by Gson.
 */
public class RequestLogin implements Serializable {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
