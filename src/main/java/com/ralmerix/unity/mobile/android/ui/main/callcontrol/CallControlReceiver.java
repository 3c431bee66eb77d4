/*
 * Reacts to the "RECEIVE_CALL" broadcast sent from the call notification: it opens the call
 * control activity, closes system dialogs such as the notification shade, and stops the
 * notification service. Broadcasts with any other action do nothing.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmerix.unity.mobile.android.utils.AppLogger;

public class CallControlReceiver extends BroadcastReceiver {
    private String TAG = "CallControlReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.d(TAG, "In onReceive");
        try {
            AppLogger.d(TAG, "CallControlReceiver onReceive");

            // Opening the activity comes first, then the shade is closed so the activity is
            // visible, then the service and its notification are stopped.
            if (intent.getAction().equals("RECEIVE_CALL")) {
                performClickAction(context);
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                context.stopService(new Intent(context, CallControlService.class));
            }
        } catch (Exception e) {
            // Failures are only logged, so a broken launch leaves the receiver silently done.
            AppLogger.d(TAG, "Exception in onReceive: " + e);
        }
    }

    private void performClickAction(Context context) {
        AppLogger.d(TAG, "In performClickAction");
        try {
            Intent activityIntent = new Intent(context, CallControlActivity.class);

            // A receiver's context is not an activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK or it throws.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in performClickAction: " + e);
        }
    }
}
