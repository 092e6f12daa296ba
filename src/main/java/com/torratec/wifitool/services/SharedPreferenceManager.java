/*
 * Keeps session data (login flag, auth token, email, consumer account id, institution and facility
 * ids) in the app's default SharedPreferences through static accessors. Setters use commit(),
 * which writes synchronously and blocks the calling thread until the value is saved. Getters fall
 * back to a default when a key is absent: false, an empty string, 0, null for the institution id,
 * and the string "0" for the facility id.
 */
package com.torratec.wifitool.services;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferenceManager {

    private static final String IS_LOGGED_IN = "ISLOGGEDIN";
    private static final String AUTH_TOKEN = "AUTH_TOKEN";
    private static final String EMAIL = "email";
    private static final String CONSUMER_ACCOUNT_ID = "consumeraccountid";
    private static final String INSTITUTION_ID = "institutionid";
    private static final String FACILITY_ID = "facilityid";

    public static void setIsLoggedIn(Context context, boolean isLoggedIn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_LOGGED_IN,isLoggedIn).commit();
    }

    public static boolean getIsLoggedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_LOGGED_IN,false);
    }

    public static void setAuthToken(Context context, String authToken) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AUTH_TOKEN,authToken).commit();
    }

    public static String getAuthToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AUTH_TOKEN,"");
    }

    public static void setEmail(Context context, String email) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(EMAIL,email).commit();
    }

    public static String getEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(EMAIL,"");
    }

    public static void setConsumerAccountId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CONSUMER_ACCOUNT_ID,id).commit();
    }

    public static int getConsumerAccountId(Context context) {
        // Returns 0 when no account id has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONSUMER_ACCOUNT_ID,0);
    }

    public static String getInstitutionId(Context context) {
        // Unlike the other string getters, this returns null when unset, so callers need a null
        // check.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(INSTITUTION_ID,null);
    }

    public static void setFacilityId(Context context, String facilityId) {
        // Null, empty or single-space input is stored as "0", matching getFacilityId's default;
        // e.g. setFacilityId(ctx, " ") stores "0".
        if (facilityId==null || facilityId.isEmpty() || facilityId.equals(" ")) {
            facilityId = "0";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FACILITY_ID, facilityId).commit();
    }

    public static String getFacilityId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FACILITY_ID, "0");
    }



    /**
     * Clears every key in the default preferences file, including any stored there by other code,
     * so getIsLoggedIn then returns false.
     */
    public static void clearAllPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

}
