/*
 * Robolectric tests that run the call control window against an XSI user held by the StandIns
 * rule. Each test creates calls on that user, then feeds XSI events through the same push entry
 * point the app's messaging receiver uses, and checks the notification, the window's buttons, the
 * stored call data and the call state on the server. The steps run in a fixed order: create or
 * answer the call, set the phone off-hook, push the matching event, open the window, then click
 * and poll the server until it reflects the click. push, event, call and conference build and
 * deliver the events, and openWindow and click run the main looper so posted work finishes before
 * the next assertion.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.fcm.Pushes;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The call window driven by the XSI call events BroadWorks posts for the user's subscription, which reach the
 * phone as FCM BWMESSAGE pushes, and the popup service that offers the window in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class CallControlTest {

    /**
     * Path prefix of the user's call resources: a single call is at CALLS/callId and a conference
     * at CALLS/conference.
     */
    private static final String CALLS = "user/" + LoggedIn.USER + "/calls";

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so a test can destroy the window itself, as the release test does to check
     * the wake lock.
     */
    private ActivityController<CallControlActivity> window; // the last window openWindow opened

    /**
     * The notification is looked up by its tag and id 0. Its content intent opens MainActivity,
     * which must forward to the call window.
     */
    @Test
    public void anIncomingCallEventNotifiesAndTheNotificationOpensTheWindow() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        String callId = user.receiveCall("Bob Baker", "tel:+15552000");

        push(event("CallReceivedEvent", call(user, callId)));

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("callControlNotificationTag", 0);
        assertNotNull(shown);
        // Expected text is the incoming-call string resource, then one space, then the caller's
        // display name from the event.
        assertEquals(app.getString(R.string.incoming_call_from) + " Bob Baker", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the notification's PendingIntent, so MainActivity starts with the
        // same intent a tap would deliver.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Intent window = shadowOf(main).getNextStartedActivity();
        assertEquals(CallControlActivity.class.getName(), window.getComponent().getClassName());
        CallControlActivity control = Robolectric.buildActivity(CallControlActivity.class, window).setup().get();
        assertEquals("Bob Baker", text(control, R.id.nameTv));
        // For a ringing call the release button is labelled Answer, and the same button reads End
        // once the call is answered.
        assertEquals(app.getString(R.string.CallButtonShowing_Answer), text(control, R.id.releaseBtn));
    }

    @Test
    public void answerAndHoldChangeTheCallAtTheServer() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        String callId = user.receiveCall("Bob Baker", "tel:+15552000");
        push(event("CallReceivedEvent", call(user, callId)));
        CallControlActivity control = openWindow();

        click(control, R.id.releaseBtn); // Answer
        // The server state is checked before the event is pushed. The window changes only when the
        // answered event arrives, not when the click is made.
        assertTrue(StandIns.waitUntil(() -> "Active".equals(state(user, callId)), 10));
        offHook(); // the mobile leg is up
        push(event("CallAnsweredEvent", call(user, callId)));
        assertTrue(StandIns.waitUntil(() -> app.getString(R.string.CallButtonShowing_Hold).equals(text(control, R.id.actionBtn)), 5));
        assertEquals(app.getString(R.string.CallControl_Buttons_End), text(control, R.id.releaseBtn));

        click(control, R.id.actionBtn); // Hold
        assertTrue(StandIns.waitUntil(() -> "Held".equals(state(user, callId)), 10));
        push(event("CallHeldEvent", call(user, callId)));
        assertTrue(StandIns.waitUntil(() -> app.getString(R.string.CallButtonShowing_Retrieve).equals(text(control, R.id.actionBtn)), 5));
    }

    @Test
    public void twoCallsMakeAConference() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Three-Way Call");
        String bob = user.startCall("Bob Baker", "tel:+15552000", null);
        String carol = user.startCall("Carol Cole", "tel:+15553000", null);
        offHook();
        push(event("CallSubscriptionEvent", "<xsi:hookStatus>Off-Hook</xsi:hookStatus><xsi:calls>" + call(user, bob) + call(user, carol) + "</xsi:calls>"));
        CallControlActivity control = openWindow();
        RecyclerView list = control.findViewById(R.id.callListRv);
        assertTrue(StandIns.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2, 5));

        click(control, R.id.conferenceBtn);
        // Success means the server created a conference resource, and its body must name both call
        // ids.
        assertTrue(StandIns.waitUntil(() -> user.get(CALLS + "/conference") != null, 10));
        String conference = user.get(CALLS + "/conference");
        assertTrue(conference.contains(bob) && conference.contains(carol));

        push(event("ConferenceStartedEvent", conference(user)));
        // Counts occurrences by splitting: two markers give three pieces, minus one is 2. The -1
        // limit keeps a trailing empty piece, so "aXbX" gives three pieces rather than two.
        assertEquals(2, PreferenceManager.getInstance().getCallDatas().split("Active-Conference", -1).length - 1);
        assertTrue(StandIns.waitUntil(() -> conferenceIcon(list.getChildAt(0)), 5));

        click(control, R.id.actionBtn); // hold the conference
        assertTrue(StandIns.waitUntil(() -> user.get(CALLS + "/conference").contains("<state>Held</state>"), 10));

        // A release event with empty data must turn both calls back into plain active calls,
        // counted the same way as the conference markers.
        push(event("ConferenceReleasedEvent", "")); // both calls go on alone
        assertEquals(2, PreferenceManager.getInstance().getCallDatas().split("\"Active\"", -1).length - 1);

        // the subscription's full state lists the held conference again: both calls are in it
        push(event("CallSubscriptionEvent", "<xsi:hookStatus>Off-Hook</xsi:hookStatus><xsi:calls>" + call(user, bob) + call(user, carol)
                + "</xsi:calls>" + conference(user)));
        // A full-state event that includes the conference must mark both calls Hold-Conference,
        // because the conference resource was held.
        assertEquals(2, PreferenceManager.getInstance().getCallDatas().split("Hold-Conference", -1).length - 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone tall enough to list both calls
    public void twoSelectedCallsAreTransferredToEachOther() {
        // The user is given the Call Transfer service, and the taller screen qualifier makes room
        // for both list rows.
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Call Transfer");
        String bob = user.startCall("Bob Baker", "tel:+15552000", null);
        String carol = user.startCall("Carol Cole", "tel:+15553000", null);
        offHook();
        push(event("CallSubscriptionEvent", "<xsi:hookStatus>Off-Hook</xsi:hookStatus><xsi:calls>" + call(user, bob) + call(user, carol) + "</xsi:calls>"));
        CallControlActivity control = openWindow();
        RecyclerView list = control.findViewById(R.id.callListRv);
        assertTrue(StandIns.waitUntil(() -> list.getChildCount() == 2, 5));

        // Clicking both rows selects the two calls that the transfer button joins.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        click(control, R.id.transferBtn);

        // The transfer succeeded once the server no longer holds either call.
        assertTrue(StandIns.waitUntil(() -> user.get(CALLS + "/" + bob) == null && user.get(CALLS + "/" + carol) == null, 10));
        String done = app.getString(R.string.CallButtonShowing_Transfer) + " " + app.getString(R.string.success);
        assertTrue(StandIns.waitUntil(() -> {
            // The snackbar's text view is found on the window's decor view through the material
            // library's snackbar_text id.
            TextView snack = control.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return snack != null && done.equals(snack.getText().toString());
        }, 5));
    }

    @Test
    public void onDemandRecordingStartsThenPauses() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Call Recording");
        PreferenceManager.getInstance().setCallRecordingOption(1); // "on-demand", as read from services/callrecording
        String callId = user.startCall("Bob Baker", "tel:+15552000", null);
        offHook();
        push(event("CallAnsweredEvent", call(user, callId)));
        CallControlActivity control = openWindow();

        click(control, R.id.recordBtn);
        assertTrue(StandIns.waitUntil(() -> "Started".equals(user.recordingState(callId)), 10));
        // The second click waits until the app has stored state 1, so it acts on a started
        // recording and the server is expected to report Paused.
        assertTrue(StandIns.waitUntil(() -> PreferenceManager.getInstance().getCallRecordingState() == 1, 10)); // the app has the answer
        click(control, R.id.recordBtn);
        assertTrue(StandIns.waitUntil(() -> "Paused".equals(user.recordingState(callId)), 10));
    }

    @Test
    public void releaseEndsTheCallAndItsEventClosesCallControl() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        String callId = user.startCall("Bob Baker", "tel:+15552000", null);
        offHook();
        push(event("CallAnsweredEvent", call(user, callId)));
        CallControlActivity control = openWindow();
        // Taken before the release because afterwards the server holds no resource for this call,
        // and call would fail on the null body.
        String released = call(user, callId);

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen stays on during the call

        click(control, R.id.releaseBtn); // End
        assertTrue(StandIns.waitUntil(() -> user.get(CALLS + "/" + callId) == null, 10));
        // The window finishes on the click alone, before any release event arrives.
        assertTrue(control.isFinishing());
        window.destroy();
        // Destroying the window must release the wake lock that kept the screen on.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        push(event("CallReleasedEvent", released));
        PreferenceManager prefs = PreferenceManager.getInstance();
        // After the release event the stored call list is the empty JSON array, the call menu flag
        // is off and the call notification is removed.
        assertEquals("[]", prefs.getCallDatas());
        assertFalse(prefs.isCallControlMenuVisibility());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("callControlNotificationTag", 0));
    }

    @Test
    public void theBackgroundPopupOpensTheWindowAndStopsWhenTheCallEnds() throws Exception {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        String callId = user.startCall("Bob Baker", "tel:+15552000", null);
        offHook();
        push(event("CallAnsweredEvent", call(user, callId)));

        // what MyFirebaseMessagingService starts while the app is in the background (below Android 12)
        CallControlService popup = Robolectric.buildService(CallControlService.class,
                new Intent(app, CallControlService.class).setAction("start")).create().startCommand(0, 1).get();
        Notification shown = shadowOf(popup).getLastForegroundNotification();
        assertEquals(app.getString(R.string.call_in_progress), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("View call", shown.actions[0].title.toString());

        // Sending the action's PendingIntent and idling the looper must start the call window and
        // stop the popup service.
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CallControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // the call's end takes the popup down
        push(event("CallReleasedEvent", call(user, callId)));
        // The release event must make the popup stop itself, not just be stopped from outside.
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    // ---- the push, as Play services hands it to the app

    private static void push(String xsiEvent) {
        // Delivered as key-value pairs: messagetype BWMESSAGE and the XSI document under message.
        // The looper is idled so that the work the app posts runs before the caller asserts.
        Pushes.deliver("messagetype", "BWMESSAGE", "message", xsiEvent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An XSI-Events "Advanced Call" event for the user's subscription, as BroadWorks posts it to the IM server. */
    private static String event(String type, String eventData) {
        // Each event gets a fresh random eventID, so repeated pushes never look like the same
        // event, while the sequence number stays 1. The xsi1 prefix is the XML Schema instance
        // namespace, because xsi is already bound to the XSI schema; it types the eventData with
        // the given event name.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xsi:Event xmlns:xsi=\"http://schema.broadsoft.com/xsi\""
                + " xmlns:xsi1=\"http://www.w3.org/2001/XMLSchema-instance\" xsi1:type=\"xsi:SubscriptionEvent\">"
                + "<xsi:eventID>" + java.util.UUID.randomUUID() + "</xsi:eventID><xsi:sequenceNumber>1</xsi:sequenceNumber>"
                + "<xsi:userId>" + LoggedIn.USER + "</xsi:userId><xsi:externalApplicationId>UnityMobileAndroid</xsi:externalApplicationId>"
                + "<xsi:subscriptionId>sub-1</xsi:subscriptionId><xsi:targetId>" + LoggedIn.USER + "</xsi:targetId>"
                + "<xsi:eventData xsi1:type=\"xsi:" + type + "\">" + eventData + "</xsi:eventData></xsi:Event>";
    }

    /** The call as the stand-in holds it, as the event's call element. */
    private static String call(XsiActionsStandIn.User user, String callId) {
        // Removes the leading XML declaration and lowercases the root tag, so "<?xml ...?><Call
        // ...>...</Call>" becomes "<call ...>...</call>" and can be nested in eventData.
        return user.get(CALLS + "/" + callId).replaceFirst("^<\\?xml[^>]*\\?>", "")
                .replace("<Call ", "<call ").replace("</Call>", "</call>");
    }

    /** The conference as the stand-in holds it, as the event's conference element. */
    private static String conference(XsiActionsStandIn.User user) {
        return user.get(CALLS + "/conference").replaceFirst("^<\\?xml[^>]*\\?>", "")
                .replace("<Conference ", "<conference ").replace("</Conference>", "</conference>");
    }

    private static String state(XsiActionsStandIn.User user, String callId) {
        String call = user.get(CALLS + "/" + callId);
        // Takes the first state element, with or without a namespace prefix:
        // "<xsi:state>Active</xsi:state>" yields Active. A missing call is matched as an empty
        // string, which gives null.
        Matcher state = Pattern.compile("<(?:\\w+:)?state>([^<]*)<").matcher(call == null ? "" : call);
        return state.find() ? state.group(1) : null;
    }

    private void offHook() {
        // Sets the phone's telephony call state to off-hook, as it is while the mobile leg of a
        // call is up.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    /** The window as MainActivity and the notifications open it. */
    private CallControlActivity openWindow() {
        // setup runs the activity through create, start and resume. NEW_TASK matches a launch from
        // a non-activity context such as a notification.
        window = Robolectric.buildActivity(CallControlActivity.class, new Intent(app, CallControlActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        CallControlActivity control = window.get();
        // the window asks the server for the calls' details; an answer that comes after a later event undoes that event
        assertTrue(StandIns.waitUntilQuiet(10));
        return control;
    }

    private static boolean conferenceIcon(View row) {
        ImageView status = row.findViewById(R.id.statusIv);
        // Compares the drawable's source resource id, since the view only holds the built
        // drawable.
        return shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_conference_hold;
    }

    private static String text(CallControlActivity control, int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    // ButterKnife lets a view take the next click once the main looper has run
    private static void click(CallControlActivity control, int id) {
        // Idling after the click also runs the work the click handler posts before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        control.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
