/*
 * Reassembles Tempo responses that arrive as notification chunks and hands each complete message
 * to the activity that owns the wrapper. Each chunk's first byte gives the chunk length including
 * a three-byte header, and the payload after the header is decoded and appended to the wrapper's
 * buffer. A zero as the last payload byte ends the message. The JSON is then routed to the
 * heat-map path, the field-tool path, or both; response flags are set or BleDisconnect is called,
 * and the buffer is cleared for the next message.
 */
package com.torratec.wifitool.bluetooth;

import android.util.Log;

import com.idevicesinc.sweetblue.BleDevice;

import java.nio.charset.Charset;

import org.json.JSONObject;

class TempoReadWriteListener implements BleDevice.ReadWriteListener
{
    final BleWrapper bleWrapper;

    TempoReadWriteListener(BleWrapper wrapper)
    {
        bleWrapper = wrapper;
    }

    @Override
    public void onEvent(ReadWriteEvent result)
    {
        if (result.wasSuccess())
        {
            // Only read-type events, which include notifications, carry data to decode; any other
            // successful event is ignored.
            if(result.isRead())
            {
                byte[] tempoData = result.data().clone();

                // Fewer than three bytes cannot hold the header, so the chunk is dropped and the
                // buffer keeps its earlier chunks.
                if (tempoData.length < 3) {
                    Log.e(BleWrapper.TAG, "Tempo data too short: " + tempoData.length);
                    return;
                }

                // Example: a 10-byte chunk starting with 10 gives hotspotDataLen 7, the payload at
                // indices 3 to 9. Java bytes are signed, so a first byte above 127 reads as
                // negative and the check below rejects the chunk.
                int hotspotDataLen = tempoData[0] - 3;

                // The length byte may be smaller than the chunk, and the trailing bytes are then
                // ignored, but it may not be larger. A zero-length payload passes, and the end
                // test below then reads header byte 2.
                if (hotspotDataLen < 0 || hotspotDataLen > tempoData.length - 3) {
                    Log.e(BleWrapper.TAG, "Invalid Tempo data length: " + tempoData[0]);
                    return;
                }

                byte[] hotspotInfoJson = new byte[hotspotDataLen];

                for(int i=0; i < hotspotDataLen; i++)
                {
                    hotspotInfoJson[i] = tempoData[i+3];
                }

                String dataRecvd = new String(hotspotInfoJson, Charset.forName("UTF-8"));

                // DataLen counts payload bytes, so it can differ from the string length when the
                // UTF-8 text has multi-byte characters.
                bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str += dataRecvd;
                bleWrapper.mparsedSingleHotSpotInfo.DataLen += hotspotDataLen;

                // This tests the last payload byte (offset hotspotDataLen+2); a zero there marks
                // the final chunk of a message.
                if(tempoData[hotspotDataLen+2] == 0)  {
                    Log.i(BleWrapper.TAG, bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);

                    // The heat-map path runs only when both the activity and the server connection
                    // thread exist; the field-tool block below can also run for the same message.
                    if(bleWrapper.m_wifiHeatMapActivity != null && bleWrapper.m_serverCon != null) {
                        String hotspotsStr = new String(new StringBuffer());

                        // If scanning all networks, re-format the received json for sending to server
                        if (bleWrapper.m_wifiHeatMapActivity.IntendedSsid.equals("*")) {
                            hotspotsStr = bleWrapper.m_wifiHeatMapActivity.ReFormatIncomingJson(bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                        } else {    // If scanning by network name, pick out the intended network
                            hotspotsStr = bleWrapper.m_wifiHeatMapActivity.GetNetworkJsonForIntendedSsis(bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                        }

                        // A null result skips both the server update and the activity's parse.
                        if(hotspotsStr != null) {
                            bleWrapper.m_serverCon.setLatestMeasurement(hotspotsStr);
                            try {
                                bleWrapper.m_wifiHeatMapActivity.ParseWifiNetworkScanJson(hotspotsStr);
                            } catch(Exception e) {
                                Log.e(BleWrapper.TAG, "Json Parsing error!");
                            }
                        }

                        // The message is parsed again to look for an exit_bluetooth response;
                        // invalid JSON or a missing "response" key throws and is ignored.
                        JSONObject responseObject = null;
                        String Response = null;
                        try {
                            responseObject = new JSONObject(bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                            Response = responseObject.getString("response");
                            if(Response.equals("exit_bluetooth")){
                                bleWrapper.isExeBleModeSuccess = true;
                                bleWrapper.BleDisconnect();
                            }
                        } catch (Exception e) {
                            // not a response message
                        }
                    }

                    if(bleWrapper.m_FieldToolActivity != null) {
                        try {
                            JSONObject responseObject = null;
                            String Response = null;
                            responseObject = new JSONObject(bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                            Response = responseObject.getString("response");

                            if(Response.equals("exit_bluetooth")){
                                bleWrapper.isExeBleModeSuccess = true;
                                bleWrapper.BleDisconnect();
                            } else if(Response.equals("set_mode")) {
                                bleWrapper.isSetModeRespRcvd = true;
                                String Result = responseObject.getString("result");

                                if(Result.equals("success")){
                                    bleWrapper.isSetModeSuccess = true;
                                } else {
                                    bleWrapper.isSetModeSuccess = false;
                                }
                            } else if(Response.equals("list_wifi")) {
                                // list_wifi replaces the buffer with the activity's parsed form,
                                // which is what the monitor then shows.
                                bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = bleWrapper.m_FieldToolActivity.Parse_ListWifi_Json(bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);
                            }

                            // Not reached when parsing fails, so non-response messages never show
                            // in the monitor. The monitor writes views, so it runs on the UI thread
                            // with its own copy of the message, as the buffer is cleared below.
                            final String message = bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str;
                            bleWrapper.m_FieldToolActivity.runOnUiThread(() -> bleWrapper.m_FieldToolActivity.PrintResInAppMonitor(message));
                        } catch (Exception e) {
                            // not a response message
                        }
                    }

                    // The reset runs after every complete message, whether it parsed or not, so
                    // the next chunk starts a fresh message.
                    bleWrapper.mparsedSingleHotSpotInfo.DataLen = 0;
                    bleWrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str = "";
                }

            }

        }
        else
        {
            // Other failure statuses pass without logging.
            if (result.status() == BleDevice.ReadWriteListener.Status.NO_MATCHING_TARGET)
            {
                Log.i(BleWrapper.TAG, "uuid not found!?");
            }
        }

    }

}
