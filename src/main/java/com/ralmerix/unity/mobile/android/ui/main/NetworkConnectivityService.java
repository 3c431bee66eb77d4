/*
 * Keeps a minimum-priority foreground notification up and, for as long as the service lives,
 * enqueues the keep-alive worker whenever the system reports a default network as available.
 * onStartCommand creates the channel and notification, enters the foreground, then registers the
 * network callback and the stop receiver. The null checks on both fields mean that repeated start
 * commands register each of them only once. The stop broadcast takes the service out of the
 * foreground and stops it, and onDestroy then unregisters whatever the fields still hold.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.fcm.FcmKeepAliveworker;
import com.ralmerix.unity.mobile.android.ui.base.BaseService;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

/**
 * Foreground service that keeps the IM session alive across connectivity changes: each time a network
 * comes back it runs the keep-alive worker at once. Stopped by the "stopNetworkConnectivity" broadcast.
 */
public class NetworkConnectivityService extends BaseService {

    private static final String TAG = NetworkConnectivityService.class.getSimpleName();
    private static final String CHANNEL_ID = "NetworkConnectivityChannelId";

    /**
     * Null until the first onStartCommand registers it; onDestroy unregisters it only when it is
     * non-null.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private BroadcastReceiver stopReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26, so older releases post the
            // notification without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_MIN));
            }
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_bwnotification)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build();
            // Only API 34 and above pass a foreground service type; API 33 itself takes the
            // two-argument form in the else branch.
            if (Build.VERSION.SDK_INT > 33) {
                startForeground(121, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(121, notification);
            }
            // onStartCommand runs again for every start request and after each sticky restart, so
            // without this check a second callback would be registered and the first one's
            // reference lost.
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        AppLogger.d(TAG, "Network available; sending keep alive");
                        sendKeepAlive();
                    }
                };
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
            }
            if (stopReceiver == null) {
                stopReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        AppLogger.d(TAG, "Stop network connectivity broadcast received");
                        stopForeground(true);
                        stopSelf();
                    }
                };
                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // within the app reach it.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(stopReceiver, new IntentFilter("stopNetworkConnectivity"), RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(stopReceiver, new IntentFilter("stopNetworkConnectivity"));
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onStartCommand: " + e);
        }
        // A sticky restart passes a null intent, and the intent is never read here, so a restart
        // sets up the same state as the first start.
        return START_STICKY;
    }

    /**
     * Requires a connected network, so the worker waits if the link drops again before it runs,
     * and hands the worker the isBootup flag set to true.
     */
    private void sendKeepAlive() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FcmKeepAliveworker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putBoolean("isBootup", true).build())
                .build();
        // REPLACE keeps only the newest request under this name, so a network that drops and
        // returns twice before the worker starts yields one run, not two.
        WorkManager.getInstance(this).enqueueUniqueWork("networkKeepAliveWork", ExistingWorkPolicy.REPLACE, request);
    }

    @Override
    public void onDestroy() {
        try {
            // Each unregister is skipped when its field is still null, which is the case if
            // onStartCommand failed before registering that object.
            if (networkCallback != null) {
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            }
            if (stopReceiver != null) {
                unregisterReceiver(stopReceiver);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onDestroy: " + e);
        }
        // Called after the try block, so a failed unregister never skips it.
        super.onDestroy();
    }
}
