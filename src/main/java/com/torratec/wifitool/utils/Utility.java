package com.torratec.wifitool.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the screens: connectivity check, one shared progress dialog and hiding
 * the soft keyboard.
 */
public class Utility {

    /**
     * One dialog for the whole app; showProgressDialog replaces it, hideProgressDialog closes it.
     */
    private static ProgressDialog progressDialog;

    /**
     * True when the device has a connected network. Only the connection state is checked; the
     * server itself is not contacted.
     */
    public static boolean isConnectingToInternet(Activity activity, Context context) {
        // getSystemService can return null, so a missing connectivity service counts as not
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when there is no default network. A network that is
            // only connecting counts as offline.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    public static void showProgressDialog(Context context) {
        // The field keeps only the newest dialog, so hideProgressDialog can close only that one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading");
        // The dialog cannot be cancelled, so only hideProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        // This is a no-op when no dialog was ever shown or it is already closed, so calling it
        // twice is harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh View keeps the call off a null reference. It is not
        // attached, so its window token is null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
