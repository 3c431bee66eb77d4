package com.ralmerix.unity.mobile.android.ui.main.calllog;

import static com.ralmerix.unity.mobile.android.XsiDocuments.callLogsEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.CrmLoggedIn;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.Screens;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.calllog.all.AllFragment;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The call log tab with a Salesforce login (caller lookup, call as a Task, "show in Salesforce",
 * and the re-login on an expired session), against the XSI and Salesforce stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CallLogCrmTest {

    /**
     * XSI resource path of this user's call logs; each put to it below supplies the whole CallLogs
     * document for the user.
     */
    private static final String CALL_LOGS = "user/" + LoggedIn.USER + "/directories/calllogs";

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * The XSI user the setup logs in as; tests replace its call logs through it.
     */
    private XsiActionsStandIn.User user;
    private DbManager db;
    private MainActivity main;
    private String acme;
    private String dana;

    /**
     * Order matters: both logins and all records must exist before the activity is built, since
     * opening the call log is what triggers the fetch and lookup.
     */
    @Before
    public void loggedInToSalesforceWithAnUnknownCallerInTheCallLogs() {
        user = LoggedIn.as(standIns);
        CrmLoggedIn.as(standIns, true, true, true);
        acme = standIns.salesforce.addAccount("Acme Corp", "(212) 555-0100");
        // The contact's phone carries the country code while the call log number below does not,
        // so an exact-number search cannot find it.
        dana = standIns.salesforce.addContact("Dana", "Dunn", "+1 (212) 555-4004", "+1 646 555 0199", "dana@acme.example", acme);
        // Lead number used only by the expired-session test, where it is served as a second missed
        // call.
        standIns.salesforce.addLead("Lee", "Lane", "(718) 555-7007", null, "lee@lead.example");
        // 600_000 ms puts the missed call ten minutes in the past.
        user.put(CALL_LOGS, callLogs(callLogsEntry("2125554004", "Unavailable", System.currentTimeMillis() - 600_000L, "m1")));
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.callLogIv).performClick();
    }

    /**
     * Runs anything still posted to the main looper so it does not spill into the next test.
     */
    @After
    public void settle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anUnknownCallerIsNamedFromSalesforceRetryingWithItsLastDigits() {
        assertTrue(StandIns.waitUntil(() -> names().contains("Dana Dunn"), 20));
        List<String> searches = standIns.salesforce.searches();
        assertEquals(2, searches.size()); // the whole number has no match: Salesforce stores it with the country code
        assertTrue(searches.get(0), searches.get(0).startsWith("FIND {2125554004} IN Phone FIELDS RETURNING Contact("));
        // The retry keeps the last eight digits behind a wildcard: "2125554004" minus its first
        // two digits gives "25554004", which matches the stored "+1 (212) 555-4004".
        assertTrue(searches.get(1), searches.get(1).startsWith("FIND {*25554004} IN Phone FIELDS"));
        // The lookup table is queried with a pattern on the last six digits, so formatting in
        // front of them does not matter.
        CrmContactLookup lookup = db.crmContactLookup("%554004");
        assertEquals("Dana Dunn", lookup.getName());
        assertEquals(dana, lookup.getCrmId());
        assertEquals("Contact", lookup.getType());
        assertEquals(acme, lookup.getAccountId());
        // The missed call row itself is tagged with the matched record's id and a CRM flag of "1".
        CallLog call = db.getAllCallLogsByTypeFromDb("missed").get(0);
        assertEquals(dana, call.getCrmId());
        assertEquals("1", call.getIsCrm());
    }

    @Test
    public void theCallIsAddedToSalesforceAsACompletedTask() {
        assertTrue(StandIns.waitUntil(() -> names().contains("Dana Dunn"), 20));
        Dialog sheet = longPress("Dana Dunn");
        // The add-to-personal item stays hidden because the caller already has a name from
        // Salesforce.
        assertEquals(View.GONE, sheet.findViewById(R.id.addToPersonalTv).getVisibility());
        sheet.findViewById(R.id.addCrmEntryTv).performClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText description = dialog.getCustomView().findViewById(R.id.descriptionEt);
        // The description is prefilled from the resolved name; it is then edited to check that the
        // edited text is what gets sent.
        assertEquals("Call from Dana Dunn", description.getText().toString());
        description.setText("Call from Dana Dunn about the renewal");
        ((Switch) dialog.getCustomView().findViewById(R.id.statusSw)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(StandIns.waitUntil(() -> standIns.salesforce.tasks().size() == 1, 10));
        Map<String, String> task = standIns.salesforce.tasks().get(0);
        assertEquals("Call", task.get("Subject"));
        assertEquals(dana, task.get("WhoId"));
        assertEquals(acme, task.get("WhatId"));
        assertEquals("Call from Dana Dunn about the renewal", task.get("Description"));
        assertEquals("Completed", task.get("Status"));
        // The activity date is compared with today's date in the same yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), task.get("ActivityDate"));
    }

    @Test
    public void showInSalesforceOpensTheRecordInTheSalesforceApp() {
        // Registers a package under this name in the shadow package manager before the row is
        // pressed, so the show action has that app installed.
        PackageInfo salesforceApp = new PackageInfo();
        salesforceApp.packageName = "com.salesforce.chatter";
        shadowOf(main.getPackageManager()).installPackage(salesforceApp);
        assertTrue(StandIns.waitUntil(() -> names().contains("Dana Dunn"), 20));
        longPress("Dana Dunn").findViewById(R.id.showCrmTv).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The record is opened through a URI built from the contact's Salesforce id.
        assertEquals("salesforce1://sObject/" + dana + "/view", view.getDataString());
    }

    @Test
    public void anExpiredSessionLogsInToSalesforceAgainAndTheNextLookupUsesTheNewSession() {
        assertTrue(StandIns.waitUntil(() -> names().contains("Dana Dunn"), 20));
        standIns.salesforce.expireSessions();
        String expired = PreferenceManager.getInstance().getCrmLoginSessionId();
        // The second call (300_000 ms, five minutes ago) is from the lead, whose number has not
        // been looked up yet.
        user.put(CALL_LOGS, callLogs(callLogsEntry("2125554004", "Unavailable", System.currentTimeMillis() - 600_000L, "m1")
                + callLogsEntry("7185557007", "Unavailable", System.currentTimeMillis() - 300_000L, "m2")));

        refresh();
        // The stored session id changing shows the app logged in again.
        assertTrue(StandIns.waitUntil(() -> !expired.equals(PreferenceManager.getInstance().getCrmLoginSessionId()), 10));
        assertEquals(standIns.salesforce.sessions().iterator().next(), PreferenceManager.getInstance().getCrmLoginSessionId());
        // The call itself is saved even though its lookup failed.
        assertTrue(StandIns.waitUntil(() -> db.getIdifCallIdExistsCallLogDb("m2") != null, 10));
        assertEquals(null, db.crmContactLookup("%557007")); // this lookup was refused

        // A second refresh is needed before the lead's lookup succeeds with the new session.
        refresh();
        assertTrue(StandIns.waitUntil(() -> names().contains("Lee Lane"), 20));
        assertEquals("Lead", db.crmContactLookup("%557007").getType());
    }

    @Test
    public void aCallerNoSalesforceRecordMatchesIsListedAllTheSame() {
        assertTrue(StandIns.waitUntil(() -> names().contains("Dana Dunn"), 20));
        user.put(CALL_LOGS, callLogs(callLogsEntry("2125554004", "Unavailable", System.currentTimeMillis() - 600_000L, "m1")
                + callLogsEntry("3055550123", "Unavailable", System.currentTimeMillis() - 300_000L, "m2")));

        refresh();
        assertTrue(StandIns.waitUntil(() -> names().size() == 2, 20));
        // The matched call is ten minutes old and the unmatched one five, so it is the second row.
        assertEquals("Dana Dunn", names().get(1));
    }

    /**
     * Calls the SwipeRefreshLayout's private mListener field through reflection instead of
     * performing a swipe; this depends on that field name in the androidx class.
     */
    private void refresh() {
        SwipeRefreshLayout swipe = allTab().getView().findViewById(R.id.swipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /**
     * Wraps the given entries as missed calls, with the placed and received sections empty.
     */
    private static String callLogs(String missed) {
        return "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\"><placed/><received/><missed>" + missed + "</missed></CallLogs>";
    }

    /**
     * The previous latest dialog is kept so the wait only accepts a newly shown one; the
     * copy-number item identifies it as the long-press sheet.
     */
    private Dialog longPress(String name) {
        Dialog before = ShadowDialog.getLatestDialog();
        rowNamed(name).performLongClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.copyNumberTv) != null, 5));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With a CRM login both CRM items must be visible on every sheet this helper opens.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.addCrmEntryTv).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.showCrmTv).getVisibility());
        return sheet;
    }

    /**
     * Returns null until the container fragment is added and the All sub-tab has a view, so
     * names() can be polled while the screen is still building.
     */
    private Fragment allTab() {
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.mainFragContainer);
        if (tab == null || !tab.isAdded()) {
            return null;
        }
        for (Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (child instanceof AllFragment && child.getView() != null) {
                return child;
            }
        }
        return null;
    }

    private List<String> names() {
        Fragment all = allTab();
        // Hands null to Screens.names while the All sub-tab has no view yet.
        return Screens.names(all == null ? null : all.getView().findViewById(R.id.callLogRv));
    }

    /**
     * Unlike names(), this expects the All sub-tab to be ready and dereferences it directly.
     */
    private View rowNamed(String name) {
        return Screens.rowNamed(allTab().getView().findViewById(R.id.callLogRv), name);
    }
}
