/*
 * Fragment shown while no Tempo is connected. It offers three menu rows, connect Tempo to wifi,
 * view beacon and delete SSID, and each row calls fieldToolActivity.viewSwitch with 1, 2 or 3.
 * Before that it hides the one row, with its divider view, that matches the activity's page
 * string.
 */
package com.torratec.wifitool.userinterface.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torratec.wifitool.R;
import com.torratec.wifitool.userinterface.FieldToolActivity;

/**
 * Tempo is not connected view/fragment.
 */
public class TempoNotConnectedFragment extends Fragment {

    FieldToolActivity fieldToolActivity;

    private TextView tempo_not_connected_note_point_1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tempo_not_connected, container, false);

        // When this is null, or page is null or holds any other value, the page check below is
        // skipped and all three rows stay visible.
        fieldToolActivity = (FieldToolActivity) getActivity();

        LinearLayout ll_connect_tempo_to_wifi = view.findViewById(R.id.ll_connect_tempo_to_wifi);
        LinearLayout ll_view_beacon = view.findViewById(R.id.ll_view_beacon);
        LinearLayout ll_delete_wifi_ssid = view.findViewById(R.id.ll_delete_wifi_ssid);

        if (fieldToolActivity != null) {
            if (fieldToolActivity.page != null) {
                switch (fieldToolActivity.page) {
                    case "CONNECT_TEMPO_TO_WIFI":
                        ll_connect_tempo_to_wifi.setVisibility(View.GONE);
                        view.findViewById(R.id.v_connect_tempo).setVisibility(View.GONE);
                        break;
                    case "VIEW_BEACON_INFO":
                        ll_view_beacon.setVisibility(View.GONE);
                        view.findViewById(R.id.v_view_beacon).setVisibility(View.GONE);
                        break;
                    case "DELETE_SSID_FROM_TEMPO":
                        ll_delete_wifi_ssid.setVisibility(View.GONE);
                        view.findViewById(R.id.v_delete_ssid).setVisibility(View.GONE);
                        break;
                }
            }

        }

        this.tempo_not_connected_note_point_1 = (TextView) view.findViewById(R.id.tempo_not_connected_note_point_1);
        // The note is passed through Html.fromHtml so markup in the string resource is shown as
        // styled text.
        this.tempo_not_connected_note_point_1.setText(Html.fromHtml(getString(R.string.tempo_not_connect_status_point_1)));

        // The numbers passed to viewSwitch follow the row order: 1 for wifi, 2 for beacon, 3 for
        // delete SSID.
        ll_connect_tempo_to_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.viewSwitch(1);
            }
        });

        ll_view_beacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.viewSwitch(2);
            }
        });

        ll_delete_wifi_ssid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.viewSwitch(3);
            }
        });

        return view;
    }

}
