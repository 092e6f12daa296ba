package com.torratec.wifitool.userinterface;

import android.app.Application;

import com.torratec.wifitool.services.Constants;

/**
 * Application class named in the manifest. Holds the state the install and edit tabs share with
 * the permission result and the sort sheet.
 */
public class App extends Application {
    /**
     * Set when the camera permission asked for by the install tab is granted; the install tab
     * reads and clears it on resume and then opens the scanner.
     */
    public static boolean isGotoScanPage = false;
    /**
     * Sort choice of each tab, Constants.ROOMID or Constants.ROOMDESC.
     */
    public static String selectedRbInstall = Constants.ROOMID;
    /**
     * Static fields, so each choice lasts as long as the process and starts again at ROOMID in a
     * new one.
     */
    public static String selectedRbEdit = Constants.ROOMID;
}
