/*
 * Response model for a sign-in reply shaped as ResponseCode, Message and a nested Result that
 * carries user and role ids, an internal services URL, a subdomain and an institution id. The
 * annotations map the capitalized and snake_case JSON keys to camelCase fields. Both classes carry
 * data only, and the outer toString prints Result through its own toString.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Login_1 implements Serializable{

	/**
	 * A String, so a numeric JSON value such as 200 arrives as the text 200 and must be compared
	 * as a string.
	 */
	@SerializedName("ResponseCode")
	private String responseCode;

	@SerializedName("Message")
	private String message;

	/**
	 * Null when the reply has no Result object, so getResult() can return null.
	 */
	@SerializedName("Result")
	private Result result;

	public void setResponseCode(String responseCode){
		this.responseCode = responseCode;
	}

	public String getResponseCode(){
		return responseCode;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	public void setResult(Result result){
		this.result = result;
	}

	public Result getResult(){
		return result;
	}

	@Override
 	public String toString(){
		return 
			"Login{" + 
			"responseCode = '" + responseCode + '\'' + 
			",message = '" + message + '\'' + 
			",result = '" + result + '\'' + 
			"}";
		}

		/**
		 * institution_id is held as a String, while user_id and role_id are ints, so the ids here
		 * do not share one type.
		 */
		public static class Result implements Serializable{

		@SerializedName("user_id")
		private int userId;

		@SerializedName("role_id")
		private int roleId;

		@SerializedName("internal_services_url")
		private String internalServicesUrl;

		@SerializedName("subdomain")
		private String subdomain;

		@SerializedName("institution_id")
		private String institutionId;

		public void setUserId(int userId){
			this.userId = userId;
		}

		public int getUserId(){
			return userId;
		}

		public void setRoleId(int roleId){
			this.roleId = roleId;
		}

		public int getRoleId(){
			return roleId;
		}

		public void setInternalServicesUrl(String internalServicesUrl){
			this.internalServicesUrl = internalServicesUrl;
		}

		public String getInternalServicesUrl(){
			return internalServicesUrl;
		}

		public void setSubdomain(String subdomain){
			this.subdomain = subdomain;
		}

		public String getSubdomain(){
			return subdomain;
		}

		public void setInstitutionId(String institutionId){
			this.institutionId = institutionId;
		}

		public String getInstitutionId(){
			return institutionId;
		}

		@Override
	 	public String toString(){
			// Labels use the JSON key names, such as user_id, rather than the Java field names.
			return 
				"Result{" + 
				"user_id = '" + userId + '\'' + 
				",role_id = '" + roleId + '\'' + 
				",internal_services_url = '" + internalServicesUrl + '\'' + 
				",subdomain = '" + subdomain + '\'' + 
				",institution_id = '" + institutionId + '\'' + 
				"}";
			}
		}
}
