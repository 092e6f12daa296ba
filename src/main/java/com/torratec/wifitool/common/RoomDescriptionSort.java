package com.torratec.wifitool.common;

import com.torratec.wifitool.models.RoomDetails;

import java.util.Comparator;

/**
 * Orders beacon rows by description, alphabetically without regard to case.
 */
public class RoomDescriptionSort implements Comparator<RoomDetails.MessageItem> {
    @Override
    public int compare(RoomDetails.MessageItem o1, RoomDetails.MessageItem o2) {
        // A null description on either row throws NullPointerException.
        return o1.getDescription().compareToIgnoreCase(o2.getDescription());
    }
}
