package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

/**
 * One beacon's last known battery level and IR intensity, cached by serial as a JSON list in
 * preferences; -2 marks a value the beacon has not reported.
 */
public class BeaconDetail {

	/**
	 * The cached list is looked up by serial; nothing here stops two entries from having one
	 * serial.
	 */
	@SerializedName("serial")
	private int serial;

	/**
	 * Unlike the other fields this is a long; -2 still marks an unreported level.
	 */
	@SerializedName("battLevel")
	private long battLevel;

	@SerializedName("intensity")
	private int intensity;

	public void setSerial(int serial){
		this.serial = serial;
	}

	public int getSerial(){
		return serial;
	}

	public void setBattLevel(long battLevel){
		this.battLevel = battLevel;
	}

	public long getBattLevel(){
		return battLevel;
	}

	public void setIntensity(int intensity){
		this.intensity = intensity;
	}

	public int getIntensity(){
		return intensity;
	}
}
