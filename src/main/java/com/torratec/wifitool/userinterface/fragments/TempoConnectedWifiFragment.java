/*
 * Screen for a Tempo reached over BLE: it shows whether the Tempo has wifi and internet, lists
 * scanned networks and lets the user send one network's credentials to it. Most buttons here do
 * not talk to the device; they hide the keyboard or call fieldToolActivity.setIdleMode() and set
 * its action or screenId. Disconnect is the one button that makes a direct call, to
 * disconnectTempo. The public methods wifiList, tempoConnectedToWifi and connectedToWifi fill the
 * views, while addWifi and getSerial write JSON commands through fieldToolActivity.m_bleWrapper.
 * Tapping a listed network fills the SSID field and records whether it is open, which decides
 * whether a password is required.
 */
package com.torratec.wifitool.userinterface.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torratec.wifitool.R;
import com.torratec.wifitool.models.AvailableWifiNetworks;
import com.torratec.wifitool.userinterface.FieldToolActivity;
import com.torratec.wifitool.utils.ListHelper;
import com.torratec.wifitool.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TempoConnectedWifiFragment extends Fragment {

    private TextView tvScanWifi, tvTempoconnectedToInternet;
    public TextView tvTempoconnectedToWifiValue;
    private EditText etWifiSSID;
    private Button btnConnectToWifi, btnDisconnectTempo;

    private LinearLayout llViewBeacon, llDeleteWifiSSID;

    /**
     * Set in onCreateView by casting getActivity(), so this fragment must be hosted by a
     * FieldToolActivity or the cast throws.
     */
    FieldToolActivity fieldToolActivity;
    ScrollView scrollView;

    private ListView listViewWifiNetworks;

    EditText etPassword;
    /**
     * Set only when a list row is tapped; when true, an empty password passes validation in both
     * the connect button and addWifi. It keeps the last tapped network's value until another row
     * is tapped, even after wifiList shows a new list.
     */
    private boolean isWifiNetworkOpen;

    /**
     * Starts at -1 so no row shows the selected mark until a network is tapped. The adapter reads
     * it by list position, so wifiList resets it to -1 for each new list.
     */
    private int selectedPostion = -1; //WiFi network's selected position

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tempo_connected_wifi, container, false);

        fieldToolActivity = (FieldToolActivity) getActivity();
        scrollView = view.findViewById(R.id.scrollview);
        listViewWifiNetworks = view.findViewById(R.id.listView_wifi);
        etWifiSSID = view.findViewById(R.id.wifiSSIDTxt);
        etPassword = view.findViewById(R.id.et_password);
        tvScanWifi = view.findViewById(R.id.tv_scan_wifi_network);
        btnConnectToWifi = view.findViewById(R.id.btn_connect_wifi);
        btnDisconnectTempo = view.findViewById(R.id.btn_tempo_disconnect);
        tvTempoconnectedToWifiValue = view.findViewById(R.id.tv_tempoconnected_to_wifi_value);
        tvTempoconnectedToInternet = view.findViewById(R.id.tv_tempoconnected_to_internet);

        llViewBeacon = view.findViewById(R.id.ll_view_beacon);
        llDeleteWifiSSID = view.findViewById(R.id.ll_delete_wifi_ssid);

        // The two row handlers differ only in the screenId they set, 2 here and 3 below. Both hide
        // the keyboard and call setIdleMode first.
        llViewBeacon.setOnClickListener(v -> {
            Utility.hideKeyboard(fieldToolActivity);
            fieldToolActivity.setIdleMode();
            fieldToolActivity.screenId = 2;
        });

        llDeleteWifiSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utility.hideKeyboard(fieldToolActivity);
                fieldToolActivity.setIdleMode();
                fieldToolActivity.screenId = 3;
            }
        });

        // Scanning and connecting are requested by setting fieldToolActivity.action to a command
        // name after setIdleMode, not by calling the BLE layer here.
        tvScanWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldToolActivity.setIdleMode();
                fieldToolActivity.action = "SCAN_AVAILABLE_WIFI_NETWORKS";
            }
        });

        btnConnectToWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks as addWifi, except the password is trimmed here, so a password made
                // only of spaces is rejected as empty.
                String ssid = etWifiSSID.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                if (ssid.isEmpty()) {
                    etWifiSSID.requestFocus();
                    etWifiSSID.setError("Please enter wifi network SSID name");
                } else if (password.isEmpty() && !isWifiNetworkOpen) {
                    etPassword.requestFocus();
                    etPassword.setError("Please enter wifi network password");
                } else {
                    fieldToolActivity.setIdleMode();
                    fieldToolActivity.action = "ADD_WIFI_TO_TEMPO";
                }
            }
        });

        btnDisconnectTempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(fieldToolActivity);
                fieldToolActivity.disconnectTempo();
            }
        });

        return view;
    }

    /**
     * Checks the fields again, then stores the SSID (also used as the nickname) and the password
     * in FieldToolActivity's static fields and writes an "add_wifi" JSON command over BLE.
     * Example: SSID " Home " and password "pw" on a secured network send nickname "Home", ssid
     * "Home", password "pw". On a failed check the field gets focus and an error, and nothing is
     * sent.
     */
    public void addWifi() {
        String ssid = etWifiSSID.getText().toString().trim();
        // The password is sent as typed: spaces at either end can be part of it.
        String password = etPassword.getText().toString();

        if (ssid.isEmpty()) {
            etWifiSSID.requestFocus();
            etWifiSSID.setError("Please enter wifi network SSID name");
        } else if (password.isEmpty() && !isWifiNetworkOpen) {
            etPassword.requestFocus();
            etPassword.setError("Please enter wifi network password");
        } else {
            etWifiSSID.setError(null);
            etPassword.setError(null);

            Utility.hideKeyboard(fieldToolActivity);

            etWifiSSID.clearFocus();
            etPassword.clearFocus();

            // Builds the "add_wifi" command sent to the Tempo over BLE
            JSONObject command_add_wifi = new JSONObject();
            // The puts sit in a try because JSONObject.put declares JSONException. The write after
            // the catch still runs if one of them throws, sending whatever keys were added by
            // then, but without the progress dialog.
            try {
                FieldToolActivity.wifiNickName = ssid;
                FieldToolActivity.wifiSSID = ssid;
                FieldToolActivity.wifiPassword = password;
                command_add_wifi.put("command", "add_wifi");
                command_add_wifi.put("nickname", ssid);
                command_add_wifi.put("ssid", ssid);
                command_add_wifi.put("password", password);
                command_add_wifi.put("test", password);
                command_add_wifi.put("test", true);
                fieldToolActivity.showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String commandToSend = command_add_wifi.toString();
            fieldToolActivity.m_bleWrapper.WriteData(commandToSend);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears only the password; the SSID text and isWifiNetworkOpen are left as they are.
     */
    public void resetEditPassword() {
        etPassword.setText("");
    }

    /**
     * Mark the Tempo as connected to wifi and change text color.
     */
    public void connectedToWifi() {
        // Sets only the wifi label; the internet label keeps whatever it showed before.
        tvTempoconnectedToWifiValue.setText("Yes");
        tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
    }

    public void getSerial() {
        /**
         * Command to get Tempo Serial number
         */
        JSONObject command_identify_tempo = new JSONObject();
        // The "identify_tempo" command carries a fixed serial value. The progress dialog is shown
        // before the write, and any exception from building or writing is only printed.
        try {
            command_identify_tempo.put("command", "identify_tempo");
            command_identify_tempo.put("serial", "12345");
            fieldToolActivity.showProgressDialogCustom("Fetching Tempo Details...");
            String commandToSend = command_identify_tempo.toString();
            fieldToolActivity.m_bleWrapper.WriteData(commandToSend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set main state of indication based on attached value.
     *
     * @param status "attached" or else others states.
     * @param hasIP whether the Tempo is shown as connected to wifi
     * @param hasInternet whether the Tempo is shown as connected to internet
     */
    public void tempoConnectedToWifi(String status, boolean hasIP, boolean hasInternet) {
        // status must be non-null, since equals is called on it. Only "attached" uses the two
        // flags; any other status text is shown in both labels, red for wifi and orange for
        // internet. Example: ("attached", true, false) shows wifi "Yes" in green and internet "No"
        // in red.
        if (status.equals("attached")) { //WiFi Connected
            if (hasIP) {
                tvTempoconnectedToWifiValue.setText("Yes");
                tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            } else {
                tvTempoconnectedToWifiValue.setText("No");
                tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }

            if (hasInternet) {
                tvTempoconnectedToInternet.setText("Yes");
                tvTempoconnectedToInternet.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            } else {
                tvTempoconnectedToInternet.setText("No");
                tvTempoconnectedToInternet.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }

        } else { //No WiFi Connected
            tvTempoconnectedToWifiValue.setText(status);
            tvTempoconnectedToWifiValue.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

            tvTempoconnectedToInternet.setText(status);
            tvTempoconnectedToInternet.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
        }
    }

    /**
     * Copies the networks into a new list that both the adapter and the click listener below read
     * by position, so a tapped position always matches the row drawn. The selection mark is
     * cleared before the new adapter is set.
     */
    public void wifiList(AvailableWifiNetworks availableWifiNetworks) {
        final List<AvailableWifiNetworks.NetworksItem> list = new ArrayList<>();
        list.addAll(availableWifiNetworks.getNetworks());
        selectedPostion = -1;
        WifiAdapter arrayAdapter = new WifiAdapter(getActivity(), R.layout.wifi_list_item_layout, list);
        listViewWifiNetworks.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        ListHelper.getListViewSize(listViewWifiNetworks);

        listViewWifiNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                etWifiSSID.setError(null);
                etPassword.setError(null);

                // Storing the position and notifying the adapter redraws the rows, so only the
                // tapped one shows ivSelectedWifi.
                selectedPostion = position;
                arrayAdapter.notifyDataSetChanged();

                isWifiNetworkOpen = list.get(position).isIsOpen();
                etWifiSSID.setText(list.get(position).getSsid());

                // Scrolls the ScrollView to the connect button's y position so the password and
                // connect controls come into view after a row is picked.
                scrollView.smoothScrollTo(0, (int) btnConnectToWifi.getY());

                // Secured networks put focus on the password and show the keyboard. Open
                // networks move focus to the connect button and hide the keyboard.
                if (!isWifiNetworkOpen) {
                    etPassword.requestFocus();
                    InputMethodManager imm = (InputMethodManager) fieldToolActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etPassword, InputMethodManager.SHOW_FORCED);
                } else {
                    etPassword.clearFocus();
                    etWifiSSID.clearFocus();
                    btnConnectToWifi.requestFocus();
                    Utility.hideKeyboard(fieldToolActivity);
                }
            }
        });
    }

    /**
     * Shows the wifi signal icon matching the given signal level.
     */
    private void wifiSignal(WifiAdapter.ViewHolder hldr, int level) {
        // level comes from calculateSignalLevel with 5 levels, so 0 to 4 in practice; 4 and 5
        // share the strongest icon. For any other value the row keeps the icon it already had.
        if (level == 0) {
            hldr.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_0, 0, 0, 0);
        } else if (level == 1) {
            hldr.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_1, 0, 0, 0);
        } else if (level == 2) {
            hldr.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_2, 0, 0, 0);
        } else if (level == 3) {
            hldr.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_3, 0, 0, 0);
        } else if (level == 4 || level == 5) {
            hldr.tvWifiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_wifi_4, 0, 0, 0);
        }
    }

    /**
     * Reads the fragment's selectedPostion and calls its wifiSignal, so it works only as an inner
     * class of this fragment. wifiList is the same list passed to the ArrayAdapter constructor.
     */
    public class WifiAdapter extends ArrayAdapter<AvailableWifiNetworks.NetworksItem> {

        private int ilayout;
        private Activity activity;
        List<AvailableWifiNetworks.NetworksItem> wifiList;

        WifiAdapter(Activity aActivity, int aLayout, List<AvailableWifiNetworks.NetworksItem> alist) {
            super(aActivity, aLayout, alist);
            activity = aActivity;
            wifiList = alist;
            ilayout = aLayout;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they are reused whenever wifiList sets a new list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Rows are recycled: a new row inflates the layout and caches its views in a
            // ViewHolder tag, and a reused row reads them back. The lock and selected marks below
            // are set on both branches so no state from a row's previous position is left visible.
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(ilayout, null, true);

                viewHolder = new ViewHolder();
                viewHolder.tvWifiName = view.findViewById(R.id.tv_wifi_name);
                viewHolder.ivLockedWifi = view.findViewById(R.id.iv_locked_wifi);
                viewHolder.ivSelectedWifi = view.findViewById(R.id.iv_selected_wifi);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Maps RSSI in dBm to one of 5 levels, 0 to 4; for example -100 gives 0 and -50 gives
            // 4.
            int level = WifiManager.calculateSignalLevel(wifiList.get(position).getRssi(), 5);
            viewHolder.tvWifiName.setText(wifiList.get(position).getSsid());
            wifiSignal(viewHolder, level);

            if (wifiList.get(position).isIsOpen()) {
                viewHolder.ivLockedWifi.setVisibility(View.GONE);
            } else {
                viewHolder.ivLockedWifi.setVisibility(View.VISIBLE);
            }

            if (selectedPostion == position) {
                viewHolder.ivSelectedWifi.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivSelectedWifi.setVisibility(View.GONE);
            }


            return view;
        }

        class ViewHolder {
            TextView tvWifiName;
            ImageView ivLockedWifi, ivSelectedWifi;
        }
    }
}
