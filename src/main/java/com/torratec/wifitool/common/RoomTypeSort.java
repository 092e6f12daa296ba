package com.torratec.wifitool.common;

import com.torratec.wifitool.models.RoomDetails;

import java.util.Comparator;

/**
 * Orders beacon rows by room type id (room_value), lowest first.
 */
public class RoomTypeSort implements Comparator<RoomDetails.MessageItem> {
    @Override
    public int compare(RoomDetails.MessageItem o1, RoomDetails.MessageItem o2) {
        // Integer.compare cannot overflow the way subtracting two ids could.
        return Integer.compare(o1.getRoomValue(), o2.getRoomValue());
    }
}
