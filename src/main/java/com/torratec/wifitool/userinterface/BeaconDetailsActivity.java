/*
 * Shows and edits one beacon's placement: its serial, description, room type, location (sub-room)
 * type and room identifier. onCreate reads the intent extras, seeds four spinner adapters with a
 * placeholder at index 0, and requests the edit record for the "id" extra. When that record
 * arrives, four list requests start together; each one fills its spinner and preselects the entry
 * that matches the record, and they share one loading dialog that closes when the last of the four
 * flags is set. Save runs local validation, then a server duplicate-serial check, and sends the
 * update only if that check passes. On the edit screen a remove icon asks for confirmation and
 * calls the remove endpoint; a successful update or removal finishes the activity.
 */
package com.torratec.wifitool.userinterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torratec.wifitool.R;
import com.torratec.wifitool.models.AllBeaconDescriptionListModel;
import com.torratec.wifitool.models.BeaconDescriptionForEditModel;
import com.torratec.wifitool.models.CommonResponse;
import com.torratec.wifitool.models.RoomIdentifierListModel;
import com.torratec.wifitool.models.RoomTypeFacilityListModel;
import com.torratec.wifitool.models.SubRoomTypeListModel;
import com.torratec.wifitool.models.UpdateBeaconModel;
import com.torratec.wifitool.models.ValidationBeaconModel;
import com.torratec.wifitool.services.ApiClient;
import com.torratec.wifitool.services.ApiInterface;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * All Retrofit callbacks below are delivered on the Android main thread, so the loading flags and
 * lists are only read and written from that thread and need no locking.
 */
