/*
 * Mutable holder that pairs a Wi-Fi entry's text with an int for its selected-button image.
 */
package com.torratec.wifitool.models;

public class TempoConnectedWifiListItemsObject {


    private String wifi;
    private int wifi_image_selected_btn;

    public int getWifi_image_selected_btn() {
        return wifi_image_selected_btn;
    }

    public void setWifi_image_selected_btn(int wifi_image_selected_btn) {
        this.wifi_image_selected_btn = wifi_image_selected_btn;
    }

    /**
     * Leaves the text null and the image value zero until the setters are called.
     */
    public TempoConnectedWifiListItemsObject() {

    }

    public TempoConnectedWifiListItemsObject(String wifi, int wifi_image_selected_btn) {
        this.wifi = wifi;
        this.wifi_image_selected_btn = wifi_image_selected_btn;
    }


    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

}
