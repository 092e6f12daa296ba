/*
 * Shows facility rows in a RecyclerView. Each new row view is inflated from the layout resource
 * passed in and wrapped in a FacilityListitemHolder, and each bind hands that holder the row at
 * its position. The list is stored as given, not copied, so the caller must notify the adapter
 * after changing it.
 */
package com.torratec.wifitool.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torratec.wifitool.models.FacilityList;
import com.torratec.wifitool.userinterface.FacilityListitemHolder;

import java.util.List;

/**
 * RecyclerView adapter for the facility list; each row is a FacilityListitemHolder built with the
 * activity as its context.
 */
public class FacilityListAdapter extends RecyclerView.Adapter<FacilityListitemHolder> {
    private Activity activity;
    private int ilayout;
    private List<FacilityList.MessageItem> facilities;

    public FacilityListAdapter(Activity activity, int resource, List<FacilityList.MessageItem> objects) {
        this.activity = activity;
        this.ilayout = resource;
        this.facilities = objects;
    }

    @Override
    public FacilityListitemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, and passing the
        // parent still lets the row's layout params apply.
        View view = LayoutInflater.from(activity).inflate(ilayout, parent, false);
        return new FacilityListitemHolder(activity, view);
    }

    @Override
    public void onBindViewHolder(FacilityListitemHolder holder, int position) {
        holder.bindFacility(activity, facilities.get(position));
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, or this throws.
        return facilities.size();
    }
}
