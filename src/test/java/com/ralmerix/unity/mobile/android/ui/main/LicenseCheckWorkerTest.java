package com.ralmerix.unity.mobile.android.ui.main;

import static com.ralmerix.unity.mobile.android.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.login.LoginActivity;
import com.ralmerix.unity.mobile.android.ui.splash.SplashActivity;
import com.ralmerix.unity.stubs.ProvisioningPortalStandIn;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

/**
 * The licence check the app runs each time it comes to the foreground (LicenseCheckWorker, every 12 hours) against
 * the portal stand-in, which always refuses; and the branding check (BrandingCheckWorker) that re-queues it.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckWorkerTest {

    /**
     * Not a rule itself: the servers rule below applies it, or skips it, per test.
     */
    private final StandIns standIns = new StandIns();

    /** The stand-ins run, except for the tests named portalDown...: then the portal cannot be reached. */
    @Rule
    public final TestRule servers = (base, description) ->
            description.getMethodName().startsWith("portalDown") ? base : standIns.apply(base, description);

    /**
     * Started WorkManager; its run counts show whether LicenseCheckWorker executed.
     */
    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    @Test
    public void aRefusalLogsOutThroughSplashWithItsReason() {
        // 13 hours is past the 12-hour interval, so the check is due on entering the foreground.
        loggedInWithLastLicenceSuccessHoursAgo(13);

        comeToTheForeground();

        logOutThroughSplash(ProvisioningPortalStandIn.rejectionReason(LoggedIn.USER));
    }

    @Test
    public void portalDownWithin24HoursOfTheLastSuccessKeepsTheUserIn() {
        // Also 13 hours: the check is due, yet the last success is under 24 hours old, so a failed
        // request must not log out.
        loggedInWithLastLicenceSuccessHoursAgo(13);

        MainActivity main = comeToTheForeground();
        // The worker has to run before its outcome can be judged.
        assertTrue(StandIns.waitUntil(() -> work.get().runs(LicenseCheckWorker.class) > 0, 20));
        // The condition is never true, so this just waits the full 2 to let the failed request's
        // result arrive.
        StandIns.waitUntil(() -> false, 2); // the failed request's answer

        // A wait of 0 checks at once that no SplashActivity was started.
        assertNull(started(SplashActivity.class, 0));
        assertFalse(main.isFinishing());
        assertTrue(PreferenceManager.getInstance().isLoggedIn());
        // The stored licence type is still "Standard" after the failed check.
        assertEquals("Standard", PreferenceManager.getInstance().getLicenseType());
    }

    @Test
    public void portalDownPast24HoursLogsOutThroughSplash() {
        // 25 hours is past the 24-hour limit, so an unreachable portal logs the user out.
        loggedInWithLastLicenceSuccessHoursAgo(25);

        comeToTheForeground();

        logOutThroughSplash(RuntimeEnvironment.getApplication().getString(R.string.Prompt_License_CouldNotContactServer));
    }

    @Test
    public void aNewImHostInTheBrandingRechecksTheLicenceAtOnce() {
        loggedInWithLastLicenceSuccessHoursAgo(1); // the 12-hour licence check is not due
        // The stored IM host differs from the branding's "im2.stub.example", and this difference
        // is what makes the branding check requeue the licence check.
        PreferenceManager.getInstance().setImServerAddress("im.stub.example");
        standIns.portal.brand(LoggedIn.USER, new ProvisioningPortalStandIn.Branding(StandIns.XSI_HOST,
                StandIns.XSI_APPLICATION_ID, "com.broadsoft.async", "1", "stub.example", "im2.stub.example"));

        comeToTheForeground();

        logOutThroughSplash(ProvisioningPortalStandIn.rejectionReason(LoggedIn.USER));
    }

    private void loggedInWithLastLicenceSuccessHoursAgo(long hours) {
        LoggedIn.as(standIns);
        // Backdates the stored success time, for example 13 hours becomes now minus 46,800,000 ms.
        PreferenceManager.getInstance().updateLicenseSuccessTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours));
        // 1 << 18 free and available blocks out of 1 << 20.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18); // for Splash: 1 GB free
    }

    /** Opens the screen a completed login opens; the app comes to the foreground (what ProcessLifecycleOwner reports). */
    private static MainActivity comeToTheForeground() {
        // setup() resumes the screen before the foreground event is raised.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityApplication.getContext().onEnterForeground();
        return main;
    }

    /** The worker restarts Splash, which shows message; OK logs out to Login. */
    private static void logOutThroughSplash(String message) {
        // Waits up to 30 for SplashActivity to be started and takes its intent, or null.
        Intent intent = started(SplashActivity.class, 30);
        assertNotNull("Splash was not started", intent);
        // Built from the worker's intent, so Splash sees the extras that carry the message.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Waits for the newest dialog whose message is exactly this text; String.valueOf keeps a
        // null message from throwing.
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the OK that leads on to Login.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Login has to start within 20, and the session has to end.
        assertNotNull(started(LoginActivity.class, 20));
        assertFalse(PreferenceManager.getInstance().isLoggedIn());
        assertEquals(LoggedIn.USER, PreferenceManager.getInstance().getUserId()); // kept for the Login screen
    }
}
