/*
 * Shows the Wi-Fi networks stored on the connected device and lets the user delete one. On
 * creation it shows the host activity's progress dialog and sends the "list_wifi" command.
 * wifiListFromTempo later fills the list and installs a new WifiAdapter and row-click handler.
 * Tapping a row records its index and SSID, the delete button writes a delete_wifi JSON command
 * through the activity's m_bleWrapper, and wifiItemDeleted drops that row afterwards.
 */
package com.torratec.wifitool.userinterface.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torratec.wifitool.R;
import com.torratec.wifitool.models.ConnectedWifiListFromTempo;
import com.torratec.wifitool.userinterface.FieldToolActivity;
import com.torratec.wifitool.utils.ListHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeleteWIFINetworkSSIDTempoFragment extends Fragment {
    FieldToolActivity fieldToolActivity;
    private Button btnDisconnectTempo;
    private Button btnDelete;
    EditText etSSID;
    WifiAdapter arrayAdapter;
    private ListView listViewWifiNetworks;
    /**
     * Index into list of the row the user tapped; -1 means nothing is selected. Delete is refused
     * while it is -1; a new list and wifiItemDeleted reset it to -1.
     */
    private int deletedPostion=-1;
    /**
     * The item whose delete command was sent last; wifiItemDeleted removes it once the device
     * confirms, whatever row is selected by then.
     */
    private ConnectedWifiListFromTempo.WifiItem deletingItem;
    /**
     * Backing list handed to WifiAdapter; it is cleared and refilled in place, so the adapter
     * always reads the current rows.
     */
    List<ConnectedWifiListFromTempo.WifiItem> list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_wifi_network_ssid,container,false);
        fieldToolActivity = (FieldToolActivity) getActivity();

        // The list request is only sent when a host activity is present.
        if (fieldToolActivity != null) {
            fieldToolActivity.showProgressDialog();
            fieldToolActivity.executeCommand("list_wifi");
        }

        LinearLayout llConnectTempoWifi = view.findViewById(R.id.ll_connect_tempo_to_wifi);
        LinearLayout llViewBeacon = view.findViewById(R.id.ll_view_beacon);
        etSSID=view.findViewById(R.id.et_ssid);
        btnDisconnectTempo=view.findViewById(R.id.btn_tempo_disconnect);
        btnDelete=view.findViewById(R.id.btn_delete);
        listViewWifiNetworks=view.findViewById(R.id.listView_wifi);
       list=new ArrayList<>();

       btnDisconnectTempo.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               fieldToolActivity.disconnectTempo();
           }
       });
       btnDelete.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               // The selected index is used against the current list; a new list clears it.
               if(deletedPostion!=-1) {
                   fieldToolActivity.showProgressDialog();
                   String deleteCommand = new String(new StringBuffer());
                   JSONObject mSsidJson = new JSONObject();
                   try {
                       // Builds, for example, {"command":"delete_wifi","order":3} for a row whose
                       // getOrder() is 3, so the network is named by its order value, not its
                       // SSID.
                       mSsidJson.put("command", "delete_wifi");
                       deletingItem = list.get(deletedPostion);
                       mSsidJson.put("order", deletingItem.getOrder());
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   deleteCommand = mSsidJson.toString();
                   // The JSON text goes straight to m_bleWrapper instead of through
                   // executeCommand, which the list request uses.
                   fieldToolActivity.m_bleWrapper.WriteData(deleteCommand);

               }else{
                   Toast.makeText(fieldToolActivity,"Please select wifi network SSID to delete",Toast.LENGTH_SHORT).show();
               }
           }
       });




        llConnectTempoWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewSwitch gets 1 for the connect-to-Wi-Fi row and 2 for the beacon row.
                fieldToolActivity.viewSwitch(1);
            }
        });


        llViewBeacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldToolActivity.viewSwitch(2);
            }
        });
        return view;
    }

    /**
     * Called once the device confirms the delete. It removes the row whose delete was sent, even
     * if another row was selected in between, and clears the selection.
     */
    public void wifiItemDeleted(){
        // deletingItem is only set after a row tap, and rows exist only once wifiListFromTempo has
        // built arrayAdapter, so the adapter is non-null here; a call with no pending delete does
        // nothing.
        if(deletingItem!=null) {
            list.remove(deletingItem);
            deletingItem=null;
            arrayAdapter.notifyDataSetChanged();
            ListHelper.getListViewSize(listViewWifiNetworks);
            deletedPostion=-1;
            etSSID.setText("");
            Toast.makeText(fieldToolActivity,"Deleted successfully",Toast.LENGTH_SHORT).show();
        }
    }
    public void wifiListFromTempo(List<ConnectedWifiListFromTempo.WifiItem> list) {

        this.list.clear();
        this.list.addAll(list);
        // The previous selection index would point into the old list, so it is cleared.
        deletedPostion=-1;
        etSSID.setText("");
        // A new adapter is built for each list, over this.list, so later removals in
        // wifiItemDeleted show through it.
        arrayAdapter = new WifiAdapter(getActivity(), R.layout.wifi_list_item_layout, this.list);
        listViewWifiNetworks.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        ListHelper.getListViewSize(listViewWifiNetworks);
        listViewWifiNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped SSID is copied into etSSID, and the redraw lets getView move the
                // selected icon; tapping row 2 sets deletedPostion to 2.
                etSSID.setText(DeleteWIFINetworkSSIDTempoFragment.this.list.get(position).getSsid());
                deletedPostion=position;
                arrayAdapter.notifyDataSetChanged();
            }
        });


    }


    /**
     * Draws each network from the list it was given, which is the fragment's own list, and marks
     * the row whose position equals deletedPostion.
     */
    public class WifiAdapter extends ArrayAdapter<ConnectedWifiListFromTempo.WifiItem> {
        private Activity activity;
        private int ilayout;
        List<ConnectedWifiListFromTempo.WifiItem> wifiList;



        public WifiAdapter(Activity activity, int resource, List<ConnectedWifiListFromTempo.WifiItem> objects) {
            super(activity, resource, objects);
            this.activity = activity;
            this.wifiList = objects;
            this.ilayout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A row view is inflated once and its child views are cached in a ViewHolder tag;
            // recycled views reuse that holder.
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(ilayout, null, true);
                holder = new ViewHolder();
                holder.tvWifiName = (TextView) view.findViewById(R.id.tv_wifi_name);
                holder.ivSelectedWifi = view.findViewById(R.id.iv_selected_wifi);
                holder.ivLockedWifi = view.findViewById(R.id.iv_locked_wifi);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvWifiName.setText(wifiList.get(position).getSsid());
            // The lock icon is always hidden, and the selected icon is set in both branches so a
            // recycled view drops its previous row's mark.
            holder.ivLockedWifi.setVisibility(View.GONE);
            if(deletedPostion==position){
                holder.ivSelectedWifi.setVisibility(View.VISIBLE);
            }else{
                holder.ivSelectedWifi.setVisibility(View.GONE);
            }

            return view;

        }

        class ViewHolder {
           TextView tvWifiName;
           ImageView ivSelectedWifi,ivLockedWifi;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a row above is removed.
            return position;
        }
    }
}
