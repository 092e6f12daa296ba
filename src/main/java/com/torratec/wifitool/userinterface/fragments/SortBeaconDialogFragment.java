/*
 * Bottom sheet that lets the user sort by room description or room id for one of two screens,
 * picked by the "Screen" argument (1 or 2). On open, the stored choice in App's shared static
 * fields decides which radio button starts checked. The radio listener records any new choice the
 * user makes. Save writes that choice back to the matching App field, posts it as a String on the
 * default EventBus, and then dismisses the sheet.
 */
package com.torratec.wifitool.userinterface.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torratec.wifitool.R;
import com.torratec.wifitool.userinterface.App;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class SortBeaconDialogFragment extends BottomSheetDialogFragment {
    private String rbSelectionValue;
    /**
     * Selects which App field is used: 1 is App.selectedRbInstall and 2 is App.selectedRbEdit.
     * Stays 0 when there are no arguments or no "Screen" key, and then no button is pre-checked
     * and nothing is stored.
     */
    int screen = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sort_beacon_dialog, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RadioGroup radioGroup = view.findViewById(R.id.rg_sort);
        RadioButton radioButtonRoomDescription = view.findViewById(R.id.rb_room_descr);
        RadioButton radioButtonRoomId = view.findViewById(R.id.rb_room_id);
        Button btnSave = view.findViewById(R.id.btn_save);

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null) {
            screen = bundleArgs.getInt("Screen", 0);
        }
        // The buttons are checked here, before the listener below is attached, so this pre-check
        // never sets rbSelectionValue. Any stored value other than "ROOMDESC" checks the room id
        // button.
        if (screen == 1) { //Install Screen
            if (App.selectedRbInstall.equals("ROOMDESC")) {
                radioButtonRoomDescription.setChecked(true);
            } else {
                radioButtonRoomId.setChecked(true);
            }
        } else if(screen == 2){ //Edit Screen
            if (App.selectedRbEdit.equals("ROOMDESC")) {
                radioButtonRoomDescription.setChecked(true);
            } else {
                radioButtonRoomId.setChecked(true);
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_room_descr:
                        rbSelectionValue = "ROOMDESC";
                        break;
                    case R.id.rb_room_id:
                        rbSelectionValue = "ROOMID";
                        break;
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rbSelectionValue stays null unless the user changed the checked button, so Save
                // without a change just closes the sheet and posts nothing. With screen 0 a
                // changed choice is still posted but saved to neither App field.
                if(rbSelectionValue != null) {
                    if (screen == 1) { //Install Screen
                        App.selectedRbInstall = rbSelectionValue;
                    } else if (screen == 2) { //Edit Screen
                        App.selectedRbEdit = rbSelectionValue;
                    }
                    EventBus.getDefault().post(rbSelectionValue);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }
}
