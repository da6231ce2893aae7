/*
 * Builds the Retrofit ApiService for a base URL and keeps one client and service pair in static
 * fields. changeUrl must run before get, which returns null until then, and each call replaces
 * both objects. The service decodes JSON with Gson, using DateTypeAdapter for Date values, through
 * JsonConverterFactory. RxJavaCallAdapterFactory lets every ApiService method return an
 * Observable.
 */
package com.drateto.xiangin.desktop.quote.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.DateTypeAdapter;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonConverterFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public final class ApiClient {

    /**
     * Appended to the given url, so the relative paths in ApiService resolve under it: url plus
     * "/" plus "json/appinface/...".
     */
    private static final String PATH = "/";

    private final String baseUrl;

    private static ApiClient client;
    private static ApiService service;

    // === factory method ===

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private ApiService buildService(OkHttpClient okHttpClient) {
        OkHttpClient client = initHttpClient(okHttpClient);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .addConverterFactory(JsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        return retrofit.create(ApiService.class);
    }

    private OkHttpClient initHttpClient(OkHttpClient okHttpClient) {

        // A passed-in client is changed in place, so its read timeout becomes 60 seconds for all
        // its other users too.
        OkHttpClient client = okHttpClient != null ? okHttpClient : new OkHttpClient();

        client.setReadTimeout(60, TimeUnit.SECONDS);

        return client;
    }

    private void close() {}

    // === factory method end ===

    // === singleton ===

    public static void changeUrl(OkHttpClient okHttpClient, String url) {
        if (client != null) {
            client.close();
        }
        client = new ApiClient(url + PATH);

        service = client.buildService(okHttpClient);
    }

    public static ApiService get() {
        return service;
    }

    /**
     * Dereferences client directly, so changeUrl must have been called first or this throws
     * NullPointerException.
     */
    public static void terminate() {
        client.close();
    }

    // === singleton end ===

}
