package com.ralmerix.unity.mobile.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.MainPresenter;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The relay's KEEPALIVE and OVERRIDDEN pushes, each run by its worker through WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class ImPushesTest {

    private static final String DEVICE = "fcm-token-alice-phone";

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Gives each test its own TestWorkManager, so work that a push enqueues starts in this test
     * and its runs are counted.
     */
    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    private final PreferenceManager prefs = PreferenceManager.getInstance();
    private MainActivity main;
    private String subscriptionId;

    @Before
    public void loggedInToIm() { // MainActivity's first IM login, from the token FCM hands out
        LoggedIn.as(standIns);
        prefs.setImServerAddress(StandIns.IM_HOST);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // presenter is a private field of MainActivity, read by reflection, so a token can be
        // registered without FCM issuing one.
        ReflectionHelpers.<MainPresenter>getField(main, "presenter").sendRegistrationToServer(DEVICE);
        // waitUntil returns whether the condition held in time; if it did not, this fails setup
        // before any test runs without a subscription.
        assertTrue(StandIns.waitUntil(() -> !prefs.getAdvanceCallSubscriptionId().isEmpty(), 10));
        subscriptionId = prefs.getAdvanceCallSubscriptionId();
    }

    @Test
    public void aKeepAlivePushKeepsTheImSessionAndRefreshesTheSubscription() {
        // Moves the stored last keep-alive 30 minutes back, so the wait below can tell a fresh
        // keep-alive by a later time.
        long longAgo = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30); // the last keep-alive, 30 minutes ago
        prefs.updateKeepAliveRequestTime(longAgo);
        // Setup may already have sent KEEPALIVEs, so the count is taken first and the check below
        // expects exactly one more.
        int keepAlives = count(standIns.im.verbs(), "KEEPALIVE");

        Pushes.deliver("messagetype", "KEEPALIVE");

        // Waits for both the worker's finish and the newer request time, since the run count alone
        // is reported on the main looper.
        assertTrue(StandIns.waitUntil(() -> work.get().runs(FcmKeepAliveworker.class) > 0 && prefs.getKeepAliveRequestTime() > longAgo, 10));
        assertEquals(keepAlives + 1, count(standIns.im.verbs(), "KEEPALIVE"));
        // The subscription is refreshed in place, so its id does not change and the stored id
        // still matches.
        assertTrue(StandIns.waitUntil(() -> standIns.xsi.subscription(subscriptionId).contains("<subscriptionId>" + subscriptionId), 10)); // PUT refresh
        assertEquals(subscriptionId, prefs.getAdvanceCallSubscriptionId());
        assertEquals(1, keepAliveWork(WorkInfo.State.ENQUEUED)); // and every 30 minutes from now on
    }

    @Test
    public void anOverriddenPushLogsThisPhoneOutOfIm() {
        // The keep-alive work that MainActivity enqueued is already waiting before the push
        // arrives.
        assertEquals(1, keepAliveWork(WorkInfo.State.ENQUEUED));
        standIns.im.login(LoggedIn.USER, "fcm-token-alice-tablet"); // Alice logs in to IM on another device

        Pushes.deliver("messagetype", "OVERRIDDEN");

        assertTrue(StandIns.waitUntil(() -> work.get().runs(FCMOverridenWorker.class) > 0 && prefs.isOverridden(), 10));
        assertTrue(StandIns.waitUntil(() -> standIns.xsi.subscription(subscriptionId) == null, 10)); // no more call events here
        assertEquals("fcm-token-alice-tablet", standIns.im.session(LoggedIn.USER));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the same overridden message as the dialog checked
        // below.
        assertEquals(main.getString(R.string.unity_overridden_sent_mesg),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5)); // MainActivity asks: reconnect or exit
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.unity_overridden_sent_mesg), shadowOf(alert).getMessage().toString());
        assertEquals(0, keepAliveWork(WorkInfo.State.ENQUEUED)); // MainActivity's keep-alive every 30 minutes is cancelled
    }

    private int keepAliveWork(WorkInfo.State state) {
        try {
            // Blocks for at most 5 seconds on WorkManager's future; a timeout or failure turns
            // into an unchecked exception that fails the test.
            List<WorkInfo> infos = WorkManager.getInstance(main).getWorkInfosForUniqueWork("keepAliveWork").get(5, TimeUnit.SECONDS);
            // Counts only the infos in the requested state, so cancelled or finished runs of the
            // same unique work are left out.
            return (int) infos.stream().filter(info -> info.getState() == state).count();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(List<String> verbs, String verb) {
        // Counts exact matches only, so another verb that contains "KEEPALIVE" is not counted.
        return (int) verbs.stream().filter(verb::equals).count();
    }
}
