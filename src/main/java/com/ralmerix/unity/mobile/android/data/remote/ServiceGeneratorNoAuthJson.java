/*
 * Creates Retrofit services for the JSON backend from static shared configuration. The client uses
 * two-minute connect, read, write and whole-call timeouts and logs full bodies. Callbacks are
 * posted to the main looper. Responses are decoded with Gson wrapped so that an empty body becomes
 * null. Each createService call rebuilds both the client and Retrofit and remembers the result for
 * getRetrofit.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.EOFException;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGeneratorNoAuthJson
{
    private static Retrofit retrofit;

    /**
     * The BODY level writes complete request and response bodies, plus headers, to the log.
     */
    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * The builder is shared, and build() is called again on each createService, producing a new
     * client with the same settings every time.
     */
    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
            .readTimeout(2L, TimeUnit.MINUTES)
            .writeTimeout(2L, TimeUnit.MINUTES)
            .callTimeout(2L,TimeUnit.MINUTES)
            .connectTimeout(2L, TimeUnit.MINUTES)
            .addInterceptor(interceptor);

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl("https://api.backend.example/")
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post) // callbacks on the main thread, as Retrofit does on a phone
                    .addConverterFactory(new EmptyJsonLenientConverterFactory(GsonConverterFactory.create()));

    static <S> S createService(Class<S> serviceClass)
    {
        // The static field is overwritten on every call. Services created earlier keep their own
        // Retrofit instance.
        retrofit = builder
                .client(httpClientBuilder.build())
                .build();
        return retrofit.create(serviceClass);
    }

    public static Retrofit getRetrofit()
    {
        // This is null before the first createService call.
        return retrofit;
    }


    /*
     * ### EmptyJsonLenientConverterFactory
     * Returns null instead of failing when the response body is empty
     *
     * */

    public static class EmptyJsonLenientConverterFactory extends Converter.Factory
    {
        private final GsonConverterFactory mGsonConverterFactory;

        public EmptyJsonLenientConverterFactory(GsonConverterFactory gsonConverterFactory)
        {
            mGsonConverterFactory = gsonConverterFactory;

        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit)
        {
            // Request serialization is left entirely to Gson.
            return mGsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit)
        {
            final Converter<ResponseBody, ?> converter = mGsonConverterFactory.responseBodyConverter(type, annotations, retrofit);

            return new Converter<ResponseBody, Object>()
            {
                @Override
                public Object convert(ResponseBody value) throws IOException
                {
                    try
                    {
                        // A Gson EOFException, raised when the body is empty, becomes a null
                        // result. Malformed JSON still throws.
                        return converter.convert(value);
                    } catch (EOFException e)
                    {
                        return null;
                    }
                }
            };
        }
    }


}
