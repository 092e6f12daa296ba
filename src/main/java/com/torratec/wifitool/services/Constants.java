/*
 * Implicitly static final values: JSON content type, API key and two key names.
 */
package com.torratec.wifitool.services;

public interface Constants {
    String contentType = "application/json";
    String apikey = "test_key";
    String ROOMDESC="ROOMDESC";
    String ROOMID="ROOMID";



}
