/*
 * Reacts to the device boot broadcast by restoring or tearing down the app's background work,
 * based on the stored login state. When the user is logged in and not overridden, it schedules a
 * unique periodic keep-alive job, starts a foreground connectivity service and registers the call
 * receiver again. Otherwise it cancels that job by tag and broadcasts a stop request for the
 * service. Each step catches and logs its own exceptions, so one failed step does not stop the
 * steps after it.
 */
package com.ralmerix.unity.mobile.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.fcm.FcmKeepAliveworker;
import com.ralmerix.unity.mobile.android.ui.main.NetworkConnectivityService;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.concurrent.TimeUnit;

public class BootUpCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = BootUpCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent bootUpEvent) {
        try {
            AppLogger.d(TAG, "In BootUpCompleteReceiver onReceive");

            // Any other action delivered to this receiver is ignored, so nothing is started or
            // stopped for it.
            if (Intent.ACTION_BOOT_COMPLETED.equals(bootUpEvent.getAction())) {

                PreferenceManager preferenceManager = PreferenceManager.getInstance();
                // Both flags must hold for the start path; a logged-out or overridden user gets
                // the stop path, which cancels any keep-alive work WorkManager kept across the
                // reboot.
                if (preferenceManager.isLoggedIn() && !preferenceManager.isOverridden()) {
                    fcmKeepAliveWorker(context);
                    startNetworkConnectivityWorker(context);
                    UnityApplication.getContext().registerCallReceiver();
                } else {
                    stopKeepAliveWorker(context);
                    stopNetworkConnectivityService(context);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onReceive: " + e);
        }
    }

    private void stopKeepAliveWorker(Context context) {
        try {
            AppLogger.d(TAG, "Stopping keep alive worker");
            WorkManager manager = WorkManager.getInstance(context);
            // This tag must match the one added to the request in fcmKeepAliveWorker, or the
            // cancel finds nothing to cancel.
            manager.cancelAllWorkByTag("tag_keep_alive");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in stopKeepAliveWorker: " + e);
        }
    }

    private void fcmKeepAliveWorker(Context context) {
        try {
            AppLogger.d(TAG, "Starting keep alive worker");
            WorkManager manager = WorkManager.getInstance(context);

            // The job runs only while a network connection is available; WorkManager defers it
            // until then.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // Runs FcmKeepAliveworker every 30 minutes; the "isBootup" flag in its input data
            // marks this boot-time schedule, while the copy scheduled by CallReceiver carries no
            // input data.
            PeriodicWorkRequest keepAliveWorker =
                    new PeriodicWorkRequest.Builder(FcmKeepAliveworker.class, 30L, TimeUnit.MINUTES)
                            .addTag("tag_keep_alive")
                            .setConstraints(constraints)
                            .setInputData(
                                    new Data.Builder()
                                            .putBoolean("isBootup", true).build()
                            ).build();

            // REPLACE under the unique name "keepAliveWork" cancels any earlier request with that
            // name, so repeated boots or CallReceiver's schedule leave one keep-alive job, not
            // two.
            manager.enqueueUniquePeriodicWork(
                    "keepAliveWork",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    keepAliveWorker);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fcmKeepAliveWorker: " + e);
        }
    }

    private void stopNetworkConnectivityService(Context context) {
        try {
            AppLogger.d(TAG, "Stopping network connectivity service");
            // Stops the service by broadcast rather than stopService, so it takes effect only
            // where a receiver is registered for the "stopNetworkConnectivity" action.
            context.sendBroadcast(new Intent("stopNetworkConnectivity"));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in stopNetworkConnectivityService: " + e);
        }
    }

    private void startNetworkConnectivityWorker(Context context) {
        AppLogger.d(TAG, "Starting network connectivity service");
        try {
            Intent intent = new Intent(context, NetworkConnectivityService.class);
            // ContextCompat calls startForegroundService on Android 8.0 and later and startService
            // before that; the started service must then move itself to the foreground promptly.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Network connectivity service exception: " + e);
        }
    }
}
