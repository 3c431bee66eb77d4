/*
 * Creates Retrofit services that decode XML with Simple XML. Each createService builds a new
 * client with two-minute timeouts, header-only logging and main-thread callbacks, and stores the
 * resulting Retrofit for getRetrofit.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ServiceGeneratorXml
{
    private static Retrofit retrofit;

    /**
     * The HEADERS level logs request and response lines and headers, but not bodies.
     */
    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.HEADERS);

    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
            .readTimeout(2L, TimeUnit.MINUTES)
            .writeTimeout(2L, TimeUnit.MINUTES)
            .callTimeout(2L,TimeUnit.MINUTES)
            .connectTimeout(2L, TimeUnit.MINUTES)
            .addInterceptor(interceptor);

    /**
     * The non-strict converter ignores XML elements that the model classes do not map.
     * AnnotationStrategy lets those classes use Simple XML's converter annotations.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl("https://api.backend.example/")
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post) // callbacks on the main thread, as Retrofit does on a phone
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())));

    static <S> S createService(Class<S> serviceClass)
    {
        // The static retrofit field is replaced on every call, and it stays null until the first
        // one.
        retrofit = builder
                .client(httpClientBuilder.build())
                .build();
        return retrofit.create(serviceClass);
    }

    public static Retrofit getRetrofit()
    {
        return retrofit;
    }

}
