/*
 * Request body carrying a serial number and a nickname, which Gson writes under the JSON keys
 * serialNum and nickname; Serializable lets the object go through Java serialization as well.
 */
package com.torratec.wifitool.modelRequests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestsTempo implements Serializable {
    @SerializedName("serialNum")
    private String serialNum;

    @SerializedName("nickname")
    private String nickname;

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getSerialNum() {
        return this.serialNum;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    /**
     * Both values are wrapped in single quotes even when null, so an unset serial prints as
     * serialNum = 'null'.
     */
    public String toString() {
        return "RequestsTempo{serialNum = '" + this.serialNum + "',nickname = '" + this.nickname + "'}";
    }
}
