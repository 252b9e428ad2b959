package com.garnoro.poltekkes.api;

import com.garnoro.poltekkes.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API service on Config.baseUrl, or on the address that the system property "api.url" gives.
 */
public class RestAdapter {

    public static API Apiku() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", Config.baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(API.class);
    }
}
