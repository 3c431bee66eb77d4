/*
 * Shows an ongoing-call foreground notification whose action and full-screen intent both broadcast
 * "RECEIVE_CALL" to CallControlReceiver. A "start" command creates the channel, posts the
 * notification, then registers a receiver for "stopCallControlPopup" that stops the service. Any
 * other command stops it directly, and onDestroy unregisters the receiver.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.Objects;

public class CallControlService extends Service {
    private String CHANNEL_ID = "VoipChannel";
    private String TAG = "CallControlService";
    /**
     * Null until a "start" command assigns it; onDestroy depends on this field to unregister the
     * receiver.
     */
    private BroadcastReceiver stopNotifier;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(stopNotifier);
        } catch (Exception e) {
            // receiver may never have been registered
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.d(TAG, "In onStartCommand");
        try {
            // Objects.equals tolerates a null action, which falls through to the stop branch. A
            // null intent, as a sticky restart can deliver, makes getAction throw; the outer catch
            // only logs that.
            if (Objects.equals(intent.getAction(), "start")) {
                try {
                    Intent broadcastIntent = new Intent(UnityApplication.getContext(), CallControlReceiver.class);

                    broadcastIntent.setAction("RECEIVE_CALL");

                    PendingIntent actionIntent;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The fixed request code 1200 with FLAG_UPDATE_CURRENT makes each start
                        // reuse one PendingIntent slot. From Android S a mutability flag is
                        // mandatory, hence FLAG_IMMUTABLE only there.
                        actionIntent = PendingIntent.getBroadcast(UnityApplication.getContext(), 1200, broadcastIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        actionIntent = PendingIntent.getBroadcast(UnityApplication.getContext(), 1200, broadcastIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // The channel must exist before the notification is posted, or Android 8+
                    // drops it.
                    createChannel();

                    // "ViewCallChannelId" must match the id built in createChannel, not the
                    // CHANNEL_ID field.
                    Notification notification = new NotificationCompat.Builder(this, "ViewCallChannelId")
                            .setContentTitle(getString(R.string.call_in_progress))
                            .setSmallIcon(R.drawable.ic_bwnotification)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setCategory(NotificationCompat.CATEGORY_CALL)
                            .addAction(R.drawable.ic_calllog_received,"View call", actionIntent)
                            .setAutoCancel(true)
                            .setFullScreenIntent(actionIntent, true)
                            .build();

                    // Above API 33, meaning 34 and later, startForeground is given an explicit
                    // service type; notification id 120 ties the notification to this service.
                    if (Build.VERSION.SDK_INT > 33) {
                        startForeground(120, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    } else {
                        startForeground(120, notification);
                    }

                    stopNotifier = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            AppLogger.d(TAG,"Stop call control popup broadcast received");
                            stopForeground(true);
                            stopSelf();
                        }
                    };

                    // RECEIVER_NOT_EXPORTED is used from API 33 so that only broadcasts from this
                    // app can trigger the stop.
                    if (Build.VERSION.SDK_INT >= 33) {
                        registerReceiver(stopNotifier, new IntentFilter("stopCallControlPopup"), RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(stopNotifier, new IntentFilter("stopCallControlPopup"));
                    }

                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in onStartCommand: " + e);
                }

            } else {
                // Removes the notification before ending the service.
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception exception) {
            AppLogger.d(TAG, "Exception in onStartCommand: " + exception);
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

    public void createChannel() {
        AppLogger.d(TAG, "In createChannel");
        try {
            // Notification channels exist only from API 26; older versions skip this and use the
            // builder's priority instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = "View Call Channel";
                String description = "Call Notifications";
                // This local shadows the CHANNEL_ID field.
                String CHANNEL_ID = "ViewCallChannelId";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager notificationManager = Objects.requireNonNull(
                        UnityApplication.getContext().getSystemService(NotificationManager.class));

                // Calling this on every start is harmless, since re-creating an existing channel
                // only updates its name and description.
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in createChannel: " + e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }
}
