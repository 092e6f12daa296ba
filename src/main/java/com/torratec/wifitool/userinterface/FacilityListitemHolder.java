/*
 * Holds one facility row: it shows the facility name and reacts to taps on the card. A tap stores
 * the facility id in shared preferences and opens InstallEditBeaconActivity, but only while online
 * and not within 2 seconds of the last accepted tap.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torratec.wifitool.R;
import com.torratec.wifitool.models.FacilityList;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.utils.Utility;

public class FacilityListitemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected TextView tv_facilityName;
      protected CardView CardView;

    private FacilityList.MessageItem facility;
    private Context context;
    private long mLastClickTime = 0;

    public FacilityListitemHolder(Context context, View view) {
        super(view);
        this.context=context;
          tv_facilityName=(TextView) view.findViewById(R.id.tv_facility_name);
        CardView = (CardView) view.findViewById(R.id.cardview);
        // The listener is attached once here, and bindFacility only swaps the facility it acts on,
        // so a recycled holder opens the facility it was last bound to.
        CardView.setOnClickListener(this);
    }


    public void bindFacility(Context context, FacilityList.MessageItem facility) {
        this.facility = facility;
          // A null or empty name shows an empty row, so a reused holder drops the previous
          // row's name.
          if(facility.getFacilityName()!=null && facility.getFacilityName().length() != 0)
            tv_facilityName.setText(facility.getFacilityName());
          else
            tv_facilityName.setText("");
        CardView.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        if (facility != null) {
            // The cast requires the holder to be built with an Activity context; any other Context
            // throws ClassCastException.
            if (Utility.isConnectingToInternet((Activity) context,context)) {
                // Debounce: if a tap is accepted at 10,000 ms, a tap at 11,500 ms is ignored
                // (1,500 < 2,000) and one at 12,100 ms goes through. The time is only updated on
                // an accepted tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The id is stored as a string before the next screen starts, so that screen can
                // read it from shared preferences.
                SharedPreferenceManager.setFacilityId(context, String.valueOf(facility.getFacilityId()));
                Intent intent = new Intent(context, InstallEditBeaconActivity.class);
                context.startActivity(intent);
            }
        }
    }
}
