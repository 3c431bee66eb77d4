package com.ralmerix.unity.mobile.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.karumi.dexter.DexterActivity;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.login.LoginActivity;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The launcher screen routes a phone with no stored login to the Login screen, and logs out a stored login it may not keep. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void firstStartAsksThePhonePermissionsThroughDexterAndShowsLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityApplication);
        PreferenceManager.getInstance().clearPref(); // the app's singletons outlive a Robolectric test: start clean
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.checkActivities(true); // an activity the manifest lacks fails
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18); // 1 GB free

        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = screen.get();
        assertTrue(StandIns.waitUntil(() -> app.peekNextStartedActivity() != null, 20));
        Intent asking = app.getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), asking.getComponent().getClassName());
        app.checkActivities(false); // the system's permission dialog is not here
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asking).setup().get();
        assertTrue(StandIns.waitUntil(() -> shadowOf(dexter).getLastRequestedPermission() != null, 20));
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS)), new HashSet<>(asked));
        // the person grants the first two and denies the contacts
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        int[] results = new int[asked.size()];
        results[asked.indexOf(Manifest.permission.READ_CONTACTS)] = PackageManager.PERMISSION_DENIED;
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        screen.pause().resume(); // the splash comes back as the permission dialog closes

        // Splash routes from its own thread: it starts the next screen, then finishes
        assertTrue(StandIns.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing(), 20));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // and only once: coming back started no second check or route
        StandIns.waitUntil(() -> false, 3); // time for a second check or route to start, if any
        for (Intent started = app.getNextStartedActivity(); started != null; started = app.getNextStartedActivity()) {
            assertNull(started.getComponent()); // only the system's permission dialog that Dexter asked for
        }
    }

    @Test
    public void aStoredRefusedLicenceOrFailedLicenceProcedureLogsOutToLogin() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        LoggedIn.as(standIns);
        PreferenceManager.getInstance().setLicenseType("None"); // as a refusal stores it
        PreferenceManager.getInstance().setRejectionReason("Licence withdrawn.");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licence withdrawn.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getInstance().isLoggedIn());
        assertEquals(LoggedIn.USER, PreferenceManager.getInstance().getUserId()); // kept for the Login screen

        // a licence procedure the licence check could not finish: logged out with no dialog
        LoggedIn.as(standIns);
        PreferenceManager.getInstance().setIsLicenseProcedureFailed(true);
        ShadowAlertDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(StandIns.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 20));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getInstance().isLoggedIn());
        assertFalse(PreferenceManager.getInstance().isLicenseProcedureFailed());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