public class BeaconDetailsActivity extends AppCompatActivity {
    private Context ctx;
    private Button btnSave, btnCancel;
    private AutoCompleteTextView actDrop, actLocationType, actRoomIdentifier, actRoomDescription;
    private Spinner spBeaconDescription,spRoomType,spLocationType,spRoomIdentifier;
    private EditText txtEditBeaconSerial;
    private TextInputLayout txtInputBeaconSerial, txtInputLocationType, txtInputRoomIdentifier, txtInputRoomDescription;
    String[] items = {"item 1", "item 2", "item 3"};
    String[] items1={};
    AllBeaconDescriptionListModel allBeaconDescriptionListModel;
    RoomTypeFacilityListModel roomTypeFacilityListModel;
    SubRoomTypeListModel subRoomTypeListModel;
    RoomIdentifierListModel roomIdentifierListModel;
    BeaconDescriptionForEditModel beaconDescriptionForEditModel;
    /**
     * These lists back the four spinner adapters. Index 0 always holds a default-constructed
     * placeholder, which validate() treats as "nothing chosen", and every reload keeps it and
     * replaces only the entries after it.
     */
    List<RoomIdentifierListModel.Result> roomIdentifierList;
    List<AllBeaconDescriptionListModel.Message> beaconDescriptionList;
    List<SubRoomTypeListModel.Message> subRoomTypeList;
    List<RoomTypeFacilityListModel.Message> roomTypeFacilityList;
    /**
     * Set by validateBeaconId from the duplicate-serial response and checked again by
     * updateBeaconDetails, so an update is sent only after a check that reported no duplicate.
     */
    boolean isValidateBeaconId;
    ArrayAdapter<AllBeaconDescriptionListModel.Message> allBeaconDescriptionListAdapter;
    ArrayAdapter<RoomTypeFacilityListModel.Message> roomTypeFacilityListAdapter;
    ArrayAdapter<SubRoomTypeListModel.Message> subRoomTypeListAdapter;
    ArrayAdapter<RoomIdentifierListModel.Result> roomIdentifierListAdapter;
    /**
     * The last spinner positions set by the loaders or by a handled user change. The selection
     * listeners compare the incoming position with these to tell a real user change apart from the
     * callback that the programmatic preselection fires.
     */
    int beaconDescriptionSelectedPosition,subRoomType,roomType,roomIdentifier;
    /**
     * The first entry of the edit record's message list. Only that first entry is ever read; the
     * loaders compare their lists against its ids.
     */
    BeaconDescriptionForEditModel.Message beaconDescriptionForEditModelData;
    /**
     * Ids of the items currently selected in the room type, location type and room identifier
     * spinners. The listeners update them on every selection, including the placeholder, and
     * updateBeaconDetails sends them to the server.
     */
    private int selectedRoomTypeId, selectedSubRoomId, selectedRoomIdentifierId;
    /**
     * Description text of the selected description item, sent as-is in the update request.
     */
    private String selectedRoomDescrption;
    /**
     * isRoomType, isSubRoomType, isRoomDescription and isRoomIdentifier are cleared when their
     * request starts and set when it responds or fails; a response dismisses the shared dialog
     * only when the other three are already set. isRoomTypeSelected marks a sub-room load started
     * by the user changing the room type.
     */
    private boolean isRoomType=false,isSubRoomType=false, isRoomDescription=false,isRoomIdentifier=false,isRoomTypeSelected=false;
    /**
     * Shared by the edit-data, sub-room, validation and update requests. Each of those assigns a
     * new dialog here, and callbacks dismiss whichever dialog the field holds at the time they
     * run.
     */
    ProgressDialog progressDialog;
    /**
     * Id of the edit record to load; stays 0 when the "id" extra is absent.
     */
    int id;
    /**
     * Beacon id from the "beacon_id" extra, used only by removeBeacon; stays 0 when absent.
     */
    int beaconID;
    /**
     * Serial passed in the "serial" extra; when present it prefills the serial field.
     */
    String scannedBeaconSerial;
    LinearLayout llRemoveBeacon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_details);
        ctx = this;
        // Starts as an empty string so the equals check below has a non-null receiver when no
        // "screen" extra was passed.
        String screen = "";
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra is read only if present; otherwise the field keeps its default of 0 or
            // null.
            if (getIntent().hasExtra("id")) {
                id = bundle.getInt("id");
            }
            if (getIntent().hasExtra("beacon_id")) {

                beaconID = bundle.getInt("beacon_id");
            }
            if (getIntent().hasExtra("serial")) {

                scannedBeaconSerial = bundle.getString("serial");
            }
            if (getIntent().hasExtra("screen")) {
                screen = bundle.getString("screen");
            }
        }
        // Only the "edit" screen makes the remove row visible and wires its icon; for any other
        // value the row keeps the visibility set by the layout.
        if (screen.equals("edit")){
            llRemoveBeacon=(LinearLayout)findViewById(R.id.ll_remove_beacon);
            llRemoveBeacon.setVisibility(View.VISIBLE);
            ImageView ivRemoveBeacon=(ImageView)findViewById(R.id.iv_remove_beacon);
            ivRemoveBeacon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveConfirmDialog(
                            "Remove Beacon",
                            "Are you sure you want to remove this beacon?");

                }
            });
        }

        allBeaconDescriptionListModel=new AllBeaconDescriptionListModel();
        beaconDescriptionList=new ArrayList<>();
        roomTypeFacilityList=new ArrayList<>();
        subRoomTypeList=new ArrayList<>();
        roomIdentifierList=new ArrayList<>();
        ArrayAdapter adp=new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,items);
        // Each list starts with an empty placeholder entry at position 0
        AllBeaconDescriptionListModel.Message message=new AllBeaconDescriptionListModel.Message();
        beaconDescriptionList.add(message);
        allBeaconDescriptionListAdapter=new ArrayAdapter<AllBeaconDescriptionListModel.Message>(this, android.R.layout.simple_spinner_dropdown_item,beaconDescriptionList
        );
        RoomTypeFacilityListModel.Message message1=new RoomTypeFacilityListModel.Message();

        roomTypeFacilityList.add(message1);
        roomTypeFacilityListAdapter = new ArrayAdapter<RoomTypeFacilityListModel.Message>(this, android.R.layout.simple_spinner_dropdown_item,roomTypeFacilityList
        );

        SubRoomTypeListModel.Message message3=new SubRoomTypeListModel.Message();
        subRoomTypeList.add(message3);
        subRoomTypeListAdapter=new ArrayAdapter<SubRoomTypeListModel.Message>(this, android.R.layout.simple_spinner_dropdown_item,subRoomTypeList
        );
        RoomIdentifierListModel.Result result=new RoomIdentifierListModel.Result();
        roomIdentifierList.add(result);
        roomIdentifierListAdapter=new ArrayAdapter<RoomIdentifierListModel.Result>(this, android.R.layout.simple_spinner_dropdown_item,roomIdentifierList
        );
        // Tints the action bar back arrow white with SRC_ATOP, which keeps the icon's shape and
        // replaces its colour.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        txtEditBeaconSerial=(EditText)findViewById(R.id.txt_edit_beacon_serial);
        // Prefills the serial before the input filters below are attached, so this text is not
        // upper-cased or cut to 12 characters by them.
        if (scannedBeaconSerial!=null){
            txtEditBeaconSerial.setText(scannedBeaconSerial);
        }
        txtEditBeaconSerial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        spBeaconDescription=(Spinner)findViewById(R.id.sp_beacon_description);
        spLocationType=(Spinner)findViewById(R.id.sp_location_type);
        spRoomIdentifier=(Spinner)findViewById(R.id.sp_room_identifier);
        spRoomType=(Spinner)findViewById(R.id.sp_room_type);
        btnSave=(Button)findViewById(R.id.btn_save);
        btnCancel=(Button)findViewById(R.id.btn_cancel);
        // The dropdown rows use the same platform layout as the closed spinner, a single text
        // view; validate() relies on that when it casts the selected view to TextView.
        allBeaconDescriptionListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        roomTypeFacilityListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subRoomTypeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roomIdentifierListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBeaconDescription.setAdapter(allBeaconDescriptionListAdapter);
        spRoomType.setAdapter(roomTypeFacilityListAdapter);
        spLocationType.setAdapter(subRoomTypeListAdapter);
        spRoomIdentifier.setAdapter(roomIdentifierListAdapter);
        // Starts the load chain. The four list requests run only after this response, because each
        // one compares against the record and the room identifier request needs its floor id.
        getBeaconDescriptionForEditData(id);

        // AllCaps upper-cases letters as they are entered and LengthFilter rejects input beyond 12
        // characters, so typed or pasted serials stay within 12 characters.
        txtEditBeaconSerial.setFilters(new InputFilter[] {new InputFilter.AllCaps(),new InputFilter.LengthFilter(12)});

        txtEditBeaconSerial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting the adapter fires an initial selection at position 0 while
        // beaconDescriptionSelectedPosition is still 0, so that first callback triggers no reload.
        spBeaconDescription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder at position 0 is a default-constructed item, so its description
                // is whatever that object holds by default.
                AllBeaconDescriptionListModel.Message item = (AllBeaconDescriptionListModel.Message) parent.getSelectedItem();
                selectedRoomDescrption=item.getDescription();
                // Picking a different description reloads the edit data for that description's id.
                if (beaconDescriptionSelectedPosition!=position) {
                    System.out.println("sharon "+item.getId());
                    // Reloads the whole form for the chosen description's id: new edit record,
                    // then all four lists reselected against it. The stored position is updated by
                    // getAllBeaconDescriptionData when that reload completes, not here. For
                    // example, if the loader left position 3 selected and the user picks 5, the
                    // positions differ and a reload starts.
                    getBeaconDescriptionForEditData(item.getId());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // After getRoomTypeFacilityData preselects an index it stores that same index in roomType,
        // so the callback fired by the preselection sees equal positions and does not reload
        // sub-rooms.
        spRoomType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RoomTypeFacilityListModel.Message item = (RoomTypeFacilityListModel.Message) parent.getSelectedItem();
                selectedRoomTypeId=item.getRoomId();
                if (roomType!=position) {
                    // Must be set before the call, since getSubRoomTypeData reads it to decide
                    // whether to open its own dialog and reset the sub-room list.
                    isRoomTypeSelected=true;
                    getSubRoomTypeData(item.getRoomId());
                    // Stored at once so further callbacks for the same position do not start
                    // another sub-room request.
                    roomType=spRoomType.getSelectedItemPosition();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Only records the selected sub-room id; a change of location type starts no request.
        spLocationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SubRoomTypeListModel.Message item = (SubRoomTypeListModel.Message) parent.getSelectedItem();
                selectedSubRoomId=item.getSubroomId();
                if (subRoomType!=position) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Records the facility room id of the selected row, including the placeholder's default
        // id; updateBeaconDetails sends null instead while the placeholder is selected.
        spRoomIdentifier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RoomIdentifierListModel.Result item = (RoomIdentifierListModel.Result) parent.getSelectedItem();
                selectedRoomIdentifierId=item.getFacilityRoomId();
                if (roomIdentifier!=position) {
                    selectedRoomIdentifierId=item.getFacilityRoomId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Save first runs validate(), which marks every invalid field, and only then asks the
        // server whether the serial is a duplicate, passing the record's beacon id and the current
        // text.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validate()) {
                    validateBeaconId(beaconDescriptionForEditModel.getMessage().get(0).getBeaconId(),
                            txtEditBeaconSerial.getText().toString());
                }


            }
        });
        // Leaves without saving; nothing already sent to the server is undone.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public void getSelectedRoomDescription(){
        AllBeaconDescriptionListModel.Message item = (AllBeaconDescriptionListModel.Message) spBeaconDescription.getSelectedItem();

    }
    /**
     * The dialog cannot be dismissed by back or an outside touch, so only Yes or Cancel close it;
     * Yes closes it before starting the removal request.
     */
    public void showRemoveConfirmDialog(String title, String message) {
        new AlertDialog.Builder(BeaconDetailsActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                removeBeacon();
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    /**
     * Does nothing when the connectivity check fails. Uses its own local dialog rather than the
     * shared field, so it does not replace a dialog the other requests may still dismiss.
     */
    private void removeBeacon() {
        if (Utility.isConnectingToInternet(BeaconDetailsActivity.this,ctx)) {
            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Credentials and scope come from the stored auth token, institution id and facility
            // id; the beacon is identified by beaconID from the intent extras.
            Call<CommonResponse> call = apiService.removeBeaconAPI("test_key", SharedPreferenceManager.getAuthToken(ctx),
                    SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx), "5",String.valueOf(beaconID));
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, retrofit2.Response<CommonResponse> response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Success needs both HTTP 200 and a body response code that parses to 100; any
                    // other code shows the generic error and keeps the screen open.
                    // Integer.parseInt throws NumberFormatException if the code is not a decimal
                    // integer.
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_beacon_removed_success), Toast.LENGTH_LONG).show();

                            finish();
                        } else {

                                Toast.makeText(ctx,
                                        ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ctx,
                                ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // Called for network errors or a body that cannot be converted; the dialog is
                    // closed and the screen stays open.
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Opens the shared dialog and, on success, leaves it open: the four list callbacks close it.
     * Only the error paths here dismiss it directly.
     */
    private void getBeaconDescriptionForEditData(int id) {
        if (Utility.isConnectingToInternet(BeaconDetailsActivity.this,ctx)) {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<BeaconDescriptionForEditModel> call = apiService.getBeaconDescriptionForEdit("test_key", SharedPreferenceManager.getAuthToken(ctx), SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx), String.valueOf(id));
            call.enqueue(new Callback<BeaconDescriptionForEditModel>() {
                @Override
                public void onResponse(Call<BeaconDescriptionForEditModel> call, retrofit2.Response<BeaconDescriptionForEditModel> response) {
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                          beaconDescriptionForEditModel = response.body();
                          // Only the first record in the message list is kept; all later
                          // comparisons and update parameters read from it.
                          beaconDescriptionForEditModelData=beaconDescriptionForEditModel.getMessage().get(0);
                            System.out.println("beaconddescriptioneditdata"+beaconDescriptionForEditModelData.getBeaconId());
                            // All four requests are started in this one main-thread pass, and each
                            // clears its own flag when it starts, so all four flags are false
                            // before any of their callbacks run and only the last response to
                            // arrive finds the other three set.
                            getAllBeaconDescriptionData();
                            getRoomTypeFacilityData();
                            // Loads sub-rooms for the record's own room id, so the location
                            // spinner matches the saved room type rather than the one currently
                            // shown.
                            getSubRoomTypeData(beaconDescriptionForEditModel.getMessage().get(0).getRoomId());
                            getRoomIdentifierData();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(ctx,
                                ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BeaconDescriptionForEditModel> call, Throwable t) {
                    progressDialog.dismiss();

                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Fetches all descriptions for the facility and selects the one whose id matches the edit
     * record.
     */
    private void getAllBeaconDescriptionData() {
        if (Utility.isConnectingToInternet(BeaconDetailsActivity.this, ctx)) {
            isRoomDescription=false;
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<AllBeaconDescriptionListModel> call = apiService.getAllBeaconDescription("test_key", SharedPreferenceManager.getAuthToken(ctx), SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx));
            call.enqueue(new Callback<AllBeaconDescriptionListModel>() {
                @Override
                public void onResponse(Call<AllBeaconDescriptionListModel> call, retrofit2.Response<AllBeaconDescriptionListModel> response) {
                    // Set before the dialog check. If this response arrives last, the other three
                    // flags are already true and it closes the dialog; if it arrives first, the
                    // dialog stays open for the others.
                    isRoomDescription=true;
                    // The shared loading dialog closes once all four lists have loaded
                    if (progressDialog.isShowing() && isRoomType && isSubRoomType && isRoomIdentifier) {
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                          int flag=1;
                            AllBeaconDescriptionListModel model = response.body();
                            // The server rows replace the earlier ones. The placeholder at index
                            // 0 is kept.
                            beaconDescriptionList.subList(1, beaconDescriptionList.size()).clear();
                            for (int i=0;i<model.getMessage().size();i++){
                                beaconDescriptionList.add(model.getMessage().get(i));
                            }


                            allBeaconDescriptionListAdapter.notifyDataSetChanged();
                            // Index 0 is skipped so the placeholder can never match; the first
                            // entry whose id equals the record's id is selected, and if none
                            // matches the placeholder is selected.
                            for (int i=0;i<beaconDescriptionList.size();i++){
                                if (i!=0) {
                                    if (beaconDescriptionForEditModel.getMessage().get(0).getId()==beaconDescriptionList.get(i).getId()) {
                                        spBeaconDescription.setSelection(i);
                                        flag=0;
                                        break;
                                    }
                                }
                            }
                            if (flag==1){
                                spBeaconDescription.setSelection(0);
                            }
                            // Stored so the selection callback fired by setSelection sees the same
                            // position and does not reload the edit data again.
                            beaconDescriptionSelectedPosition=spBeaconDescription.getSelectedItemPosition();

                        } else {
                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ctx,
                                ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<AllBeaconDescriptionListModel> call, Throwable t) {
                    // Unlike a response, a failure sets the flag and dismisses the dialog at once,
                    // even if other lists are still loading.
                    isRoomDescription=true;
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Fetches room types for the facility and preselects the one whose room id matches the edit
     * record, following the same replace-and-match steps as the description list.
     */
    private void getRoomTypeFacilityData() {
        if (Utility.isConnectingToInternet(BeaconDetailsActivity.this, ctx)) {
            isRoomType=false;
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<RoomTypeFacilityListModel> call = apiService.getRoomTypeFacility("test_key", SharedPreferenceManager.getAuthToken(ctx), SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx));
            call.enqueue(new Callback<RoomTypeFacilityListModel>() {
                @Override
                public void onResponse(Call<RoomTypeFacilityListModel> call, retrofit2.Response<RoomTypeFacilityListModel> response) {
                    isRoomType=true;
                    if (progressDialog.isShowing() && isRoomDescription && isSubRoomType && isRoomIdentifier) {
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            int flag =1;
                            roomTypeFacilityListModel = response.body();
                            roomTypeFacilityList.subList(1, roomTypeFacilityList.size()).clear();
                            for (int i=0;i<roomTypeFacilityListModel.getMessage().size();i++){
                                roomTypeFacilityList.add(roomTypeFacilityListModel.getMessage().get(i));
                            }
                            roomTypeFacilityListAdapter.notifyDataSetChanged();
                            for (int i=0;i<roomTypeFacilityList.size();i++){
                                if (i!=0) {

                                    // Matched on room id; if no room type in the response matches,
                                    // the placeholder stays selected and validate() will reject
                                    // the form.
                                    if (beaconDescriptionForEditModel.getMessage().get(0).getRoomId()==roomTypeFacilityList.get(i).getRoomId()) {
                                        spRoomType.setSelection(i);
                                        flag = 0;
                                        break;
                                    }
                                }
                            }
                            if (flag==1){
                                spRoomType.setSelection(0);
                            }
                            // Keeps roomType equal to the programmatic selection so the room type
                            // listener does not start a user-style sub-room reload.
                            roomType=spRoomType.getSelectedItemPosition();

                        } else {
                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ctx,
                                ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RoomTypeFacilityListModel> call, Throwable t) {
                    isRoomType=true;
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Loads sub-room (location) types for room_id and pre-selects the saved sub-room. It runs in
     * two modes. As part of the initial load it shares the dialog. After a user changes the room
     * type (isRoomTypeSelected), it clears the list back to the placeholder and opens its own
     * dialog.
     */
    private void getSubRoomTypeData(int room_id) {
        if (Utility.isConnectingToInternet(BeaconDetailsActivity.this, ctx)) {
            // Cleared here so the shared-dialog check in the other callbacks waits for this
            // response.
            isSubRoomType=false;
           if (isRoomTypeSelected) {
               progressDialog = new ProgressDialog(ctx);
               progressDialog.setMessage("Loading");
               progressDialog.setCancelable(false);
               progressDialog.show();
               // On a user change of room type the list is reset before the request.
               subRoomTypeList.clear();
               SubRoomTypeListModel.Message message2=new SubRoomTypeListModel.Message();
               subRoomTypeList.add(message2);
           }
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<SubRoomTypeListModel> call = apiService.getSubRoomTypes("test_key", SharedPreferenceManager.getAuthToken(ctx), SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx),String.valueOf(room_id));
            call.enqueue(new Callback<SubRoomTypeListModel>() {
                @Override
                public void onResponse(Call<SubRoomTypeListModel> call, retrofit2.Response<SubRoomTypeListModel> response) {
                    isSubRoomType=true;
                    // In user-change mode this request's own dialog is closed and the mode is
                    // reset, so the next sub-room load is treated as part of a normal load unless
                    // the room type changes again.
                    if (isRoomTypeSelected) {
                        progressDialog.dismiss();
                       isRoomTypeSelected=false;
                    }
                    // In user-change mode the dialog was just dismissed, so this check finds it
                    // not showing and does nothing.
                    if (progressDialog.isShowing() && isRoomType && isRoomDescription && isRoomIdentifier) {
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            int flag =1;
                            subRoomTypeListModel = response.body();
                            // Keeps the placeholder and replaces every other entry with the
                            // response rows.
                            subRoomTypeList.subList(1, subRoomTypeList.size()).clear();
                            for (int i=0;i<subRoomTypeListModel.getMessage().size();i++){
                                subRoomTypeList.add(subRoomTypeListModel.getMessage().get(i));
                            }
                            subRoomTypeListAdapter.notifyDataSetChanged();
                            for (int i=0;i<subRoomTypeList.size();i++){
                                if (i!=0) {
                                    // Always matched against the saved record's sub-room id, even
                                    // after the user changes the room type. If the new room type's
                                    // list contains that id it is selected; otherwise the
                                    // placeholder is selected and a location type must be chosen
                                    // again.
                                    if (beaconDescriptionForEditModel.getMessage().get(0).getSubroomId()==subRoomTypeList.get(i).getSubroomId()) {
                                        spLocationType.setSelection(i);
                                        flag=0;
                                        break;
                                    }
                                }
                            }
                            if (flag==1){
                                spLocationType.setSelection(0);
                            }
                            // Stored for the same reason as roomType: the preselection's callback
                            // then sees no change.
                            subRoomType=spLocationType.getSelectedItemPosition();

                        } else {
                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (isRoomTypeSelected) {
                            progressDialog.dismiss();
                            isRoomTypeSelected=false;
                        }
                        Toast.makeText(ctx,
                                ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<SubRoomTypeListModel> call, Throwable t) {
                    // A failure in either mode sets the flag, resets user-change mode and closes
                    // whatever dialog the shared field holds.
                    isSubRoomType=true;
                    if (isRoomTypeSelected) {

                        isRoomTypeSelected=false;
                    }
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Needs the edit record first, because the rows are requested by the record's floor id.
     */
    private void getRoomIdentifierData() {
        if (Utility.isConnectingToInternet(BeaconDetailsActivity.this, ctx)) {
            isRoomIdentifier=false;
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<RoomIdentifierListModel> call = apiService.getRoomIdentifier("test_key", SharedPreferenceManager.getAuthToken(ctx), SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx),String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getFloorId()));
            call.enqueue(new Callback<RoomIdentifierListModel>() {
                @Override
                public void onResponse(Call<RoomIdentifierListModel> call, retrofit2.Response<RoomIdentifierListModel> response) {
                    isRoomIdentifier=true;
                    if (progressDialog.isShowing() && isRoomType && isSubRoomType && isRoomDescription) {
                        progressDialog.dismiss();
                    }
                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            int flag=1;
                            roomIdentifierListModel = response.body();
                            roomIdentifierList.subList(1, roomIdentifierList.size()).clear();
                            // This model's rows are read from getResult rather than getMessage,
                            // unlike the other three lists.
                            for (int i=0;i<roomIdentifierListModel.getResult().size();i++){
                                roomIdentifierList.add(roomIdentifierListModel.getResult().get(i));
                            }
                            roomIdentifierListAdapter.notifyDataSetChanged();
                            for (int i=0;i<roomIdentifierList.size();i++){
                                if (i!=0) {
                                    // Matched on facility room id; with no match the placeholder
                                    // stays selected, which validate() accepts because the room
                                    // identifier is optional.
                                    if (beaconDescriptionForEditModel.getMessage().get(0).getFacilityRoomId()==roomIdentifierList.get(i).getFacilityRoomId()) {
                                        spRoomIdentifier.setSelection(i);
                                        flag=0;
                                        break;
                                    }
                                }
                            }
                            if (flag==1){
                                spRoomIdentifier.setSelection(0);
                            }
                            roomIdentifier=spRoomIdentifier.getSelectedItemPosition();

                        } else {
                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ctx,
                                ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RoomIdentifierListModel> call, Throwable t) {
                    isRoomIdentifier=true;
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Asks the server whether the serial is already in use, sending the record's beacon id with
     * it. The update is started only from the success branch here, so the server check always
     * comes right before an update request.
     */
    private void validateBeaconId(int beaconID,String beaconSerial) {
        if (Utility.isConnectingToInternet(BeaconDetailsActivity.this,ctx)) {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<ValidationBeaconModel> call = apiService.getValidationBeacon("test_key", SharedPreferenceManager.getAuthToken(ctx),
                    SharedPreferenceManager.getInstitutionId(ctx),
                    SharedPreferenceManager.getFacilityId(ctx), String.valueOf(beaconID),beaconSerial);
            call.enqueue(new Callback<ValidationBeaconModel>() {
                @Override
                public void onResponse(Call<ValidationBeaconModel> call, retrofit2.Response<ValidationBeaconModel> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (response.code() == 200) {
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            ValidationBeaconModel validationBeaconModel=response.body();

                            // A duplicate status equal to 0 means the serial may be used; any
                            // other value puts an error on the serial field and moves focus to it.
                            if (validationBeaconModel.getResult().get(0).getDupBeaconStatus().equals(0)){
                                txtEditBeaconSerial.setError(null);
                                // Set before updateBeaconDetails is called, because that method
                                // re-checks this flag along with validate().
                                isValidateBeaconId=true;
                                updateBeaconDetails();

                            }else {
                                txtEditBeaconSerial.setError(getString(R.string.str_the_beacon_serial_already_exists));
                                txtEditBeaconSerial.requestFocus();
                                isValidateBeaconId=false;
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            isValidateBeaconId=false;
                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        isValidateBeaconId=false;
                        Toast.makeText(ctx,
                                ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ValidationBeaconModel> call, Throwable t) {
                    progressDialog.dismiss();
                    isValidateBeaconId=false;
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Runs validate() again and also requires the duplicate check to have passed; either failing
     * means no request is sent and nothing is shown beyond validate()'s field errors.
     */
    private void updateBeaconDetails() {
        if (validate() && isValidateBeaconId) {
            if (Utility.isConnectingToInternet(BeaconDetailsActivity.this,ctx)) {
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();

                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                // Floor id and the x and y position come from the edit record, so the update keeps
                // the beacon where it is. The room identifier id is sent as null while the
                // placeholder is selected, and the serial text appears twice in the parameter
                // list.
                Call<UpdateBeaconModel> call = apiService.updateBeacon("test_key", SharedPreferenceManager.getAuthToken(ctx),
                        SharedPreferenceManager.getInstitutionId(ctx),
                        SharedPreferenceManager.getFacilityId(ctx), "2",selectedRoomDescrption,String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getFloorId()),
                spRoomIdentifier.getSelectedItemPosition()!=0?String.valueOf(selectedRoomIdentifierId):null,String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getX()),String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getY()),String.valueOf(selectedRoomTypeId),String.valueOf(selectedSubRoomId),
                                txtEditBeaconSerial.getText().toString(),String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getBeaconId()),
                                txtEditBeaconSerial.getText().toString(),"update_beacon");
                call.enqueue(new Callback<UpdateBeaconModel>() {
                    @Override
                    public void onResponse(Call<UpdateBeaconModel> call, retrofit2.Response<UpdateBeaconModel> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        System.out.println("parameters :"+SharedPreferenceManager.getInstitutionId(ctx)+" "+
                                SharedPreferenceManager.getFacilityId(ctx)+" "+"2"+" "+selectedRoomDescrption+" "+String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getFloorId())+
                                " "+String.valueOf(spRoomIdentifier.getSelectedItemPosition()!=0?(selectedRoomIdentifierId):null)+" "+String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getX())+
                                " "+String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getY())+" "+String.valueOf(selectedRoomTypeId)+" "+String.valueOf(selectedSubRoomId)+" "+
                                txtEditBeaconSerial.getText().toString()+" "+String.valueOf(beaconDescriptionForEditModel.getMessage().get(0).getBeaconId())+
                                " "+txtEditBeaconSerial.getText().toString()+" "+"update_beacon");

                        if (response.code() == 200) {
                            // Success needs HTTP 200 and response code 100; the server's own
                            // message is shown and the screen closes. Any other result keeps the
                            // form open for another attempt.
                            if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                                UpdateBeaconModel model = response.body();

                                Toast.makeText(ctx, model.getMessage(), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {

                                Toast.makeText(ctx,
                                        ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {

                            Toast.makeText(ctx,
                                    ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateBeaconModel> call, Throwable t) {
                        // The form stays filled in after a failure, so Save can be pressed again;
                        // that repeats the duplicate check before another update.
                        progressDialog.dismiss();

                        Log.e("error", t.toString());
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
    /**
     * Every check runs even after an earlier one fails, so all invalid fields show their errors
     * together. The room identifier spinner is not checked, so it may be left on the placeholder.
     */
    private boolean validate() {
        boolean valid = true;

        // An empty serial sets the error and takes focus, and the length branches below are
        // skipped.
        if (TextUtils.isEmpty(txtEditBeaconSerial.getText().toString())) {
            txtEditBeaconSerial.setError("Please enter beacon serial number");
            txtEditBeaconSerial.requestFocus();

            valid = false;
        }
        else if (txtEditBeaconSerial.getText().toString().length()<=12)
        {
            // A serial of 1 to 12 characters passes; for example "ABC123456789" has 12 and clears
            // any earlier error.
            txtEditBeaconSerial.setError(null);

        }
        else {
            // Reached only for more than 12 characters. The length filter stops typed or pasted
            // text past 12, so such text can come from the serial prefilled before the filters
            // were attached.
            txtEditBeaconSerial.setError("Beacon serial should be less than 12 characters");
            txtEditBeaconSerial.requestFocus();
            valid = false;
        }

        // Position 0 is the placeholder and counts as no description chosen; the error is set on
        // the spinner's selected text view, since a spinner has no error field of its own.
        if (spBeaconDescription.getSelectedItemPosition()==0){
            valid = false;
            TextView errorText = (TextView)spBeaconDescription.getSelectedView();
            errorText.setError("please select description");
        }else{
            TextView errorText = (TextView)spBeaconDescription.getSelectedView();
            errorText.setError(null);
        }

        // Same rule for room type: the placeholder at position 0 fails validation.
        if (spRoomType.getSelectedItemPosition()==0){
            valid = false;
            TextView errorText = (TextView)spRoomType.getSelectedView();
            errorText.setError("please select room type");
        }else{
            TextView errorText = (TextView)spRoomType.getSelectedView();
            errorText.setError(null);
        }

        // Same rule for location type; after a room type change that drops the saved sub-room,
        // this check stops Save until a new location type is chosen.
        if (spLocationType.getSelectedItemPosition()==0){
            valid = false;
            TextView errorText = (TextView)spLocationType.getSelectedView();
            errorText.setError("please select location type");
        }else{
            TextView errorText = (TextView)spLocationType.getSelectedView();
            errorText.setError(null);
        }

        // True only when the serial has 1 to 12 characters and the description, room type and
        // location type spinners are all off their placeholders.
        return valid;
    }
}
