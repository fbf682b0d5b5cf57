/*
 * Builds the Retrofit API client lazily and keeps it in a static field, so later calls return the
 * same instance. The first call wires an OkHttp client with 120-second connect and read timeouts
 * and a header interceptor that reads tokens from preferences on each request. It also adds a
 * logging interceptor, then points Retrofit at a base URL taken from a system property, with a
 * converter using GsonFactory's simple Gson.
 */
package com.valtavo.iprovpn.retrofit;

import android.content.Context;

import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.valtavo.iprovpn.retrofit.entities.GsonFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceFactory {

    private static final String X_PLATFORM = "X-PLATFORM";
    private static final String X_PLATFORM_TOKEN = "X-PLATFORM-TOKEN";
    private static final String KEY_HEADER_AUTHORIZATION = "Authorization";
    /**
     * Public, static and non-final; once it is non-null, getInstance builds nothing new and
     * returns it as is.
     */
    public static API instance;

    public static API getInstance(Context context) {

        final BasePreferenceHelper basePreferenceHelper;
        // A helper is made on every call, but the interceptor captures only the first call's
        // helper, so contexts passed later do not change which preferences are read.
        basePreferenceHelper = new BasePreferenceHelper(context);


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        // Everything below runs only while no instance exists; otherwise the builder made above is
        // discarded.
        if (instance == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Header values are read per request, so a token saved after the client was
                    // built goes out on the next call. A missing token gives an empty value, so
                    // Authorization is blank rather than "Bearer null". header() replaces any
                    // same-named header already on the request.
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header(X_PLATFORM, "android")
                            .header(
                                    KEY_HEADER_AUTHORIZATION,
                                    basePreferenceHelper.getBearerToken() != null ?
                                            "Bearer " + basePreferenceHelper.getBearerToken() :
                                            ""
                            )
                            .header(X_PLATFORM_TOKEN,
                                    basePreferenceHelper.getXPlatformToken() != null
                                            ? basePreferenceHelper.getXPlatformToken()
                                            : "");
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });


            // Added after the header interceptor, so the logger sees the request with those
            // headers already set.
            OkHttpClient client = builder
                    .addInterceptor(interceptor)
                    .build();

            // The system property overrides the built-in default root; Retrofit requires the base
            // URL to end with a slash.
            String baseURL = System.getProperty("api.base.url", "https://api.service.example/v3/");

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.getSimpleGson())).build();
            instance = retrofit.create(API.class);
        }

        return instance;
    }
}
