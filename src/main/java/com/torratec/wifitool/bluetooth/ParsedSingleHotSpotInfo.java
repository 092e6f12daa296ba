package com.torratec.wifitool.bluetooth;

/**
 * Holds a Tempo message while its chunks are still arriving; both fields go back to empty after
 * each complete message.
 */
public class ParsedSingleHotSpotInfo {
    String HotSpotInfoJson_Str = new  String (new StringBuffer());  // Json data to be sent to server
    int DataLen;
}
