/*
 * Response model for a scan of nearby Wi-Fi networks. Gson fills the outer object with a response
 * string, a timestamp and a list of NetworksItem entries, and each entry gives an SSID, a signal
 * value and flags for open and connected. The classes carry data only, and the outer toString
 * prints the list through each item's own toString.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AvailableWifiNetworks implements Serializable{

	@SerializedName("response")
	private String response;

	/**
	 * Stays null when the JSON has no networks key, while an empty JSON array gives an empty list,
	 * so the two cases differ for callers.
	 */
	@SerializedName("networks")
	private List<NetworksItem> networks;

	/**
	 * Read as a Java int, so the JSON number must fit in 32 bits for parsing to succeed, and a
	 * missing key leaves 0.
	 */
	@SerializedName("timestamp")
	private int timestamp;

	public void setResponse(String response){
		this.response = response;
	}

	public String getResponse(){
		return response;
	}

	public void setNetworks(List<NetworksItem> networks){
		this.networks = networks;
	}

	public List<NetworksItem> getNetworks(){
		return networks;
	}

	public void setTimestamp(int timestamp){
		this.timestamp = timestamp;
	}

	public int getTimestamp(){
		return timestamp;
	}

	@Override
 	public String toString(){
		// The list is printed with List.toString, so the items appear inside square brackets, each
		// through NetworksItem.toString.
		return 
			"AvailableWifiNetworks{" + 
			"response = '" + response + '\'' + 
			",networks = '" + networks + '\'' + 
			",timestamp = '" + timestamp + '\'' + 
			"}";
		}

	public static class NetworksItem implements Serializable{

		@SerializedName("connected")
		private boolean connected;

		/**
		 * Copied as is from the JSON; no range is enforced here, and a missing key reads as 0.
		 */
		@SerializedName("rssi")
		private int rssi;

		/**
		 * The Java field isOpen maps to the JSON key is_open, which is why toString prints is_open
		 * rather than the field name.
		 */
		@SerializedName("is_open")
		private boolean isOpen;

		@SerializedName("ssid")
		private String ssid;

		public void setConnected(boolean connected){
			this.connected = connected;
		}

		public boolean isConnected(){
			return connected;
		}

		public void setRssi(int rssi){
			this.rssi = rssi;
		}

		public int getRssi(){
			return rssi;
		}

		public void setIsOpen(boolean isOpen){
			this.isOpen = isOpen;
		}

		public boolean isIsOpen(){
			return isOpen;
		}

		public void setSsid(String ssid){
			this.ssid = ssid;
		}

		public String getSsid(){
			return ssid;
		}

		@Override
	 	public String toString(){
			return 
				"NetworksItem{" + 
				"connected = '" + connected + '\'' + 
				",rssi = '" + rssi + '\'' + 
				",is_open = '" + isOpen + '\'' + 
				",ssid = '" + ssid + '\'' + 
				"}";
			}
		}
}
