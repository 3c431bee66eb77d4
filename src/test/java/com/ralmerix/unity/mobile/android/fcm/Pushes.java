package com.ralmerix.unity.mobile.android.fcm;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;

/** FCM data messages as Play services delivers them: to MyFirebaseMessagingService.onMessageReceived. */
public final class Pushes {

    private Pushes() {
    }

    /** Delivers a data message of these key/value pairs, e.g. deliver("messagetype", "IMMESSAGE"). */
    public static void deliver(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("unity@fcm.googleapis.com");
        // The arguments are taken as key then value; an odd last argument is ignored.
        for (int i = 0; i + 1 < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // Each push gets a fresh service, created as the system would, so every delivery starts
        // from onCreate.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }
}
