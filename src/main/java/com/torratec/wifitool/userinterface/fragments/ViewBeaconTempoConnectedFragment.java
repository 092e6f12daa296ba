/*
 * Screen for one detected beacon: on creation it asks the device, through the activity's BLE
 * wrapper, to switch to raw beacon mode, then binds its views and wires buttons that hand work
 * back to the activity. The public methods update the screen: showBeaconDetails fills it from the
 * first beacon in a list, beaconNotDetectedResetView blanks it, and updateRoomDescription sets one
 * line. When a beacon reports -1 for battery or IR intensity, the value shown comes from a cache
 * in shared preferences. That cache is a JSON list of readings keyed by serial, capped at five
 * entries by dropping the oldest, and showBeaconDetails writes fresh readings back into it. The
 * roomType field keeps the last shown room type between calls.
 */
package com.torratec.wifitool.userinterface.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torratec.wifitool.R;
import com.torratec.wifitool.models.BeaconDetail;
import com.torratec.wifitool.models.RawBeacons;
import com.torratec.wifitool.userinterface.FieldToolActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewBeaconTempoConnectedFragment extends Fragment {

    private static final String TAG = ViewBeaconTempoConnectedFragment.class.getSimpleName();

    private LinearLayout llConnectTempoToWIFI, llDeleteWifiSSID, llOtherVisibleBeacons;
    private TextView tvBeaconDetection, tvOtherBeacon1, tvOtherBeacon2, tvRoomType, tvRoomDescription,
            tvLightLevel, tvBatteryLevel, tvIRIntensity, tvSerialNum;
    private Button btnDisconnectTempo;

    FieldToolActivity fieldToolActivity;
    /**
     * Holds the 1-based room type last shown (beacon rtype + 1); -1 means no beacon has been shown
     * yet.
     */
    int roomType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_view_beacon_info, container, false);
        // The cast assumes the host is a FieldToolActivity; any other host throws
        // ClassCastException here.
        fieldToolActivity = (FieldToolActivity) getActivity();

        // Builds {"command":"set_mode","mode":"raw_beacons"}; if a put fails, the error is only
        // logged and whatever was built so far is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("command", "set_mode");
            object.put("mode", "raw_beacons");
        } catch (Exception e) {
            Log.e("", "Json make error");
        }
        String jsonString = object.toString();

        // Both flags are cleared before the write, so a true value seen afterwards can only come
        // from a response to this request, not an earlier one.
        fieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
        fieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
        fieldToolActivity.m_bleWrapper.WriteData(jsonString);

        tvBeaconDetection = (TextView) view.findViewById(R.id.tv_beacon_detection);
        tvSerialNum = (TextView) view.findViewById(R.id.tv_serial_no);
        tvRoomType = (TextView) view.findViewById(R.id.tv_room_type);
        tvRoomDescription = (TextView) view.findViewById(R.id.tv_room_description);
        tvBatteryLevel = (TextView) view.findViewById(R.id.tv_battery_level);
        tvIRIntensity = (TextView) view.findViewById(R.id.tv_ir_intensity);
        tvLightLevel = (TextView) view.findViewById(R.id.tv_light_level);

        llConnectTempoToWIFI = (LinearLayout) view.findViewById(R.id.ll_connect_tempo_to_wifi);
        llDeleteWifiSSID = (LinearLayout) view.findViewById(R.id.ll_delete_wifi_ssid);
        llOtherVisibleBeacons = (LinearLayout) view.findViewById(R.id.ll_other_visible_beacons);
        tvOtherBeacon1 = (TextView) view.findViewById(R.id.tv_other_beacon_1);
        tvOtherBeacon2 = (TextView) view.findViewById(R.id.tv_other_beacon_2);

        btnDisconnectTempo = (Button) view.findViewById(R.id.btn_tempo_disconnect);
        btnDisconnectTempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.disconnectTempo();
            }
        });
        // Puts the device in idle mode first, then records screen 1; the activity decides what
        // each screenId number selects.
        llConnectTempoToWIFI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.setIdleMode();
                fieldToolActivity.screenId = 1;
            }
        });
        // Same sequence as the WiFi button, but records screen 3.
        llDeleteWifiSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.setIdleMode();
                fieldToolActivity.screenId = 3;
            }
        });

        return view;
    }

    /**
     * The catch covers calls made before onCreateView has bound the text view, when the field is
     * still null.
     */
    public void updateRoomDescription(String s) {
        try {
            tvRoomDescription.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "not detected" text in red, blanks every reading and hides the other-beacons
     * block; getResources throws when the fragment is detached, and the catch swallows it.
     */
    public void beaconNotDetectedResetView() {
        try {
            tvBeaconDetection.setText(getResources().getString(R.string.info_beacon_not_detected));
            tvBeaconDetection.setTextColor(getResources().getColor(R.color.colorRed));
            tvSerialNum.setText("");
            tvRoomType.setText("");
            tvRoomDescription.setText("");
            tvBatteryLevel.setText("");
            tvIRIntensity.setText("");
            tvLightLevel.setText("");
            llOtherVisibleBeacons.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only element 0 of the list is shown in full; an empty list throws on get(0), the catch
     * swallows it, and the screen is left unchanged.
     */
    public void showBeaconDetails(RawBeacons rawBeacons) {
        try {
            System.out.println("------------------------------ view_beac_debug: -------------------------------");

            RawBeacons.BeaconItem beaconItem = rawBeacons.getBeacon().get(0);

            System.out.println("wifi received intensity: " + beaconItem.getIntensity());
            int serial = beaconItem.getSerial();
            long battery = beaconItem.getBattLevel();
            int roomType = beaconItem.getRtype();
            // The beacon's frequency serves as the light level: 2 shows HIGH, 10 shows LOW, and
            // any other value shows nothing.
            int lightLevel = beaconItem.getFrequency();

            // Views are only touched while the fragment is attached, since getResources would fail
            // otherwise.
            if (isAdded()) {
                tvBeaconDetection.setText(getResources().getString(R.string.info_beacon_detected));
                tvBeaconDetection.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                String irIntensity = "";
                String strBattery = "";
                String strLightLevel = "";

                strLightLevel = lightLevel == 2 ? "HIGH" : (lightLevel == 10 ? "LOW" : "");

                tvSerialNum.setText(serial + "");
                // rtype is 0-based while getRoomTypeStr expects 1-based, so rtype 2 becomes 3 and
                // shows KITCHEN.
                tvRoomType.setText(getRoomTypeStr(roomType + 1));
                // Clear the description when the detected room type changes
                this.roomType = this.roomType == -1 ? (roomType + 1) : this.roomType;
                if (this.roomType != (roomType + 1)) {
                    tvRoomDescription.setText("");
                    this.roomType = roomType + 1;
                }
                // -1 means the beacon sent no battery reading, so the cached value for this serial
                // is used; -1 (no cache entry) and -2 (cached without a reading) both show as
                // blank.
                if (beaconItem.getBattLevel() == -1) {
                    battery = getBatteryLevelFromLocal(beaconItem);
                }
                strBattery = "" + ((battery == -1 || battery == -2) ? "" : battery);
                // Intensity follows the same fallback, but the -1/-2 check below compares the text
                // form of the number.
                if (beaconItem.getIntensity() == -1) {
                    irIntensity = "" + getIRValueFromLocal(beaconItem);
                } else {
                    irIntensity = "" + beaconItem.getIntensity();
                }
                irIntensity = (irIntensity.trim().equals("-1") || irIntensity.trim().equals("-2")) ? "" : irIntensity;
                // The cache is only written when at least one of the two readings is present, so a
                // beacon reporting neither never gets an entry.
                if (beaconItem.getBattLevel() != -1 || beaconItem.getIntensity() != -1) {
                    setIRintensityAndBattLvlToLocal(beaconItem);
                }
                tvBatteryLevel.setText(strBattery);
                tvIRIntensity.setText(irIntensity);
                tvLightLevel.setText(strLightLevel);

                // At most two extra beacons, at indices 1 and 2, are listed by serial; any beyond
                // those are not shown.
                if (rawBeacons.getBeacon().size() > 1) {
                    llOtherVisibleBeacons.setVisibility(View.VISIBLE);
                    // Visibility is set again each time, because a previous call may have hidden
                    // these views.
                    tvOtherBeacon1.setVisibility(View.VISIBLE);
                    tvOtherBeacon1.setText("Serial Number: " + rawBeacons.getBeacon().get(1).getSerial());
                    if (rawBeacons.getBeacon().size() > 2) {
                        tvOtherBeacon2.setVisibility(View.VISIBLE);
                        tvOtherBeacon2.setText("Serial Number: " + rawBeacons.getBeacon().get(2).getSerial());
                    } else {
                        tvOtherBeacon2.setVisibility(View.GONE);
                    }
                } else {
                    llOtherVisibleBeacons.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the cached list and returns the intensity of the last entry whose serial matches.
     * Returns -1 when the cache is empty or has no such serial; a stored -2 is returned as is.
     */
    private int getIRValueFromLocal(RawBeacons.BeaconItem beaconItem) {
        int returnVal = -1;
        Type type = new TypeToken<List<BeaconDetail>>() {
        }.getType();
        List<BeaconDetail> beaconDetailList = new ArrayList<>();
        SharedPreferences sharedpreferences = fieldToolActivity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        String savedArrAsStr = sharedpreferences.getString("Last_5_beacon_values", "");
        if (savedArrAsStr != null && !savedArrAsStr.isEmpty()) {
            Gson gson = new Gson();
            beaconDetailList = gson.fromJson(savedArrAsStr, type);
            for (BeaconDetail beaconDetail : beaconDetailList) {
                if (beaconDetail.getSerial() == beaconItem.getSerial()) {
                    returnVal = beaconDetail.getIntensity();
                    System.out.println("view_beac_debug: getIRValueFromLocal " + returnVal);
                } else {
                    System.out.println("view_beac_debug: getIRValueFromLocal this tempo serial not saved");
                }

            }
        }
        return returnVal;
    }

    /**
     * Same lookup as getIRValueFromLocal, returning the cached battery level or -1.
     */
    private long getBatteryLevelFromLocal(RawBeacons.BeaconItem beaconItem) {
        long returnVal = -1;
        Type type = new TypeToken<List<BeaconDetail>>() {
        }.getType();
        List<BeaconDetail> beaconDetailList = new ArrayList<>();
        SharedPreferences sharedpreferences = fieldToolActivity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        String savedArrAsStr = sharedpreferences.getString("Last_5_beacon_values", "");
        if (savedArrAsStr != null && !savedArrAsStr.isEmpty()) {
            Gson gson = new Gson();
            beaconDetailList = gson.fromJson(savedArrAsStr, type);
            for (BeaconDetail beaconDetail : beaconDetailList) {
                if (beaconDetail.getSerial() == beaconItem.getSerial()) {
                    returnVal = beaconDetail.getBattLevel();
                    System.out.println("view_beac_debug: getBatteryLevelFromLocal " + returnVal);
                } else {
                    System.out.println("view_beac_debug: getBatteryLevelFromLocal this tempo serial not saved");
                }

            }
        }
        return returnVal;
    }

    /**
     * Reads the cache, merges this beacon's readings into it, and writes it back. Matching entries
     * keep old values for any field the beacon reports as -1. A new serial gets an entry with -2
     * for each missing field. An empty cache starts a new one-entry list.
     */
    private void setIRintensityAndBattLvlToLocal(RawBeacons.BeaconItem beaconItem) {     // IR intensity and battery level
        Type type = new TypeToken<List<BeaconDetail>>() {
        }.getType();
        List<BeaconDetail> beaconDetailList = new ArrayList<>();
        SharedPreferences sharedpreferences = fieldToolActivity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        String savedArrAsStr = sharedpreferences.getString("Last_5_beacon_values", "");
        if (savedArrAsStr != null && !savedArrAsStr.isEmpty()) {
            Gson gson = new Gson();
            beaconDetailList = gson.fromJson(savedArrAsStr, type);
            boolean isFound = false;
            // The loop does not stop at the first match, so every entry with this serial is
            // updated.
            for (int i = 0; i < beaconDetailList.size(); i++) {
                if (beaconDetailList.get(i).getSerial() == beaconItem.getSerial()) {
                    isFound = true;
                    if (beaconItem.getBattLevel() != -1) {
                        beaconDetailList.get(i).setBattLevel(beaconItem.getBattLevel());
                        System.out.println("view_beac_debug: setBatt: " + beaconItem.getBattLevel());
                    } else {
                        System.out.println("view_beac_debug: setBatt: bat lvl not avail (-1)");
                    }
                    if (beaconItem.getIntensity() != -1) {
                        beaconDetailList.get(i).setIntensity(beaconItem.getIntensity());
                        System.out.println("view_beac_debug: setIntens: " + beaconItem.getIntensity());
                    } else {
                        System.out.println("view_beac_debug: setIntens: intens lvl not avail (-1)");
                    }


                }
            }

            // The new entry is added only when no entry already has this serial, so each serial is
            // stored once.
            if (!isFound) {
                // add this tempo to shared pref
                BeaconDetail beaconDetail = new BeaconDetail();
                beaconDetail.setSerial(beaconItem.getSerial());
                if (beaconItem.getBattLevel() != -1) {
                    beaconDetail.setBattLevel(beaconItem.getBattLevel());
                    System.out.println("view_beac_debug: setBatt: " + beaconItem.getBattLevel());
                } else {
                    beaconDetail.setBattLevel(-2);
                    System.out.println("view_beac_debug: setBatt: -2 ");
                }
                if (beaconItem.getIntensity() != -1) {
                    beaconDetail.setIntensity(beaconItem.getIntensity());
                    System.out.println("view_beac_debug: setIntens: " + beaconItem.getIntensity());
                } else {
                    beaconDetail.setIntensity(-2);
                    System.out.println("view_beac_debug: setIntens: -2 ");
                }

                // At five entries the oldest, at index 0, is dropped first: with serials A to E
                // stored, adding F leaves B to F.
                if (beaconDetailList.size() < 5) {
                    beaconDetailList.add(beaconDetail);
                } else {
                    beaconDetailList.remove(0);
                    beaconDetailList.add(beaconDetail);
                }
            }

        } else {
            BeaconDetail beaconDetail = new BeaconDetail();
            beaconDetail.setSerial(beaconItem.getSerial());
            if (beaconItem.getBattLevel() != -1) {
                beaconDetail.setBattLevel(beaconItem.getBattLevel());
                System.out.println("view_beac_debug: no previous setBatt: " + beaconItem.getBattLevel());
            } else {
                beaconDetail.setBattLevel(-2);
                System.out.println("view_beac_debug: no previous val: setBatt: -2 ");
            }
            if (beaconItem.getIntensity() != -1) {
                beaconDetail.setIntensity(beaconItem.getIntensity());
                System.out.println("view_beac_debug: setIntens: " + beaconItem.getIntensity());
            } else {
                beaconDetail.setIntensity(-2);
                System.out.println("view_beac_debug: no previous val: setIntens: -2 ");
            }
            beaconDetailList.add(beaconDetail);
        }
        // The whole list is reserialized and replaces the stored string under the same key that
        // both lookup methods read.
        String beaconArrStr = new Gson().toJson(beaconDetailList);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("Last_5_beacon_values", beaconArrStr);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }


    /**
     * Maps 1 to 16 to display labels; any other value, including 0 and negatives, gives an empty
     * string.
     */
    private String getRoomTypeStr(int i) {
        return i == 1 ? "BEDROOM" : i == 2 ? "BATHROOM" : i == 3 ? "KITCHEN" : i == 4 ? "LIVING ROOM" : i == 5 ? "FAMILY ROOM" : i == 6 ? "DINING ROOM" :
                i == 7 ? "LAUNDRY ROOM" : i == 8 ? "GARAGE" : i == 9 ? "COMMON AREA" : i == 10 ? "HEALTH/FITNESS ROOM" : i == 11 ? "OFFICE" :
                        i == 12 ? "UTILITY ROOM" : i == 13 ? "EXTERIOR AREA" : i == 14 ? "HALLWAY" : i == 15 ? "PREFENCE" : i == 16 ? "GEOFENCE" : "";
    }

}
