/*
 * Checks that an incoming call from a number held in Salesforce is matched to that contact, and
 * that the call window's CRM button saves the call as a task. The test adds an account and a
 * contact to standIns.salesforce and pushes a CallReceivedEvent that event() builds from the call
 * the XSI server holds. It then waits for the contact id in PreferenceManager's call data. After
 * that it opens CallControlActivity, confirms the MaterialDialog and reads the task the CRM
 * received.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.CrmLoggedIn;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.fcm.Pushes;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * The call window with a Salesforce login (CRM actions): an unknown caller is looked up in
 * Salesforce when its call event arrives, and the window's CRM page adds the call as a Task.
 */
@RunWith(RobolectricTestRunner.class)
public class CallControlCrmTest {

    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs whatever is still queued on the main looper once each test body ends.
     */
    @After
    public void settle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCallFromASalesforceContactIsAddedAsATaskFromTheCrmPage() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        CrmLoggedIn.as(standIns, true, true, true);
        String acme = standIns.salesforce.addAccount("Acme Corp", "(212) 555-0100");
        // The contact's number is stored formatted while the call comes from tel:+12125554004, and
        // the test expects the two to match.
        String dana = standIns.salesforce.addContact("Dana", "Dunn", "+1 (212) 555-4004", null, "dana@acme.example", acme);
        // No display name, so the number is all the app has for the lookup.
        String callId = user.receiveCall(null, "tel:+12125554004");

        // Removes the XML declaration and renames the root from Call to call, as the event's call
        // element.
        Pushes.deliver("messagetype", "BWMESSAGE", "message", event(user.get("user/" + LoggedIn.USER + "/calls/" + callId)
                .replaceFirst("^<\\?xml[^>]*\\?>", "").replace("<Call ", "<call ").replace("</Call>", "</call>")));
        // The contact's id appearing in the call data shows that the lookup finished.
        assertTrue(StandIns.waitUntil(() -> PreferenceManager.getInstance().getCallDatas().contains(dana), 10));

        CallControlActivity control = Robolectric.buildActivity(CallControlActivity.class, new Intent(app, CallControlActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // The contact's name, then, on a new line, the CRM and the record kind in parentheses.
        assertEquals("Dana Dunn\n(" + app.getString(R.string.Settings_Cti_Crm_Salesforce) + " " + app.getString(R.string.Misc_Contact) + ")",
                ((TextView) control.findViewById(R.id.nameTv)).getText().toString());
        assertEquals(View.VISIBLE, control.findViewById(R.id.addCallLogBtn).getVisibility());
        // Pending main-looper work runs before the click so the button takes it.
        shadowOf(Looper.getMainLooper()).idle();
        control.findViewById(R.id.addCallLogBtn).performClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText description = dialog.getCustomView().findViewById(R.id.descriptionEt);
        // The description is prefilled from the matched contact's name.
        assertEquals("Call from Dana Dunn", description.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(StandIns.waitUntil(() -> standIns.salesforce.tasks().size() == 1, 10));
        Map<String, String> task = standIns.salesforce.tasks().get(0);
        // The task points at the contact through WhoId and at that contact's account through
        // WhatId.
        assertEquals(dana, task.get("WhoId"));
        assertEquals(acme, task.get("WhatId"));
        assertEquals("Call from Dana Dunn", task.get("Description"));
        assertEquals("In Progress", task.get("Status"));
    }

    /** An XSI-Events "Advanced Call" CallReceivedEvent, as BroadWorks posts it for the user's subscription. */
    private static String event(String call) {
        // Fixed event and subscription ids; the test pushes a single event.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xsi:Event xmlns:xsi=\"http://schema.broadsoft.com/xsi\""
                + " xmlns:xsi1=\"http://www.w3.org/2001/XMLSchema-instance\" xsi1:type=\"xsi:SubscriptionEvent\">"
                + "<xsi:eventID>ev-1</xsi:eventID><xsi:sequenceNumber>1</xsi:sequenceNumber>"
                + "<xsi:userId>" + LoggedIn.USER + "</xsi:userId><xsi:externalApplicationId>UnityMobileAndroid</xsi:externalApplicationId>"
                + "<xsi:subscriptionId>sub-1</xsi:subscriptionId><xsi:targetId>" + LoggedIn.USER + "</xsi:targetId>"
                + "<xsi:eventData xsi1:type=\"xsi:CallReceivedEvent\">" + call + "</xsi:eventData></xsi:Event>";
    }
}
