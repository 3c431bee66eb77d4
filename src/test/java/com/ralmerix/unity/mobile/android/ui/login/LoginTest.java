/*
 * Exercises sign-in on LoginActivity with Robolectric. Before each test the preferences are
 * cleared, the phone permissions granted and free storage registered; SplashActivity then runs
 * until it starts Login, and Login is built from that intent. signIn fills the server, user and
 * password fields and clicks the button, and each test waits for the on-screen text or alert that
 * follows. The cases are an empty password (validation message, no request sent), a wrong password
 * (Login_Failed, still logged out) and right credentials, which end in the portal's licence
 * refusal after the branding, redirect and profile values are stored.
 */
package com.ralmerix.unity.mobile.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.Screens;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.splash.SplashActivity;
import com.ralmerix.unity.stubs.ProvisioningPortalStandIn;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Sign in on the Login screen against the portal and XSI stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Registered with standIns.addUser; the profile's userId is built from this value too.
     */
    private static final String USER = "alice@stub.example";
    /**
     * The wrong-password test sends "not-" plus this, so it never matches the registered password.
     */
    private static final String PASSWORD = "s3cret-Pass";
    private static final String SERVER = "bw.stub.example"; // typed at login; only sent to the portal
    /**
     * The first and last names here produce the "Alice Archer" full name that the licence-refusal
     * test reads back.
     */
    private static final String PROFILE = "<Profile xmlns=\"http://schema.broadsoft.com/xsi\"><details>"
            + "<userId>" + USER + "</userId><firstName>Alice</firstName><lastName>Archer</lastName>"
            + "<groupId>Stub Group</groupId><serviceProvider isEnterprise=\"false\">Stub Provider</serviceProvider>"
            + "<number>5551000</number><extension>1000</extension></details></Profile>";

    @Rule
    public final StandIns standIns = new StandIns();

    private LoginActivity login;

    @Before
    public void openLoginThroughSplash() {
        PreferenceManager.getInstance().clearPref(); // the app's singletons outlive a Robolectric test: start clean
        // Granted before Splash is built, so its permission checks already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        // Gives the data directory 1 << 20 blocks in total, with 1 << 18 of them free and
        // available, so Splash's storage check sees room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash starts Login later, so the test waits up to 20 before taking the intent;
        // otherwise getNextStartedActivity could return null.
        assertTrue(StandIns.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Built from Splash's own intent, so Login receives whatever extras Splash set.
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void signInWithAnEmptyFieldShowsTheValidationMessage() {
        signIn(SERVER, USER, "");
        assertTrue(StandIns.waitUntil(() -> shows(login.getString(R.string.Login_Password_Empty)), 5));
        // A count of zero shows that validation stopped the flow before any request reached the
        // servers.
        assertEquals(0, standIns.requestCount());
    }

    @Test
    public void wrongPasswordEndsInLoginFailed() {
        // Registers the user with the right password and serves PROFILE at the user's XSI profile
        // path.
        standIns.addUser(USER, PASSWORD).put("user/" + USER + "/profile", PROFILE);
        signIn(SERVER, USER, "not-" + PASSWORD);
        assertTrue(StandIns.waitUntil(() -> shows(login.getString(R.string.Login_Failed)), 30));
        // The failure must leave the logged-in flag false.
        assertFalse(PreferenceManager.getInstance().isLoggedIn());
    }

    @Test
    public void rightCredentialsEndInTheLicenceRefusal() {
        standIns.addUser(USER, PASSWORD).put("user/" + USER + "/profile", PROFILE);
        signIn(SERVER, USER, PASSWORD);
        // The expected text comes from ProvisioningPortalStandIn for this user and is compared
        // with the alert's message.
        String reason = ProvisioningPortalStandIn.rejectionReason(USER);
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(reason, shadowOf(alert).getMessage().toString());
        // branding, redirect probe and profile went through: the stored names come from the XSI profile
        assertEquals("https://" + StandIns.XSI_HOST, PreferenceManager.getInstance().getRedirectedServerAddress());
        assertEquals("Alice Archer", PreferenceManager.getInstance().getFullName());
        // After the refusal the stored licence type is "None".
        assertEquals("None", PreferenceManager.getInstance().getLicenseType());
        assertFalse(PreferenceManager.getInstance().isLoggedIn());
        // The refusal leaves Login open and starts no other screen.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * performClick runs the click handler right away, but the results come later, which is why
     * every caller waits.
     */
    private void signIn(String server, String user, String password) {
        ((TextView) login.findViewById(R.id.serverAddressEt)).setText(server);
        ((TextView) login.findViewById(R.id.loginIdEt)).setText(user);
        ((TextView) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.signInBtn).performClick();
    }

    /**
     * Delegates to Screens.shows for the current login activity.
     */
    private boolean shows(String text) {
        return Screens.shows(login, text);
    }
}
