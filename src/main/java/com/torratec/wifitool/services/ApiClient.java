/*
 * Lazily builds and caches one Retrofit client whose base URL comes from the api.base.url system
 * property, falling back to the constant, with Gson converting bodies.
 */
package com.torratec.wifitool.services;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String BASE_URL = "https://api-us.backend.example/";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        // Built only on the first call; later calls reuse it and ignore later property changes.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient.build())
                    .build();
        }
        return retrofit;
    }
}
