package com.torratec.wifitool.userinterface.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.torratec.wifitool.R;
import com.torratec.wifitool.common.RoomDescriptionSort;
import com.torratec.wifitool.common.RoomTypeSort;
import com.torratec.wifitool.models.RoomDetails;
import com.torratec.wifitool.services.ApiClient;
import com.torratec.wifitool.services.ApiInterface;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.userinterface.App;
import com.torratec.wifitool.userinterface.ScanSerialActivity;
import com.torratec.wifitool.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Install tab of InstallEditBeaconActivity, the twin of EditBeaconFragment on the same layouts. It
 * lists the beacon descriptions that have no beacon serial yet; a row's scan icon opens the
 * barcode scanner for that description.
 */
public class InstallBeaconFragment extends Fragment {
    roomAdapter arrayAdapter;
    EditText etSearch;
    private ListView listViewRoomDetails;
    private RelativeLayout rlEmpty;
    Context ctx;
    /**
     * list is what the adapter shows. allDetailswithoutFilter keeps the full filtered server
     * result, so the search filter can be undone.
     */
    ArrayList<RoomDetails.MessageItem> list, allDetailswithoutFilter = new ArrayList<>();

    /**
     * Must match the code InstallEditBeaconActivity checks in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 4;
    /**
     * Description id of the row whose scan waits for the camera permission.
     */
    private int scanDescriptionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install_edit_beacons, container, false);
        ctx = requireActivity();
        rlEmpty = view.findViewById(R.id.rl_empty);
        listViewRoomDetails = view.findViewById(R.id.listView);
        list = new ArrayList<>();
        arrayAdapter = new roomAdapter(getActivity(), R.layout.install_edit_list_item, list);
        listViewRoomDetails.setAdapter(arrayAdapter);
        ImageView ivSort = view.findViewById(R.id.iv_sort);
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBeaconDialogFragment beaconDialogFragment = new SortBeaconDialogFragment();
                Bundle mBundle = new Bundle();
                mBundle.putInt("Screen", 1);
                beaconDialogFragment.setArguments(mBundle);
                beaconDialogFragment.show(requireActivity().getSupportFragmentManager(), beaconDialogFragment.getTag());
            }
        });
        etSearch = view.findViewById(R.id.et_search);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As in EditBeaconFragment: an empty query rebuilds list from the full copy, any
                // other query filters the full copy.
                if (TextUtils.isEmpty(s.toString())) {
                    list.clear();
                    resetList(allDetailswithoutFilter);
                } else {
                    ArrayList<RoomDetails.MessageItem> filteredList = filter(allDetailswithoutFilter, s.toString());

                    setfilter(filteredList);
                }
            }
        });

        return view;
    }

    private void getRoomDetails() {
        if (Utility.isConnectingToInternet((Activity) ctx, ctx)) {

            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);

            progressDialog.show();

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<RoomDetails> call = apiService.getRoomDetails("test_key", SharedPreferenceManager.getAuthToken(ctx),
                    SharedPreferenceManager.getInstitutionId(ctx), SharedPreferenceManager.getFacilityId(ctx));
            call.enqueue(new Callback<RoomDetails>() {
                @Override
                public void onResponse(Call<RoomDetails> call, Response<RoomDetails> response) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200 && response.body() != null && response.body().getResponseCode() != null
                            && !response.body().getResponseCode().trim().isEmpty()) {
                        System.out.println("Status RoomDetailsWithoutSerial code:" + response.body().getResponseCode());

                        // Only code 100 refreshes the list. Any other code leaves the current rows
                        // unchanged and shows no message.
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {

                            list.clear();
                            allDetailswithoutFilter.clear();
                            // Only descriptions without a beacon serial can have a beacon
                            // installed; the others are on the Edit tab.
                            for (RoomDetails.MessageItem item : response.body().getMessage()) {
                                if (item.getRloc() == null || item.getRloc().isEmpty()) {
                                    list.add(item);
                                }
                            }
                            if (list.size() > 0) {

                                listViewRoomDetails.setVisibility(View.VISIBLE);
                                rlEmpty.setVisibility(View.GONE);

                                allDetailswithoutFilter.addAll(list);
                                arrayAdapter.notifyDataSetChanged();
                            } else {
                                showEmpty();
                            }
                        }
                    } else {
                        Toast.makeText(ctx, ctx.getResources().
                                getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RoomDetails> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().
                            getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    void showEmpty() {

        listViewRoomDetails.setVisibility(View.GONE);
        rlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Each resume clears the search text and reloads from the server. A camera permission granted
     * while this tab was paused (App.isGotoScanPage) then opens the scanner for the row that asked
     * for it; the flag is cleared so that it is used once.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        etSearch.setText("");
        getRoomDetails();
        if (App.isGotoScanPage) {
            App.isGotoScanPage = false;
            startScan(scanDescriptionId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the sort choice as a plain String, matched without regard to case. The event does
     * not tell which tab's sheet posted it, so only a value equal to this tab's stored choice is
     * applied.
     */
    @Subscribe
    public void getMessage(String str) {

        Log.d("TAG", "selected radio button value" + str);
        if (str != null && str.equals(App.selectedRbInstall)) {
            if (str.equalsIgnoreCase("ROOMID")) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Collections.sort(list, new RoomTypeSort());
                        Collections.sort(allDetailswithoutFilter, new RoomTypeSort());
                        arrayAdapter.notifyDataSetChanged();
                    }
                });

            } else if (str.equalsIgnoreCase("ROOMDESC")) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Collections.sort(list, new RoomDescriptionSort());
                        Collections.sort(allDetailswithoutFilter, new RoomDescriptionSort());
                        arrayAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

    }

    /**
     * Without the camera permission it is asked for through the activity, whose result handler
     * sets App.isGotoScanPage for onResume; with it the scanner opens at once.
     */
    private void scanBeacon(int descriptionId) {
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            scanDescriptionId = descriptionId;
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        } else {
            startScan(descriptionId);
        }
    }

    private void startScan(int descriptionId) {
        Intent intent = new Intent(ctx, ScanSerialActivity.class);
        intent.putExtra("id", descriptionId);
        startActivity(intent);
    }

    private ArrayList<RoomDetails.MessageItem> filter(ArrayList<RoomDetails.MessageItem> pl, String query) {
        query = query.toLowerCase();
        final ArrayList<RoomDetails.MessageItem> filteredList = new ArrayList<>();
        for (RoomDetails.MessageItem y : pl) {
            final String text = y.getDescription().toLowerCase();
            if (text.contains(query)) {
                filteredList.add(y);
            }
        }
        return filteredList;
    }

    public void setfilter(ArrayList<RoomDetails.MessageItem> roomItems) {

        this.list.clear();
        this.list.addAll(roomItems);

        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Same as EditBeaconFragment.resetList: every item of the full copy is added back.
     */
    public void resetList(ArrayList<RoomDetails.MessageItem> roomItems) {

        for (int i = 0; i < roomItems.size(); i++) {
            list.add(roomItems.get(i));
        }

        if (list.size() < 1)
            listViewRoomDetails.setVisibility(View.GONE);
        else
            listViewRoomDetails.setVisibility(View.VISIBLE);
        arrayAdapter.notifyDataSetChanged();
    }

    public class roomAdapter extends ArrayAdapter<RoomDetails.MessageItem> {
        private Activity activity;
        private int ilayout;
        List<RoomDetails.MessageItem> roomDetails;

        public roomAdapter(Activity activity, int resource, List<RoomDetails.MessageItem> objects) {
            super(activity, resource, objects);
            this.activity = activity;
            this.roomDetails = objects;
            this.ilayout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(ilayout, null, true);
                holder = new ViewHolder();
                holder.tvRoomDescription = (TextView) view.findViewById(R.id.tv_room_description);
                holder.tvRoomType = (TextView) view.findViewById(R.id.tv_room_type);
                holder.tvSerial = (TextView) view.findViewById(R.id.tv_beacon_serial);
                holder.ivEdit = (ImageView) view.findViewById(R.id.iv_edit);
                holder.ivScan = (ImageView) view.findViewById(R.id.iv_scan);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvRoomDescription.setText(roomDetails.get(position).getDescription());
            holder.tvRoomType.setText(roomDetails.get(position).getRoomName());
            // Rows here have no serial, and editing is the Edit tab's job.
            holder.tvSerial.setVisibility(View.GONE);
            holder.ivEdit.setVisibility(View.GONE);
            holder.ivScan.setVisibility(View.VISIBLE);
            holder.ivScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanBeacon(roomDetails.get(position).getId());
                }
            });

            return view;

        }

        class ViewHolder {
            TextView tvRoomDescription, tvRoomType, tvSerial;
            ImageView ivScan, ivEdit;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
