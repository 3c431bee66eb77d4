/*
 * Checks that a CRM account's call can be added to the CRM as a task from the contact details
 * screen. The @Before step logs in with CRM enabled, adds an account to standIns.salesforce and
 * stores a CrmContactLookup and a CallLog row tied to that account's id, so the Call tab has a row
 * to act on. The test opens ContactDetailsActivity with a Directories record for the account and
 * waits for callRow to find the row. It then long-presses the row, taps the add-CRM-entry item on
 * the sheet and confirms the dialog with the status switch on. Last, it reads back the one task
 * that standIns.salesforce recorded.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.CrmLoggedIn;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call.CallTabFragment;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.Map;

/**
 * The contact details of a Salesforce account, opened as the Contacts search opens a CRM record: a call with it
 * added to Salesforce as a Task from the Call tab's sheet (CRM part), against the Salesforce stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsCrmTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * The id addAccount returns, reused as the lookup's id and CRM id, the call's CRM id, the
     * record's CRM id and the expected WhatId, so all four point at one account.
     */
    private String acme;

    @Before
    public void loggedInToSalesforceWithACallFromAnAccount() {
        LoggedIn.as(standIns);
        CrmLoggedIn.as(standIns, true, true, true);
        acme = standIns.salesforce.addAccount("Acme Corp", "(212) 555-0100");
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        CrmContactLookup lookup = new CrmContactLookup(); // as the call log's CRM lookup stores the caller
        lookup.setId(acme);
        lookup.setCrmId(acme);
        lookup.setName("Acme Corp");
        // Stored as digits only, the same form the call row and fullNumber_c use, while the
        // account itself was added with the formatted "(212) 555-0100".
        lookup.setNumber("2125550100");
        lookup.setType("Account");
        db.insertAllCrmContacts(lookup);
        CallLog call = new CallLog();
        call.setId("r1");
        call.setCallId("r1");
        call.setName("Acme Corp");
        call.setNumber("2125550100");
        call.setType("received");
        call.setTime(new Date(System.currentTimeMillis() - 600_000L));
        // Together with setCrmId, this marks the call as belonging to the account id that the
        // Directories record below carries.
        call.setIsCrm("1");
        call.setCrmId(acme);
        db.insertAllCallLogsToDb(call);
    }

    @After
    public void settle() {
        // Runs whatever is still queued on the main looper, so work started by a test finishes
        // before the rule tears the state down.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCallIsAddedToSalesforceAsATaskOfTheAccount() {
        Directories record = new Directories(); // what the Contacts search sends for a Salesforce record
        record.setType("salesForceDirectory");
        record.setCrmId(acme);
        record.setName("Acme Corp");
        record.setFirstName("");
        record.setLastName("");
        record.setDepartment("Account");
        // fullNumber keeps the shown form and fullNumber_c the digits-only form that matches the
        // stored call and lookup.
        record.setFullNumber("(212) 555-0100");
        record.setFullNumber_c("2125550100");
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class).putExtra("directory", record)
                        .putExtra("tabType", "callLog")).setup().get();
        // The row exists only once the Call tab has loaded and bound its list, so callRow is
        // polled until it stops returning null.
        assertTrue(StandIns.waitUntil(() -> callRow(details) != null, 10));

        // Kept so the wait below can tell the row's new sheet from any dialog that was already
        // showing.
        Dialog before = ShadowDialog.getLatestDialog();
        callRow(details).performLongClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.addCrmEntryTv) != null, 5));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.addCrmEntryTv).getVisibility());
        sheet.findViewById(R.id.addCrmEntryTv).performClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The description comes pre-filled as "Call from " plus the account name.
        assertEquals("Call from Acme Corp", ((EditText) dialog.getCustomView().findViewById(R.id.descriptionEt)).getText().toString());
        ((Switch) dialog.getCustomView().findViewById(R.id.statusSw)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(StandIns.waitUntil(() -> standIns.salesforce.tasks().size() == 1, 10));
        Map<String, String> task = standIns.salesforce.tasks().get(0);
        assertEquals(acme, task.get("WhatId"));
        // For an account the task is linked through WhatId alone, with no WhoId key at all.
        assertFalse(task.containsKey("WhoId"));
        assertEquals("Call from Acme Corp", task.get("Description"));
        assertEquals("Completed", task.get("Status"));
    }

    /**
     * Returns the Call tab's list row whose nameTv reads Acme Corp, or null while the tab has no
     * view or no such row is bound yet.
     */
    private static View callRow(ContactDetailsActivity details) {
        for (androidx.fragment.app.Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallTabFragment && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.callLogRv);
                // Measuring and laying out into a fixed 1000 by 4000 box makes the RecyclerView
                // create and bind its rows, so getChildCount and getChildAt see them.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.nameTv);
                    if (name != null && "Acme Corp".contentEquals(name.getText())) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }
}
