/*
 * Response model for a batch of beacon readings. Gson fills the outer object with a response
 * string, a tempo_dser string, an int timestamp and a list of BeaconItem entries. Each entry
 * carries an rtype, a serial, timeSeen, battLevel, frequency, intensity and an isV2beacon flag.
 * The classes hold data only, and the outer toString prints the list through each item's toString.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RawBeacons implements Serializable{

	@SerializedName("beacon")
	private List<BeaconItem> beacon;

	/**
	 * The Java field tempoDser maps to the JSON key tempo_dser, and toString prints it under the
	 * JSON name.
	 */
	@SerializedName("tempo_dser")
	private String tempoDser;

	@SerializedName("response")
	private String response;

	/**
	 * An int here, while each BeaconItem.timeSeen is a long, so the two time values need not share
	 * the same range.
	 */
	@SerializedName("timestamp")
	private int timestamp;

	public List<BeaconItem> getBeacon() {
		return beacon;
	}

	public void setBeacon(List<BeaconItem> beacon) {
		this.beacon = beacon;
	}

	public String getTempoDser() {
		return tempoDser;
	}

	public void setTempoDser(String tempoDser) {
		this.tempoDser = tempoDser;
	}

	public String getResponse(){
		return response;
	}

	public void setResponse(String response){
		this.response = response;
	}

	public int getTimestamp(){
		return timestamp;
	}

	public void setTimestamp(int timestamp){
		this.timestamp = timestamp;
	}

	@Override
	public String toString(){
		// The list is printed with List.toString, so each BeaconItem appears inside square
		// brackets in its own unquoted key=value form.
		return 
				"RawBeacons{" +
						"beacon = '" + beacon + '\'' +
						",tempo_dser = '" + tempoDser + '\'' +
						",response = '" + response + '\'' +
						",timestamp = '" + timestamp + '\'' +
						"}";
	}

	public static class BeaconItem implements Serializable{

		@SerializedName("rtype")
		private int rtype;

		/**
		 * An int, so the serial must fit in 32 bits, and a missing key reads as 0.
		 */
		@SerializedName("serial")
		private int serial;

		/**
		 * A long, so values above 2,147,483,647 that an int could not hold still parse.
		 */
		@SerializedName("timeSeen")
		private long timeSeen;

		@SerializedName("battLevel")
		private long battLevel;

		@SerializedName("frequency")
		private int frequency;

		@SerializedName("intensity")
		private int intensity;

		/**
		 * The getter isV2beacon and the setter setV2beacon drop the field's is prefix, but Gson
		 * reads the annotated field directly, so renaming those methods leaves the JSON key
		 * unchanged.
		 */
		@SerializedName("isV2beacon")
		private boolean isV2beacon;

		public int getRtype() {
			return rtype;
		}

		public void setRtype(int rtype) {
			this.rtype = rtype;
		}

		public int getSerial() {
			return serial;
		}

		public void setSerial(int serial) {
			this.serial = serial;
		}

		public long getTimeSeen() {
			return timeSeen;
		}

		public void setTimeSeen(long timeSeen) {
			this.timeSeen = timeSeen;
		}

		public long getBattLevel() {
			return battLevel;
		}

		public void setBattLevel(long battLevel) {
			this.battLevel = battLevel;
		}

		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}

		public int getIntensity() {
			return intensity;
		}

		public void setIntensity(int intensity) {
			this.intensity = intensity;
		}

		public boolean isV2beacon() {
			return isV2beacon;
		}

		public void setV2beacon(boolean v2beacon) {
			// The parameter is spelled v2beacon, so it does not shadow the field and the
			// assignment needs no this.
			isV2beacon = v2beacon;
		}

		@Override
		public  String toString(){
			// Unlike the other toString methods in these models, values are unquoted and separated
			// by ", ", for example rtype=1, serial=5.
			return
					"BeaconItem{" +
							"rtype=" + rtype +
							", serial=" + serial +
							", timeSeen=" + timeSeen +
							", battLevel=" + battLevel +
							", frequency=" + frequency +
							", intensity=" + intensity +
							", isV2beacon=" + isV2beacon +
							'}';
		}
	}
}
