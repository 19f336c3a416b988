/*
 * Hands out Retrofit service proxies that share one OkHttp client with 10-second connect and read
 * timeouts. A single lazily created instance caches one Retrofit per base URL, so later calls for
 * the same host reuse the Gson converter and RxJava2 adapter setup.
 */
package com.cysano.httputil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services (Gson, RxJava2) over one OkHttp client, one Retrofit per base URL.
 */
public class HttpManager {

    /**
     * volatile so that the double-checked lock in getInstance shows other threads a fully built
     * manager.
     */
    private static volatile HttpManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized because the plain HashMap cache is both read and written here. A null baseUrl
     * throws at endsWith.
     */
    public synchronized <T> T getApiService(Class<T> service, String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }
}
