/*
 * Holds one shared RestService whose Retrofit RestApi is rebuilt on demand: getInterface goes
 * through getPlatform, which under a class-wide lock refreshes the static base URL and builds a
 * new interface when none exists or checkAuthToken reports a change.
 */
package com.jaldalix.gpstracker.network;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestService extends RestPlatform {

    private static final RestService INSTANCE = new RestService();
    private RestApi apiInterface = null;

    private static RestService getInstance() {
        return INSTANCE;
    }

    private RestService() {
    }

    private RestApi createInterface(Context context, boolean force) {
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(RestApi.class);
    }

    /**
     * @return Created instance of RestApi with provided values
     */
    public static RestApi getInterface(Context context) {
        // Passing null skips the refresh and returns whatever interface exists, which is null
        // before any call with a context.
        return getPlatform(context).apiInterface;
    }

    private static RestService getPlatform(Context context) {
        synchronized (RestService.class) {
            synchronized (RestService.class) {
                RestService instance = getInstance();
                if (context != null) {
                    boolean tokenChanged = instance.checkAuthToken(context);
                    // Set before createInterface runs because that method reads the static
                    // baseUrl; as checkAuthToken in RestPlatform returns true, every call with a
                    // context builds a new client and interface.
                    baseUrl = getBaseUrl(context);
                    if (instance.apiInterface == null || tokenChanged) {
                        instance.apiInterface = instance.createInterface(context, true);
                    }
                }
                return instance;
            }
        }
    }

}
