/*
 * Holds the facility list reply as Gson fills it: a ResponseCode string and rows of facility id
 * and name. Both classes are Serializable, so the list and its rows can go through Java
 * serialization whole.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Facility list response; Message is a list of MessageItem, as in RoomDetails.
 */
public class FacilityList implements Serializable {

	@SerializedName("ResponseCode")
	private String responseCode;

	@SerializedName("Message")
	private List<MessageItem> message;

	public String getResponseCode(){
		return responseCode;
	}

	public List<MessageItem> getMessage(){
		return message;
	}

	/**
	 * One facility row.
	 */
	public static class MessageItem implements Serializable {

		@SerializedName("facility_id")
		private int facilityId;

		@SerializedName("facility_name")
		private String facilityName;

		public int getFacilityId(){
			return facilityId;
		}

		public String getFacilityName(){
			return facilityName;
		}
	}
}
