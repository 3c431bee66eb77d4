/*
 * Checks the refresh that MainActivity schedules as UpdateWorker. The first test checks that the
 * refresh stores the server's call logs and broadcasts calllog_broadcast. The second checks that a
 * 401 after a password change ends in Splash's Login Failed alert and then the login screen. The
 * third checks that calls fetched after the first sync count as unread on the badge and appear in
 * the notifications list. Each test sets the server's call log document before an activity starts
 * or before onEnterForeground, then polls DbManager, PreferenceManager, TestWorkManager run counts
 * or broadcasts, because the worker runs off the test thread.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import static com.ralmerix.unity.mobile.android.Screens.started;
import static com.ralmerix.unity.mobile.android.XsiDocuments.callLogsEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.Screens;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.login.LoginActivity;
import com.ralmerix.unity.mobile.android.ui.splash.SplashActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The refresh MainActivity runs through WorkManager (UpdateWorker) at start and each time the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class UpdateWorkerTest {

    /**
     * One placed and one missed entry whose call ids both end in "-1", so types() keeps both, plus
     * an empty received list.
     */
    private static final String CALL_LOGS = "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\">"
            + "<placed>" + callLogsEntry("5552001", "Bob Baker", "2026-12-10T09:00:00.000Z", "placed-1") + "</placed>"
            + "<missed>" + callLogsEntry("5552002", "Carol Cole", "2026-12-10T10:00:00.000Z", "missed-1") + "</missed>"
            + "<received/></CallLogs>";

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    @Test
    public void theRefreshStoresTheServersCallLogsAndTellsTheScreens() {
        // The document is put on the server before MainActivity starts, so the very first refresh
        // already reads it.
        LoggedIn.as(standIns).put("user/" + LoggedIn.USER + "/directories/calllogs", CALL_LOGS);

        Robolectric.buildActivity(MainActivity.class).setup();

        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // types() is rebuilt on each poll and reaches size 2 only when both "-1" entries are
        // stored.
        assertTrue(StandIns.waitUntil(() -> types(db.getAllCallLogsFromDb()).size() == 2, 20));
        Map<String, String> types = types(db.getAllCallLogsFromDb());
        assertEquals("placed", types.get("placed-1"));
        assertEquals("missed", types.get("missed-1"));
        assertTrue(StandIns.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "calllog_broadcast".equals(intent.getAction())), 10));
    }

    @Test
    public void a401DuringTheRefreshLogsOutThroughSplashWithLoginFailed() {
        LoggedIn.as(standIns);
        // With 4096-byte blocks, 1 << 18 available blocks is 2^30 bytes; the total is 1 << 20
        // blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18); // for Splash: 1 GB free
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first refresh has to have run before the count is taken, or that first run could
        // satisfy the later comparison.
        assertTrue(StandIns.waitUntil(() -> work.get().runs(UpdateWorker.class) > 0, 20));
        // The condition is never true, so this is a fixed pause until the limit, and its result is
        // ignored.
        StandIns.waitUntil(() -> false, 2); // the first refresh's answers
        // The run count after the first refresh; the wait below needs a run after this one.
        int refreshes = work.get().runs(UpdateWorker.class);
        assertFalse(PreferenceManager.getInstance().isUnauthorized());

        // Registering the user again with another password makes requests with the app's stored
        // credentials get 401.
        standIns.xsi.addUser(LoggedIn.USER, "changed-" + LoggedIn.PASSWORD); // the password changed on BroadWorks
        UnityApplication.getContext().onEnterForeground(); // what ProcessLifecycleOwner reports: MainActivity refreshes

        assertTrue(StandIns.waitUntil(() -> work.get().runs(UpdateWorker.class) > refreshes, 20));
        Intent intent = started(SplashActivity.class, 20);
        assertNotNull("Splash was not started", intent);
        assertTrue(PreferenceManager.getInstance().isUnauthorized());
        // Splash is built with the intent it was started with, so it gets what the failed refresh
        // passed to it.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        String loginFailed = RuntimeEnvironment.getApplication().getString(R.string.Login_Failed);
        // Checks for null first so that no shadow is made of a missing dialog, then compares the
        // message with the Login_Failed string.
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && loginFailed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the alert is what leads on to the login screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(started(LoginActivity.class, 20));
        assertFalse(PreferenceManager.getInstance().isLoggedIn()); // (isUnauthorized: Splash's own subscription DELETE may answer 401 later)
        // The user id stays stored after the logout.
        assertEquals(LoggedIn.USER, PreferenceManager.getInstance().getUserId());
    }

    @Test
    public void callsFetchedAfterTheFirstSyncAreNewOnTheBadgeAndInNotifications() {
        String callLogsPath = "user/" + LoggedIn.USER + "/directories/calllogs";
        String placed = "<placed>" + callLogsEntry("5552001", "Bob Baker", "2026-12-10T09:00:00.000Z", "placed-1") + "</placed>";
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        user.put(callLogsPath, "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\">" + placed
                + "<missed/><received/></CallLogs>");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // isCallCountFirstTime turns false once the first sync is done; waitUntilQuiet then lets
        // the outstanding requests finish before counting.
        assertTrue(StandIns.waitUntil(() -> !PreferenceManager.getInstance().isCallCountFirstTime(), 20));
        assertTrue(StandIns.waitUntilQuiet(20));
        assertEquals(1, db.countCallLogsFromDb());
        assertEquals(0, db.countUnreadCallLogsFromDb()); // the first sync stores the calls as read
        // With no unread logs, the badge count view is not shown.
        assertNotEquals(View.VISIBLE, first.findViewById(R.id.callCountTv).getVisibility());

        // Keeps placed-1 and adds two missed calls, so the database should reach 3 entries, with
        // the 2 new ones unread.
        user.put(callLogsPath, "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\">"
                + placed + "<missed>" + callLogsEntry("3105550166", "Unavailable", "2026-12-10T11:00:00.000Z", "missed-2")
                + callLogsEntry("3105550177", "Quentin Quail", "2026-12-10T12:00:00.000Z", "missed-3") + "</missed>"
                + "<received/></CallLogs>");
        UnityApplication.getContext().onEnterForeground(); // the refresh fetches the two new calls
        assertTrue(StandIns.waitUntil(() -> db.countCallLogsFromDb() == 3, 20));
        assertTrue(StandIns.waitUntilQuiet(20));

        // A new MainActivity reads the badge; its "2" is the two calls fetched after the first
        // sync.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.callCountTv).getVisibility() == View.VISIBLE, 10));
        assertEquals("2", Screens.text(main, R.id.callCountTv));
        Screens.click(main, R.id.moreLayout);
        Screens.click(main, R.id.notificationsLayout);
        assertTrue(StandIns.waitUntil(() -> Screens.texts(main.findViewById(R.id.notificationRv), R.id.titleChip).size() == 2, 10));
        // missed-3 is later than missed-2 and is listed first, so the list runs newest first.
        assertEquals(Arrays.asList("Quentin Quail", "Unavailable"), Screens.texts(main.findViewById(R.id.notificationRv), R.id.titleChip));
    }

    /** callId -> type of this test's call logs. */
    private static Map<String, String> types(List<CallLog> callLogs) {
        Map<String, String> types = new HashMap<>();
        for (CallLog callLog : callLogs) {
            // Keeps only call ids ending in "-1": "placed-1" and "missed-1" are kept, while an id
            // such as "missed-2" is skipped.
            if (callLog.getCallId().endsWith("-1")) {
                types.put(callLog.getCallId(), callLog.getType());
            }
        }
        return types;
    }
}
