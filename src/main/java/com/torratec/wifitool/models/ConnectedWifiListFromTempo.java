/*
 * Response model for a list of saved Wi-Fi networks. Gson fills the outer object with result,
 * response and message strings and a list of WifiItem entries, and each entry has an SSID, a
 * nickname, a connected value and an order. The types carry data only, and nothing here sorts the
 * list by order.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConnectedWifiListFromTempo implements Serializable{

	@SerializedName("result")
	private String result;

	/**
	 * Null when the JSON has no wifi key, and an empty list when the key holds an empty array.
	 */
	@SerializedName("wifi")
	private List<WifiItem> wifi;

	@SerializedName("response")
	private String response;

	@SerializedName("message")
	private String message;

	public void setResult(String result){
		this.result = result;
	}

	public String getResult(){
		return result;
	}

	public void setWifi(List<WifiItem> wifi){
		this.wifi = wifi;
	}

	public List<WifiItem> getWifi(){
		return wifi;
	}

	public void setResponse(String response){
		this.response = response;
	}

	public String getResponse(){
		return response;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	@Override
 	public String toString(){
		return 
			"ConnectedWifiListFromTempo{" + 
			"result = '" + result + '\'' + 
			",wifi = '" + wifi + '\'' + 
			",response = '" + response + '\'' + 
			",message = '" + message + '\'' + 
			"}";
		}

	public static class WifiItem implements Serializable{

		/**
		 * Held as a String, unlike the boolean connected in AvailableWifiNetworks.NetworksItem;
		 * Gson turns a JSON true into the text true, so callers compare strings, not booleans.
		 */
		@SerializedName("connected")
		private String connected;

		/**
		 * A primitive int, so a missing order key reads as 0 and cannot be told apart from an
		 * explicit order of 0.
		 */
		@SerializedName("order")
		private int order;

		@SerializedName("nickname")
		private String nickname;

		@SerializedName("ssid")
		private String ssid;

		public void setConnected(String connected){
			this.connected = connected;
		}

		public String getConnected(){
			return connected;
		}

		public void setNickname(String nickname){
			this.nickname = nickname;
		}

		public String getNickname(){
			return nickname;
		}

		public void setSsid(String ssid){
			this.ssid = ssid;
		}

		public String getSsid(){
			return ssid;
		}

		public void setOrder(int order){
			this.order = order;
		}

		public int getOrder(){
			return order;
		}

		@Override
	 	public String toString(){
			return 
				"WifiItem{" + 
				"connected = '" + connected + '\'' + 
				",nickname = '" + nickname + '\'' + 
				",ssid = '" + ssid + '\'' + 
				",order = '" + order + '\'' + 
				"}";
			}
		}
}
