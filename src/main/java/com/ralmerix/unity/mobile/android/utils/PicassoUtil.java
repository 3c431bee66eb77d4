/*
 * Holds one Picasso image loader for the app, created from the application context on the first
 * get call and also registered as Picasso's global singleton.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

public final class PicassoUtil {
    private static String TAG = "PicassoUtil";
    private Picasso picasso;
    private static PicassoUtil instance;

    /**
     * Later calls return the cached instance; calling the public constructor directly builds a
     * separate loader and tries to register it again.
     */
    public static PicassoUtil get() {
        if (instance == null) {
            instance =
                    new PicassoUtil(
                            UnityApplication.getContext());
        }

        return instance;
    }


    public PicassoUtil(Context context) {
         try {

        OkHttpClient okHttpClient = new OkHttpClient();
        final OkHttp3Downloader downloader = new OkHttp3Downloader(okHttpClient);

        Picasso picasso = new Picasso.Builder(context)
                .build();

        // The field is set before registration, so getPicasso still returns the built loader if
        // setSingletonInstance throws because a global instance already exists; that exception is
        // only logged.
        this.picasso = picasso;
        Picasso.setSingletonInstance(picasso);

         }catch (Exception e){
            AppLogger.d(TAG, "Exception in PicassoUtil:"+e);
        }
    }

    public Picasso getPicasso() {
        return this.picasso;
    }
}
