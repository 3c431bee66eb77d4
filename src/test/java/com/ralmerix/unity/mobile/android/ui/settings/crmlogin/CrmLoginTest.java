/*
 * Tests the CRM configuration screen and CrmLoginActivity against the Salesforce service kept by
 * StandIns, with a work-manager rule applied to every test. The configuration screen starts the
 * login for a result; the test builds the login from the captured intent, fills it with fill,
 * submits it with the done menu item, and hands result code 210 back. Outcomes are checked in
 * PreferenceManager, in the sessions the Salesforce side holds, and in the licence requests sent
 * to the portal. With the CRM in the licence, the login goes through without any licence request;
 * without it, a trial is requested, refused, and the login stops. Token checks, logout by choosing
 * None, and deleting stored credentials and CRM contacts are covered too.
 */
package com.ralmerix.unity.mobile.android.ui.settings.crmlogin;

import static com.ralmerix.unity.mobile.android.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import com.ralmerix.unity.mobile.android.CrmLoggedIn;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.settings.crmconfiguration.CrmConfigurationActivity;
import com.ralmerix.unity.stubs.SalesforceStandIn;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** CRM configuration and the Salesforce login, opened as Settings opens them, against the Salesforce stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmLoginTest {

    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final TestWorkManager.Started workManager = new TestWorkManager.Started();

    /**
     * The same PreferenceManager the screens write to, read after each action.
     */
    private final PreferenceManager prefs = PreferenceManager.getInstance();

    @Before
    public void loggedIn() {
        // Each test starts logged in to the phone service, with the CRM account registered on the
        // Salesforce side so that a correct token can log in.
        LoggedIn.as(standIns);
        standIns.salesforce.addUser(CrmLoggedIn.USER, CrmLoggedIn.PASSWORD, CrmLoggedIn.TOKEN);
    }

    @After
    public void settle() {
        // Runs any main-looper tasks still pending when the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void choosingSalesforceWithTheCrmInTheLicenceLogsInAndStoresTheSession() {
        // The CRM is in the licence, which is why no portal licence request is expected below.
        prefs.setIsCrmAssigned(true);
        CrmConfigurationActivity configuration = Robolectric.buildActivity(CrmConfigurationActivity.class).setup().get();
        // None is checked before any CRM login.
        assertTrue(((RadioButton) configuration.findViewById(R.id.crmNoneRb)).isChecked());
        configuration.findViewById(R.id.crmSalesforceSelection).performClick();
        // The Salesforce row starts the login for a result; the captured intent is used to build
        // it and to hand 210 back.
        ShadowActivity.IntentForResult request = shadowOf(configuration).getNextStartedActivityForResult();
        assertEquals(CrmLoginActivity.class.getName(), request.intent.getComponent().getClassName());
        CrmLoginActivity login = Robolectric.buildActivity(CrmLoginActivity.class, request.intent).setup().get();

        fill(login, CrmLoggedIn.USER, CrmLoggedIn.PASSWORD, CrmLoggedIn.TOKEN);
        ((Switch) login.findViewById(R.id.enabledCRMLeads)).setChecked(true);
        shadowOf(login).clickMenuItem(R.id.action_done);

        assertTrue(StandIns.waitUntil(login::isFinishing, 20));
        assertEquals(210, shadowOf(login).getResultCode());
        assertTrue(prefs.isCrmLoggedIn());
        assertEquals(SalesforceStandIn.serverUrl(), prefs.getCrmServerAddress());
        // The stored session id must be the only session the Salesforce side opened.
        assertEquals(standIns.salesforce.sessions(), Collections.singleton(prefs.getCrmLoginSessionId()));
        assertEquals(CrmLoggedIn.TOKEN, prefs.getCrmSecurityToken());
        assertTrue(prefs.isIncludeLeads());
        assertTrue(standIns.portal.licenceRequests().isEmpty());

        // With 210 handed back, the configuration leaves None and shows the CRM status.
        shadowOf(configuration).receiveResult(request.intent, 210, null);
        assertFalse(((RadioButton) configuration.findViewById(R.id.crmNoneRb)).isChecked());
        assertEquals(View.VISIBLE, configuration.findViewById(R.id.crmStatusTv).getVisibility());
    }

    @Test
    public void withoutTheCrmInTheLicenceTheRefusedTrialLeavesNoCrmLogin() {
        // No setIsCrmAssigned here, so the login first asks the portal for a trial licence, which
        // is refused.
        CrmConfigurationActivity configuration = Robolectric.buildActivity(CrmConfigurationActivity.class).setup().get();
        configuration.findViewById(R.id.crmSalesforceSelection).performClick();
        ShadowActivity.IntentForResult request = shadowOf(configuration).getNextStartedActivityForResult();
        CrmLoginActivity login = Robolectric.buildActivity(CrmLoginActivity.class, request.intent).setup().get();

        fill(login, CrmLoggedIn.USER, CrmLoggedIn.PASSWORD, CrmLoggedIn.TOKEN);
        shadowOf(login).clickMenuItem(R.id.action_done);

        assertTrue(StandIns.waitUntil(() -> shows(login, login.getString(R.string.License_Error_Title)), 20));
        // Exactly one request, AssignTrialLicense, was sent, and nothing of the CRM login is
        // stored.
        assertEquals(Collections.singletonList("AssignTrialLicense"), standIns.portal.licenceRequests());
        assertFalse(login.isFinishing());
        assertFalse(prefs.isCrmLoggedIn());
        assertFalse(prefs.isCrmAssigned());
        assertEquals("", prefs.getCrmLoginSessionId());

        // A new configuration screen falls back to None with no status shown.
        CrmConfigurationActivity reopened = Robolectric.buildActivity(CrmConfigurationActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.crmNoneRb)).isChecked());
        assertEquals(View.GONE, reopened.findViewById(R.id.crmStatusTv).getVisibility());
    }

    @Test
    public void aMissingOrWrongSecurityTokenIsRefused() {
        // Built without an intent, unlike the login started from configuration.
        CrmLoginActivity login = Robolectric.buildActivity(CrmLoginActivity.class).setup().get();
        fill(login, CrmLoggedIn.USER, CrmLoggedIn.PASSWORD, "");
        int requests = standIns.requestCount();
        shadowOf(login).clickMenuItem(R.id.action_done);
        assertTrue(StandIns.waitUntil(() -> shows(login, login.getString(R.string.CRM_Login_SecurityToken_Error)), 5));
        // An empty token is refused on the screen before any request, as the unchanged count
        // shows.
        assertEquals(requests, standIns.requestCount());

        fill(login, CrmLoggedIn.USER, CrmLoggedIn.PASSWORD, "WRONG");
        shadowOf(login).clickMenuItem(R.id.action_done);
        // A wrong token reaches the service, and its refusal text is shown as received.
        assertTrue(StandIns.waitUntil(() -> shows(login,
                "INVALID_LOGIN: Invalid username, password, security token; or user locked out."), 10));
        assertFalse(login.isFinishing());
        assertFalse(prefs.isCrmLoggedIn());
        assertEquals("", prefs.getCrmLoginSessionId());
        // The failed login leaves no session on either side.
        assertTrue(standIns.salesforce.sessions().isEmpty());
    }

    @Test
    public void noneLogsOutOfTheCrmAndDeleteForgetsTheCredentialsAndTheCrmData() {
        // A CRM login set up before the screens open, so the configuration shows its status.
        CrmLoggedIn.as(standIns, true, true, true);
        CrmContactLookup lookup = new CrmContactLookup();
        lookup.setId("003X");
        lookup.setCrmId("003X");
        lookup.setName("Dana Dunn");
        lookup.setNumber("2125554004");
        // One CRM contact in the local database, number ending 4004, so the delete can be seen to
        // remove it.
        DbManager.getInstance(RuntimeEnvironment.getApplication()).insertAllCrmContacts(lookup);

        CrmConfigurationActivity configuration = Robolectric.buildActivity(CrmConfigurationActivity.class).setup().get();
        assertEquals(View.VISIBLE, configuration.findViewById(R.id.crmStatusTv).getVisibility());
        // Choosing None logs out at once, with no confirmation step.
        configuration.findViewById(R.id.crmNoneSelectionlayout).performClick();
        assertFalse(prefs.isCrmLoggedIn());
        assertTrue(((RadioButton) configuration.findViewById(R.id.crmNoneRb)).isChecked());
        assertEquals(View.GONE, configuration.findViewById(R.id.crmStatusTv).getVisibility());

        CrmLoginActivity login = Robolectric.buildActivity(CrmLoginActivity.class).setup().get();
        // After logout, a new login screen still shows the stored login id; only the delete action
        // clears it.
        assertEquals(CrmLoggedIn.USER, ((EditText) login.findViewById(R.id.loginIdEt)).getText().toString());
        shadowOf(login).clickMenuItem(R.id.action_delete);
        assertEquals("", ((EditText) login.findViewById(R.id.loginIdEt)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.securityTokenEt)).getText().toString());
        assertEquals("", prefs.getCrmLoginId());
        assertEquals("", prefs.getCrmLoginPassword());
        // The lookup for a number ending 4004 finds nothing, so the stored CRM contact is gone.
        assertEquals(null, DbManager.getInstance(RuntimeEnvironment.getApplication()).crmContactLookup("%4004"));
    }

    /**
     * Fills all three fields and turns the contacts switch on; the leads switch is left as it is,
     * so only the first test turns it on.
     */
    private static void fill(CrmLoginActivity login, String id, String password, String token) {
        ((EditText) login.findViewById(R.id.loginIdEt)).setText(id);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        ((EditText) login.findViewById(R.id.securityTokenEt)).setText(token);
        ((Switch) login.findViewById(R.id.enabledCRMContacts)).setChecked(true);
    }
}
