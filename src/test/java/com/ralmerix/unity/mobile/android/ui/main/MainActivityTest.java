/*
 * Tests MainActivity end to end against the StandIns servers. Each test sets up a signed-in user
 * with LoggedIn.as, often puts XSI documents on that user, builds the activity, and then waits for
 * the screen, preferences, database or XSI state to change. The cases cover bottom-bar tab
 * switching and the toolbar status from the user's services. They also cover pulling a desk-phone
 * call, showing a call while a native call is off-hook, resuming a contact sync from a stored
 * index, broadcasts that set the badge and the call-control menu, and the connectivity service's
 * keep-alive and stop. Helpers find visible fragments by tag and click views with the main looper
 * run.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkManager;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.callcontrol.CallControlActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: its tabs, the toolbar status, pull/show call, contact-sync resume and the connectivity service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of the user's XSI paths, e.g. "user/" + LoggedIn.USER + "/services/donotdisturb".
     */
    private static final String USER_PATH = "user/" + LoggedIn.USER;

    /**
     * Per-test servers; this class has no WorkManager rule, so the tests that need work call
     * TestWorkManager.start().
     */
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void opensOnContactsAndTheBottomBarSwitchesTabs() {
        LoggedIn.as(standIns);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first tab may appear after setup, so only this check waits; later checks follow
        // click, which runs the looper.
        assertTrue(StandIns.waitUntil(() -> shown(main, "contactsFragment"), 5));
        // no voicemail tab: the fourth slot is Services
        assertEquals(View.GONE, main.findViewById(R.id.voiceMailLayout).getVisibility());
        // serviceIv is visible and is clicked below as the fourth tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.serviceIv).getVisibility());
        // Each click has to show its own fragment, so a click that failed to switch leaves the old
        // one showing.
        click(main, R.id.dialLayout);
        assertTrue(shown(main, "dialFragment"));
        click(main, R.id.callLogIv);
        assertTrue(shown(main, "callLogFragment"));
        click(main, R.id.serviceIv);
        assertTrue(shown(main, "serviceFragment"));
        click(main, R.id.moreLayout);
        assertTrue(shown(main, "moreFragment"));
    }

    @Test
    public void toolbarShowsTheUsersBroadWorksStatus() {
        // Creates the user with these two services, whose documents are added next.
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Do Not Disturb", "Call Forwarding Always");
        // Do Not Disturb is served as inactive.
        user.put(USER_PATH + "/services/donotdisturb", "<DoNotDisturb xmlns=\"http://schema.broadsoft.com/xsi\">"
                + "<active>false</active><ringSplash>false</ringSplash></DoNotDisturb>");
        // Call Forwarding Always is active with a forward number, so the subtitle should show
        // forwarding, not Do Not Disturb.
        user.put(USER_PATH + "/services/callforwardingalways", "<CallForwardingAlways xmlns=\"http://schema.broadsoft.com/xsi\">"
                + "<active>true</active><forwardToPhoneNumber>5559999</forwardToPhoneNumber><ringSplash>false</ringSplash>"
                + "</CallForwardingAlways>");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.myToolbar);

        String status = main.getString(R.string.Status_CallForwardAlways);
        // The subtitle is a CharSequence, so contentEquals compares its text; the null check
        // covers the time before the status is fetched.
        assertTrue(StandIns.waitUntil(() -> toolbar.getSubtitle() != null && status.contentEquals(toolbar.getSubtitle()), 10));
        // The status type is also stored under the service's XSI name.
        assertEquals("CallForwardingAlways", PreferenceManager.getInstance().getUserStatusType());
    }

    @Test
    public void pullCallAsksThenMovesTheCallToThisPhone() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "BroadWorks Anywhere");
        // These preferences select BroadWorks Anywhere with call back to location 5553333, the
        // number the pulled call must reach.
        PreferenceManager.getInstance().setSelectedService("BroadWorks Anywhere");
        PreferenceManager.getInstance().setOutGoingCallType("Use call back");
        PreferenceManager.getInstance().setSelectedBroadWorksAnyWhereLocation("5553333");
        String callId = user.startCall("Bob Baker", "tel:5552000", null); // on the desk phone
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Menu menu = ((Toolbar) main.findViewById(R.id.myToolbar)).getMenu();
        // With no native call off-hook, pull call is offered and show call is hidden.
        assertTrue(menu.findItem(R.id.action_pullcall).isVisible());
        assertFalse(menu.findItem(R.id.action_showcall).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_pullcall);

        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is the resource text, a space and the caller's name from the call.
        assertEquals(main.getString(R.string.Alert_Pull_Voipcalls_from) + " Bob Baker", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Passes once the call's XSI document contains the chosen location, which proves the pull
        // went out after OK.
        assertTrue(StandIns.waitUntil(() -> user.get(USER_PATH + "/calls/" + callId).contains("tel:5553333"), 10));
    }

    @Test
    public void showCallDuringANativeCallOpensCallControl() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        String callId = user.startCall("Bob Baker", "tel:5552000", "tel:5551000");
        // Set off-hook before the activity is built, so the menu offers show call, not pull call.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops activities started during setup, so the next one found comes from the menu click.
        shadowOf(main).clearNextStartedActivities();

        Menu menu = ((Toolbar) main.findViewById(R.id.myToolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_showcall).isVisible());
        assertFalse(menu.findItem(R.id.action_pullcall).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_showcall);

        assertTrue(StandIns.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10));
        assertEquals(CallControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The opened call is also stored in the call data, with its id and the remote name.
        String callDatas = PreferenceManager.getInstance().getCallDatas();
        assertTrue(callDatas.contains(callId));
        assertTrue(callDatas.contains("Bob Baker"));
    }

    @Test
    public void anInterruptedContactSyncResumesWhereItStopped() throws Exception {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        // Started by hand, since this class has no WorkManager rule and the sync runs as work.
        TestWorkManager.start();
        StringBuilder personal = new StringBuilder("<PersonalPhoneList xmlns=\"http://schema.broadsoft.com/xsi\">");
        // Fifty entries, "Person 1" to "Person 50", each numbered "55580" followed by i + 10: i =
        // 1 gives 5558011 and i = 50 gives 5558060.
        for (int i = 1; i <= 50; i++) {
            personal.append("<entry><name>Person ").append(i).append("</name><number>55580").append(i + 10).append("</number></entry>");
        }
        // Zed Zulu is the 51st entry, the index stored as the resume point below.
        user.put(USER_PATH + "/directories/personal", personal.append("<entry><name>Zed Zulu</name><number>5557777</number></entry>")
                .append("</PersonalPhoneList>").toString());
        // the resume point ContactsSyncWorker stores when a page fails
        PreferenceManager.getInstance().setApiFetchStatus(
                "[{\"directoryType\":\"personalDirectory\",\"currentIndex\":51,\"callStatus\":false}]");

        // Building the activity is what starts the stored resume.
        Robolectric.buildActivity(MainActivity.class).setup();

        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // Zed Zulu's arrival shows that the sync resumed at index 51.
        assertTrue(StandIns.waitUntil(() -> db.getAllDirectoriesFromDb().stream().anyMatch(d -> "Zed Zulu".equals(d.getName())), 15));
        // Person 1 is absent, so the entries before the resume point were not fetched again.
        assertTrue(db.getAllDirectoriesFromDb().stream().noneMatch(d -> "Person 1".equals(d.getName()))); // page 1 not fetched again
    }

    @Test
    public void broadcastsSetTheUnreadBadgesAndTheCallControlMenu() {
        LoggedIn.as(standIns);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.myToolbar)).getMenu();
        // Hidden until the broadcast asks for it.
        assertFalse(menu.findItem(R.id.action_callcontrol).isVisible());

        // as UpdateWorker/NotificationUpdateWorker and the call events send them
        app.sendBroadcast(new Intent("notification_broadcast").putExtra("type", "unread_calllog_broadcast").putExtra("count", 3));
        app.sendBroadcast(new Intent("notification_broadcast").putExtra("type", "CALL_CONTROL_MENU_BROADCAST").putExtra("show", true));
        // Runs the queued receiver calls, so the checks below see their effect without waiting.
        shadowOf(Looper.getMainLooper()).idle();

        TextView callCount = main.findViewById(R.id.callCountTv);
        assertEquals(View.VISIBLE, callCount.getVisibility());
        // The badge shows the count sent, 3, as text.
        assertEquals("3", callCount.getText().toString());
        assertTrue(menu.findItem(R.id.action_callcontrol).isVisible());
    }

    @Test
    public void connectivityServiceKeepsTheSessionAliveUntilStopped() throws Exception {
        LoggedIn.as(standIns);
        TestWorkManager.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Setting up MainActivity starts NetworkConnectivityService, so it is the next started
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NetworkConnectivityService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        NetworkConnectivityService service = Robolectric.buildService(NetworkConnectivityService.class, started).create()
                .startCommand(0, 1).get();
        // The service has gone into the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // the network comes back: a keep-alive goes out at once
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls onAvailable on every registered callback, as if the network had just returned.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // One keep-alive item is queued under "networkKeepAliveWork".
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("networkKeepAliveWork").get().size());

        // The stop broadcast reaches the service's receiver only after the looper runs, hence the
        // idle before the check.
        app.sendBroadcast(new Intent("stopNetworkConnectivity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static boolean shown(MainActivity main, String tag) {
        // A fragment counts as shown only when it is both found by tag and visible.
        return main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    // ButterKnife lets a view take the next click once the main looper has run
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Running the main looper lets the click's fragment switch finish before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
