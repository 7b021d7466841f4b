/*
 * Lazily builds one Retrofit service for ApiImpl and hands the same instance to every caller. An
 * OkHttp interceptor copies each outgoing request with an Authorization header added, Gson parses
 * the bodies, and calls may return RxJava observables.
 */
package com.torbero.supplier.api;

import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.application.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiImpl service once, against the manifest's API_URL. Every request carries the
 * current ticket in the Authorization header (empty when logged out).
 */
public class ApiClient {
    private static ApiImpl api;

    /**
     * Synchronized so that two threads calling at once cannot each build a client; after the first
     * call the base URL is fixed for the life of the process.
     */
    public static synchronized ApiImpl getApi() {
        if (api == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The ticket is read on each request, not when the client is built, so
                            // a login or logout takes effect on the next call.
                            return chain.proceed(chain.request().newBuilder()
                                    .header("Authorization", AppConfig.getTicket())
                                    .build());
                        }
                    })
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(MyApplication.getApiUrl())
                    .client(client)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiImpl.class);
        }
        return api;
    }
}
