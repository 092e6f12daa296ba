/*
 * Response model for room data: a ResponseCode string and, under the key Message, a list of
 * MessageItem entries. Each entry gives an id, floor and beacon ids, room and subroom names, a
 * description, an rloc string and a room value. Gson fills every field from the annotated keys,
 * and the classes hold data only.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoomDetails implements Serializable{

	/**
	 * A String, so a numeric JSON value arrives as text and must be compared as a string.
	 */
	@SerializedName("ResponseCode")
	private String responseCode;

	/**
	 * Here the Message key holds a JSON array, unlike Login_1, where Message is a string; a plain
	 * string under this key would fail to parse into the list.
	 */
	@SerializedName("Message")
	private List<MessageItem> message;

	public void setResponseCode(String responseCode){
		this.responseCode = responseCode;
	}

	public String getResponseCode(){
		return responseCode;
	}

	public void setMessage(List<MessageItem> message){
		this.message = message;
	}

	public List<MessageItem> getMessage(){
		return message;
	}

	@Override
 	public String toString(){
		return 
			"RoomDetails{" + 
			"responseCode = '" + responseCode + '\'' + 
			",message = '" + message + '\'' + 
			"}";
		}

	public static class MessageItem implements Serializable {

		@SerializedName("id")
		private int id;

		@SerializedName("subroom_name")
		private String subroomName;

		/**
		 * floorId and beaconId are primitive ints, so an entry without them reads 0 for each.
		 */
		@SerializedName("floor_id")
		private int floorId;

		@SerializedName("beacon_id")
		private int beaconId;

		@SerializedName("description")
		private String description;

		/**
		 * Stored as a String exactly as received, with no parsing here.
		 */
		@SerializedName("rloc")
		private String rloc;

		@SerializedName("room_name")
		private String roomName;

		/**
		 * A missing room_value reads as 0, the same as an explicit zero.
		 */
		@SerializedName("room_value")
		private int roomValue;

		public void setRoomName(String roomName){
			this.roomName = roomName;
		}

		public String getRoomName(){
			return roomName;
		}

		public void setSubroomName(String subroomName){
			this.subroomName = subroomName;
		}

		public String getSubroomName(){
			return subroomName;
		}

		public void setBeaconId(int beaconId){
			this.beaconId = beaconId;
		}

		public int getBeaconId(){
			return beaconId;
		}

		public void setDescription(String description){
			this.description = description;
		}

		public String getDescription(){
			return description;
		}

		public void setFloorId(int floorId){
			this.floorId = floorId;
		}

		public int getFloorId(){
			return floorId;
		}

		public void setId(int id){
			this.id = id;
		}

		public int getId(){
			return id;
		}

		public void setRloc(String rloc){
			this.rloc = rloc;
		}

		public String getRloc(){
			return rloc;
		}

		public void setRoomValue(int roomValue){
			this.roomValue = roomValue;
		}

		public int getRoomValue(){
			return roomValue;
		}

		@Override
	 	public String toString(){
			// Prints the JSON key names in an order that differs from the field declarations,
			// starting with room_name and ending with room_value.
			return 
				"MessageItem{" + 
				"room_name = '" + roomName + '\'' + 
				",subroom_name = '" + subroomName + '\'' + 
				",beacon_id = '" + beaconId + '\'' + 
				",description = '" + description + '\'' + 
				",floor_id = '" + floorId + '\'' + 
				",id = '" + id + '\'' + 
				",rloc = '" + rloc + '\'' + 
				",room_value = '" + roomValue + '\'' + 
				"}";
			}
		}
}
