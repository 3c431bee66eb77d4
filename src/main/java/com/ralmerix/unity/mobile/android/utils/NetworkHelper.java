/*
 * Reports whether the device has an active network, through one lazily created instance. Each call
 * looks up the ConnectivityManager from the application context, and a null context, a missing
 * manager, no active network or any exception all give false.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralmerix.unity.mobile.android.app.UnityApplication;

public class NetworkHelper {

    private static final String TAG = NetworkHelper.class.getSimpleName();
    private static NetworkHelper instance;

    private NetworkHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NetworkHelper getInstance() {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        return instance;
    }

    // True when the device has a connected (or connecting) active network.
    public boolean isNetworkAvailable() {
        try {
            Context context = UnityApplication.getContext();
            if (context == null) {
                return false;
            }
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in isNetworkAvailable: " + e);
            return false;
        }
    }
}
