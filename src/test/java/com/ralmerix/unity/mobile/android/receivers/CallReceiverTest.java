/*
 * Drives two receivers of phone events through Robolectric, with a signed-in user and the StandIns
 * servers. The first test seeds preferences and a call-control notification, then opens
 * MainActivity so it registers CallReceiver. It then broadcasts a native outgoing call going
 * off-hook and back to idle, and waits for the call data, both flags, the notification and the
 * toolbar item to be cleared. The second test broadcasts boot completion and checks three results:
 * the keep-alive worker ran under its unique name and tag, NetworkConnectivityService was started,
 * and a CallReceiver now answers PHONE_STATE intents.
 */
package com.ralmerix.unity.mobile.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkInfo;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.fcm.FcmKeepAliveworker;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.NetworkConnectivityService;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The receivers of the phone's own events: a native call's end (CallReceiver) and the phone's start (BootUpCompleteReceiver). */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    /**
     * Per-test server rule, handed to LoggedIn.as to set up the signed-in user.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Started WorkManager for each test; its get() exposes the run counts the boot test waits on.
     */
    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    /**
     * The same Application the receivers and services register with, so shadowOf(app) can list its
     * started services and receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theEndOfANativeCallClearsTheCallControlState() {
        LoggedIn.as(standIns);
        PreferenceManager prefs = PreferenceManager.getInstance();
        // a BroadWorks call shown in call control (as the FCM call events leave it)
        prefs.setCallDatas("[{\"callId\":\"callhalf-7:0\",\"personality\":\"Originator\",\"status\":\"Active\"}]");
        // Both flags start true, so the later assertFalse checks prove that the call's end reset
        // them.
        prefs.setCallControlMenuVisibility(true);
        prefs.setHasEndPointAddress(true);
        // Posted under tag "callControlNotificationTag" and id 0, so the shadow's count goes from
        // 1 to 0 only if the end of the call cancels it.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify("callControlNotificationTag", 0, new Notification.Builder(app, "UnityNotificationChannelId")
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Call in progress").build());
        // MainActivity registers the receiver once per process; the app's statics outlive a Robolectric test
        ReflectionHelpers.setStaticField(MainActivity.class, "isCallReceiverRegistered", false);
        // setup() takes the activity through create, start and resume, which registers the
        // receiver and builds the toolbar menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The item can be missing or hidden at first, so its absence is checked before isVisible;
        // the wait's result is ignored and the next line asserts it.
        StandIns.waitUntil(() -> callControlItem(main) != null && callControlItem(main).isVisible(), 5);
        assertTrue(callControlItem(main).isVisible());

        // the phone places a native call, then hangs up
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5552000"));
        // The broadcasts follow a real native call's order: outgoing number, then OFFHOOK, then
        // IDLE.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));

        // Only the call data is waited for; the flags and the notification are read at once
        // afterwards, so they must be cleared no later than the call data.
        assertTrue(StandIns.waitUntil(() -> prefs.getCallDatas().isEmpty(), 10));
        assertFalse(prefs.isCallControlMenuVisibility());
        assertFalse(prefs.getHasEndPointAddress());
        assertEquals(0, shadowOf(notifications).size());
        // The toolbar changes only once the UI handles the update, hence a wait of its own.
        assertTrue(StandIns.waitUntil(() -> !callControlItem(main).isVisible(), 5));
    }

    @Test
    public void bootCompletedRestartsTheKeepAliveWorkAndTheCallReceiver() throws Exception {
        LoggedIn.as(standIns);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Passes once FcmKeepAliveworker has run at least once on the started WorkManager within
        // the wait.
        assertTrue(StandIns.waitUntil(() -> work.get().runs(FcmKeepAliveworker.class) > 0, 20));
        List<WorkInfo> keepAlive = work.get().getWorkInfosForUniqueWork("keepAliveWork").get();
        // Exactly one entry under "keepAliveWork", so the boot path leaves a single unique work
        // item.
        assertEquals(1, keepAlive.size());
        assertTrue(keepAlive.get(0).getTags().contains("tag_keep_alive"));
        // The first service started in this test must be the connectivity service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NetworkConnectivityService.class.getName(), service.getComponent().getClassName());
        boolean callReceiver = false;
        // Uses phoneState as a template intent, so any receiver that matches PHONE_STATE_CHANGED
        // is listed; |= keeps the flag true once a CallReceiver is found.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(phoneState(TelephonyManager.EXTRA_STATE_IDLE))) {
            callReceiver |= receiver instanceof CallReceiver;
        }
        assertTrue("no CallReceiver for PHONE_STATE", callReceiver);
    }

    /**
     * PHONE_STATE_CHANGED broadcast carrying the given TelephonyManager state extra, such as
     * EXTRA_STATE_IDLE.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    /**
     * Looks the item up in the toolbar's menu; returns null while the menu does not hold it.
     */
    private static MenuItem callControlItem(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.myToolbar);
        return toolbar.getMenu().findItem(R.id.action_callcontrol);
    }
}
