package com.torratec.wifitool;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torratec.wifitool";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1";
    public static final String BASE_URL =
        "https://api-us.service.example/";
    public static final int Environment = 3;
}
