/*
 * Lists rooms fetched from the server for the stored institution and facility, with a search box
 * and a sort sheet, and opens BeaconDetailsActivity in edit mode for a tapped room. Two lists work
 * together: list is what roomAdapter draws, and allDetailswithoutFilter holds every row from the
 * last successful fetch. Searches rebuild list from that copy, and an empty search restores it.
 * Each onResume registers for EventBus sort events, clears the search and refetches, and onPause
 * unregisters. Sorts are applied to both lists so the order survives a search.
 */
package com.torratec.wifitool.userinterface.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torratec.wifitool.R;
import com.torratec.wifitool.common.RoomDescriptionSort;
import com.torratec.wifitool.common.RoomTypeSort;
import com.torratec.wifitool.models.RoomDetails;
import com.torratec.wifitool.services.ApiClient;
import com.torratec.wifitool.services.ApiInterface;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.userinterface.App;
import com.torratec.wifitool.userinterface.BeaconDetailsActivity;
import com.torratec.wifitool.userinterface.FieldToolActivity;
import com.torratec.wifitool.utils.ListHelper;
import com.torratec.wifitool.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditBeaconFragment extends Fragment {
    roomAdapter arrayAdapter;
    EditText etSearch;
    private ListView listViewRoomDetails;
    private RelativeLayout rlEmpty;
    Context ctx;
    /**
     * list is created in onCreateView and handed to roomAdapter, so it must be changed in place;
     * allDetailswithoutFilter is refilled only by a fetch whose response code is 100.
     */
    ArrayList<RoomDetails.MessageItem> list, allDetailswithoutFilter = new ArrayList<>();

    FieldToolActivity fieldToolActivity;
    EditText etSSID;

    private Button btnDisconnectTempo;
    private Button btnDelete;

    private int deletedPostion=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view= inflater.inflate(R.layout.fragment_install_edit_beacons,container,false);
        // ctx is the host activity; the progress dialog, toasts and edit Intent use it, and
        // getRoomDetails casts it back to Activity.
        ctx=requireActivity();
       rlEmpty = view.findViewById(R.id.rl_empty);
        listViewRoomDetails =  view.findViewById(R.id.listView);
        ImageView ivSearch=view.findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
       list=new ArrayList<>();
       arrayAdapter = new roomAdapter(getActivity(), R.layout.install_edit_list_item, list);
       listViewRoomDetails.setAdapter(arrayAdapter);
       ImageView ivSort=view.findViewById(R.id.iv_sort);
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort sheet gets Screen 2 in its arguments; sort choices are handled by
                // getMessage.
                SortBeaconDialogFragment beaconDialogFragment = new SortBeaconDialogFragment();
                Bundle mBundle = new Bundle();
                mBundle.putInt("Screen",2);
                beaconDialogFragment.setArguments(mBundle);
                beaconDialogFragment.show(requireActivity().getSupportFragmentManager(), beaconDialogFragment.getTag());
            }
        });
       etSearch=view.findViewById(R.id.et_search);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // When user changed the Text
                if (TextUtils.isEmpty(s.toString())) {
                    // list is cleared first because resetList only appends.
                    list.clear();
                    resetList(allDetailswithoutFilter);
                }


                else {
                    // Filtering starts from the full copy, not the visible rows, so deleting
                    // characters can widen the result again.
                    ArrayList<RoomDetails.MessageItem> filteredList = filter(allDetailswithoutFilter, s.toString());

                    setfilter(filteredList);
                }
            }
        });


        return view;

    }

    private void getRoomDetails() {
        // With no connection nothing is fetched and the current rows stay.
        if (Utility.isConnectingToInternet((Activity) ctx, ctx)) {

            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);

            progressDialog.show();

            ApiInterface apiService =  ApiClient.getClient().create(ApiInterface.class);
            // The request carries the stored auth token, institution id and facility id from
            // SharedPreferenceManager.
            Call<RoomDetails> call = apiService.getRoomDetails("test_key",SharedPreferenceManager.getAuthToken(ctx),
                    SharedPreferenceManager.getInstitutionId(ctx),SharedPreferenceManager.getFacilityId(ctx));
            call.enqueue(new Callback<RoomDetails>() {
                @Override
                public void onResponse(Call<RoomDetails> call, Response<RoomDetails> response) {

                    // The dialog is dismissed before any branch, so it closes on every response.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if (response.body() != null && response.body().getResponseCode() != null) {
                        System.out.println("Status RoomDetailsWithoutSerial code:" + response.body().getResponseCode());
                         // A body with a response code but an HTTP status other than 200 only
                         // shows the error toast.
                         if(response.code() == 200){

                             if (response.body() != null) {

                                 if (response.body().getResponseCode() != null && !response.body().getResponseCode().trim().isEmpty()) {

                                     // Only response code 100 updates the rows; any other numeric
                                     // code leaves both lists unchanged and shows no message.
                                     if (Integer.parseInt(response.body().getResponseCode()) == 100) {

                                         // Both lists are cleared before copying, so a refetch
                                         // replaces rows instead of adding to them; an empty
                                         // result leaves both empty and shows the empty view.
                                         list.clear();
                                         allDetailswithoutFilter.clear();
                                         list.addAll(response.body().getMessage());
                                         if (list.size() > 0) {

                                             listViewRoomDetails.setVisibility(View.VISIBLE);
                                             rlEmpty.setVisibility(View.GONE);

                                                // The full copy is taken right after the fetch,
                                                // before any filter applies.
                                                allDetailswithoutFilter.addAll(list);
                                                arrayAdapter.notifyDataSetChanged();
                                         }

                                         else {
                                             showEmpty();
                                         }


                                     }

                                 } else {
                                     Toast.makeText(ctx, ctx.getResources().
                                             getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                                 }

                             } else {
                                 Toast.makeText(ctx, ctx.getResources().
                                         getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                             }
                        }
                         else {
                             Toast.makeText(ctx, ctx.getResources().
                                     getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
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
    /**
     * Swaps the list for the empty-state layout.
     */
    void showEmpty(){

        listViewRoomDetails.setVisibility(View.GONE);
        rlEmpty.setVisibility(View.VISIBLE);
    }

    @Override

    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so getMessage only runs while the fragment
        // is attached and requireActivity() can be used.
        EventBus.getDefault().register(this);
        // Clearing the search box fires afterTextChanged, which rebuilds list from the previous
        // full copy before the fetch replaces both lists.
        etSearch.setText("");
        getRoomDetails();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }
    /**
     * Receives the sort choice as a plain String, matched without regard to case. Other values,
     * and values other than this tab's stored choice (the Install tab's sheet posts too), are
     * ignored.
     */
    @Subscribe
    public void getMessage(String str) {

        Log.d("TAG","selected radio button value"+str);
        if(str!=null && str.equals(App.selectedRbEdit)) {
            if(str.equalsIgnoreCase("ROOMID")){
               // EventBus's default thread mode calls a subscriber on the posting thread, so the
               // sorts and redraw are moved onto the UI thread, where the adapter reads the list.
               requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The visible list and the full copy are both sorted, so clearing a
                        // search filter brings back every row in the chosen order.
                        Collections.sort(list, new RoomTypeSort());
                        Collections.sort(allDetailswithoutFilter, new RoomTypeSort());
                        arrayAdapter.notifyDataSetChanged();
                    }
                });


            }else if(str.equalsIgnoreCase("ROOMDESC")){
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
     * Only the visible rows are replaced; allDetailswithoutFilter is untouched, so an emptied
     * search shows the fetched copy instead of these rows. The item click listener does nothing.
     */
    public void roomDetails(List<RoomDetails.MessageItem> list) {

        this.list.clear();
        this.list.addAll(list);
        arrayAdapter.notifyDataSetChanged();
        ListHelper.getListViewSize(listViewRoomDetails);
        listViewRoomDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


    }
    /**
     * Case-insensitive substring match on each description, lowercased in the default locale:
     * query "Lab" keeps "Main lab 2" and drops "Office". Matches keep the input's order in a new
     * list, and pl is not changed.
     */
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


    /**
     * Replaces the visible rows with a filtered result; the full copy is kept for later searches.
     */
    public void setfilter(ArrayList<RoomDetails.MessageItem> roomItems){

        this.list.clear();
        this.list.addAll(roomItems);

        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Every item of the full copy is added back, with or without a room name.
     */
    public void resetList(ArrayList<RoomDetails.MessageItem> roomItems){

        list.addAll(roomItems);

        // The list is hidden when no rows were added back and shown otherwise.
        if(list.size()<1)
            listViewRoomDetails.setVisibility(View.GONE);
        else
            listViewRoomDetails.setVisibility(View.VISIBLE);
        arrayAdapter.notifyDataSetChanged();
    }
    /**
     * Draws each room from the list it was built over, which is the fragment's list, showing the
     * description, the room name and, when present, the Rloc serial.
     */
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
            // Row views are inflated once and their children are cached in a ViewHolder tag.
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
            // The serial line is hidden when getRloc() is null or empty and made visible
            // otherwise, so recycled rows show the right state.
            if(roomDetails.get(position).getRloc()!=null&&!roomDetails.get(position).getRloc().isEmpty()){
                holder.tvSerial.setVisibility(View.VISIBLE);
                holder.tvSerial.setText(roomDetails.get(position).getRloc());

            }else{
                holder.tvSerial.setVisibility(View.GONE);
            }
            // The scan icon is always hidden on this screen.
            holder.ivScan.setVisibility(View.GONE);
            // A new listener is set on each bind, so a recycled row opens the room it now shows,
            // with id, beacon_id, serial and screen "edit" as extras.
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, BeaconDetailsActivity.class);
                    intent.putExtra("id",roomDetails.get(position).getId() );
                    intent.putExtra("beacon_id",roomDetails.get(position).getBeaconId() );
                    intent.putExtra("serial",roomDetails.get(position).getRloc() );
                    intent.putExtra("screen","edit" );
                    startActivity(intent);
                }
            });

            return view;

        }

        class ViewHolder {
            TextView tvRoomDescription,tvRoomType,tvSerial;
            ImageView ivScan,ivEdit;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change with filtering and sorting.
            return position;
        }
    }
}
