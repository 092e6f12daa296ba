/*
 * Serializable Gson model that holds a single tempo identifier, read from the JSON key "tempoID".
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tempos implements Serializable {


	@SerializedName("tempoID")
	private String tempoID;

	public void setTempoID(String tempoID){
		this.tempoID = tempoID;
	}

	public String getTempoID(){
		return tempoID;
	}

	/**
	 * Debug text only. A missing id prints as null.
	 */
	@Override
 	public String toString(){
		return 
			"Tempos{" + 
			"tempoID = '" + tempoID + '\'' + 
			"}";
		}
}
