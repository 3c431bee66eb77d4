/*
 * Robolectric tests that each seed one service's XSI document, open the Services screen, tap that
 * service's row and drive the settings screen it starts. The shared fields carry one flow in a
 * fixed order: servicesRow sets main, open records the started Intent in opened and builds the
 * screen from it, and backToServices waits for the screen to finish, checks its result code and
 * hands that result to main with the same Intent. Most tests first provoke a refusal, counting
 * requests before and after to show nothing was sent. They then save a valid form and check both
 * the stored document and the refreshed row.
 */
package com.ralmerix.unity.mobile.android.ui.service;

import static com.ralmerix.unity.mobile.android.Screens.done;
import static com.ralmerix.unity.mobile.android.Screens.shows;
import static com.ralmerix.unity.mobile.android.Screens.text;
import static com.ralmerix.unity.mobile.android.ui.service.ServicesTest.openServices;
import static com.ralmerix.unity.stubs.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.service.callcenteragent.CallCenterAgentActivity;
import com.ralmerix.unity.mobile.android.ui.service.callforwadbusy.CallForwardBusyActivity;
import com.ralmerix.unity.mobile.android.ui.service.callforwardnoanswer.CallForwardNoAnswerActivity;
import com.ralmerix.unity.mobile.android.ui.service.cfa.CallForwardAlwaysActivity;
import com.ralmerix.unity.mobile.android.ui.service.donotdisturb.DoNotDisturbActivity;
import com.ralmerix.unity.mobile.android.ui.service.remoteoffice.RemoteOfficeActivity;
import com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal.SimultaneousRingActivity;
import com.ralmerix.unity.mobile.android.ui.service.voicemail.VoicemailServiceActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The service settings screens the Services screen opens: each saves with XSI PUT, refuses its own mistake, and the
 * Services screen shows the new state when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {

    /**
     * Prefix of the keys under which each test stores and reads a service document through
     * user.put and user.get; a service name such as callforwardingalways is appended to it to form
     * the full key.
     */
    private static final String SERVICES = "user/" + LoggedIn.USER + "/services/";
    /**
     * Namespace attribute spliced into each seeded root element right after its tag name, so every
     * seeded document sits in the XSI namespace.
     */
    private static final String XSI = " xmlns=\"http://schema.broadsoft.com/xsi\"";

    /**
     * JUnit builds a new test instance, and with it a new rule, for every test method, so no test
     * sees another's documents.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Set by servicesRow and read by open and backToServices; it is null until servicesRow runs,
     * so the helpers must be called in that order.
     */
    private MainActivity main;
    /**
     * The Intent the tapped row started, saved by open; backToServices passes it back so the
     * result is matched to that same request.
     */
    private Intent opened;

    @Test
    public void callForwardAlwaysSwitchedOnWithNoNumberIsRefused() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Call Forwarding Always");
        // Seeded inactive with no forwarding number, so turning the switch on below leaves the
        // number field empty.
        user.put(SERVICES + "callforwardingalways", "<CallForwardingAlways" + XSI + "><active>false</active>"
                + "<ringSplash>false</ringSplash></CallForwardingAlways>");
        View row = servicesRow(R.id.cfaView);
        CallForwardAlwaysActivity cfa = open(row, CallForwardAlwaysActivity.class);

        cfa.findViewById(R.id.cfaSwitch).performClick(); // on, with no number
        // Taken after the switch click so only requests caused by done are counted; an equal count
        // afterwards shows the refusal sent nothing to XSI.
        int requests = standIns.requestCount();
        done(cfa);
        assertTrue(waitUntil(() -> shows(cfa, cfa.getString(R.string.Services_Nonumber_Error)), 5));
        assertEquals(requests, standIns.requestCount());

        ((TextView) cfa.findViewById(R.id.phoneNumberEt)).setText("5552000");
        done(cfa);
        backToServices(cfa, 207);
        String saved = user.get(SERVICES + "callforwardingalways");
        // The saved document is the assertion message, so a failure prints exactly what the screen
        // wrote.
        assertTrue(saved, saved.contains("<active>true</active>") && saved.contains("<forwardToPhoneNumber>5552000</forwardToPhoneNumber>"));
        // subNameTv carries the on/off state and locationTv the forwarding number; the row only
        // changes after the result reaches the Services screen, hence the wait rather than a
        // direct check.
        assertTrue(waitUntil(() -> "On".equals(text(row, R.id.subNameTv)) && "5552000".equals(text(row, R.id.locationTv)), 10));
    }

    @Test
    public void callForwardBusyRefusesAnInvalidNumber() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Call Forwarding Busy");
        user.put(SERVICES + "callforwardingbusy", "<CallForwardingBusy" + XSI + "><active>true</active>"
                + "<forwardToPhoneNumber>5554000</forwardToPhoneNumber></CallForwardingBusy>");
        View row = servicesRow(R.id.cfbView);
        // The row already shows the seeded number before the screen opens, and the screen is
        // expected to prefill its field with it.
        assertEquals("5554000", text(row, R.id.locationTv));
        CallForwardBusyActivity cfb = open(row, CallForwardBusyActivity.class);
        TextView number = cfb.findViewById(R.id.phoneNumberEt);
        assertEquals("5554000", number.getText().toString());

        // A letter inside the number makes it invalid; the message the screen shows for it is the
        // one it also uses for a missing number.
        number.setText("55x4001");
        int requests = standIns.requestCount();
        done(cfb);
        assertTrue(waitUntil(() -> shows(cfb, cfb.getString(R.string.Settings_Services_CallForwardBusy_Number_Missing)), 5));
        assertEquals(requests, standIns.requestCount());

        // Correcting the same field reuses the view fetched earlier; the screen stays open after
        // the refusal.
        number.setText("5554001");
        done(cfb);
        backToServices(cfb, 211);
        assertTrue(user.get(SERVICES + "callforwardingbusy").contains("<forwardToPhoneNumber>5554001</forwardToPhoneNumber>"));
        assertTrue(waitUntil(() -> "5554001".equals(text(row, R.id.locationTv)), 10));
    }

    @Test
    public void callForwardNoAnswerSavesTheNumberOfRings() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Call Forwarding No Answer");
        // Seeded inactive with zero rings, which the spinner is expected to show as its None
        // entry.
        user.put(SERVICES + "callforwardingnoanswer", "<CallForwardingNoAnswer" + XSI + "><active>false</active>"
                + "<numberOfRings>0</numberOfRings></CallForwardingNoAnswer>");
        View row = servicesRow(R.id.cfnaView);
        CallForwardNoAnswerActivity cfna = open(row, CallForwardNoAnswerActivity.class);
        Spinner rings = cfna.findViewById(R.id.cfnaSpinner);
        assertEquals("None", rings.getSelectedItem()); // 0 rings reads as "None"

        // Switching on with an empty number is refused just as on the other forwarding screens,
        // with no request sent.
        cfna.findViewById(R.id.cfnaSwitch).performClick();
        int requests = standIns.requestCount();
        done(cfna);
        assertTrue(waitUntil(() -> shows(cfna, cfna.getString(R.string.Settings_Services_CallForwardNoAnswer_Number_Missing)), 5));
        assertEquals(requests, standIns.requestCount());

        ((TextView) cfna.findViewById(R.id.phoneNumberEt)).setText("5553000");
        rings.setSelection(4); // "5"
        done(cfna);
        backToServices(cfna, 212);
        // All three values, state, rings and number, must arrive in one saved document.
        String saved = user.get(SERVICES + "callforwardingnoanswer");
        assertTrue(saved, saved.contains("<active>true</active>") && saved.contains("<numberOfRings>5</numberOfRings>")
                && saved.contains("<forwardToPhoneNumber>5553000</forwardToPhoneNumber>"));
        assertTrue(waitUntil(() -> "On".equals(text(row, R.id.subNameTv)) && "5553000".equals(text(row, R.id.locationTv)), 10));
    }

    @Test
    public void doNotDisturbSavesItsStateAndRingSplash() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Do Not Disturb");
        // Both flags start false, so the row first reads Off and the screen opens with ring splash
        // unavailable.
        user.put(SERVICES + "donotdisturb", "<DoNotDisturb" + XSI + "><active>false</active><ringSplash>false</ringSplash></DoNotDisturb>");
        View row = servicesRow(R.id.dndView);
        assertEquals("Off", text(row, R.id.subNameTv));
        DoNotDisturbActivity dnd = open(row, DoNotDisturbActivity.class);
        Switch ringSplash = dnd.findViewById(R.id.ringSplashSwitch);
        // Ring splash is disabled while Do Not Disturb is off; it becomes clickable only once the
        // main switch is on, which is why the test waits for isEnabled before clicking it.
        assertFalse(ringSplash.isEnabled());

        dnd.findViewById(R.id.dndIsActiveSwitch).performClick();
        assertTrue(waitUntil(ringSplash::isEnabled, 2));
        ringSplash.performClick();
        done(dnd);
        // Do Not Disturb has no refusal case here: any combination of the two switches is saved.
        backToServices(dnd, 208);
        String saved = user.get(SERVICES + "donotdisturb");
        assertTrue(saved, saved.contains("<active>true</active>") && saved.contains("<ringSplash>true</ringSplash>"));
        assertTrue(waitUntil(() -> "On".equals(text(row, R.id.subNameTv)), 10));
    }

    @Test
    public void remoteOfficeSwitchedOnWithNoNumberIsRefused() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Remote Office");
        // The seeded document has no remote office number at all, only the inactive flag.
        user.put(SERVICES + "remoteoffice", "<RemoteOffice" + XSI + "><active>false</active></RemoteOffice>");
        View row = servicesRow(R.id.remoteOffice);
        RemoteOfficeActivity ro = open(row, RemoteOfficeActivity.class);

        ro.findViewById(R.id.roSwitch).performClick();
        int requests = standIns.requestCount();
        done(ro);
        assertTrue(waitUntil(() -> shows(ro, ro.getString(R.string.Services_Nonumber_Error)), 5));
        assertEquals(requests, standIns.requestCount());

        ((TextView) ro.findViewById(R.id.phoneNumberEt)).setText("+15557000");
        done(ro);
        backToServices(ro, 214);
        String saved = user.get(SERVICES + "remoteoffice");
        // The number keeps its leading plus both in the saved remoteOfficeNumber and on the row.
        assertTrue(saved, saved.contains("<active>true</active>") && saved.contains("<remoteOfficeNumber>+15557000</remoteOfficeNumber>"));
        assertTrue(waitUntil(() -> "On".equals(text(row, R.id.subNameTv)) && "+15557000".equals(text(row, R.id.locationTv)), 10));
    }

    @Test
    public void simultaneousRingAddsAndRemovesNumbersAndNeedsOne() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Simultaneous Ring Personal");
        // Active with two locations, so the row starts On and the list is expected to hold two
        // items.
        user.put(SERVICES + "simultaneousringpersonal", "<SimultaneousRingPersonal" + XSI + "><active>true</active>"
                + "<incomingCalls>Ring for all Incoming Calls</incomingCalls><simRingLocations>"
                + "<simRingLocation><address>5556001</address><answerConfirmationRequired>false</answerConfirmationRequired></simRingLocation>"
                + "<simRingLocation><address>5556002</address><answerConfirmationRequired>false</answerConfirmationRequired></simRingLocation>"
                + "</simRingLocations></SimultaneousRingPersonal>");
        View row = servicesRow(R.id.cfaView); // the app gives this row the id of the forwarding row
        assertEquals("On", text(row, R.id.subNameTv));
        SimultaneousRingActivity srp = open(row, SimultaneousRingActivity.class);
        RecyclerView numbers = srp.findViewById(R.id.srpRv);
        // The list fills after the screen is built, so its child count is polled rather than read
        // once.
        assertTrue(waitUntil(() -> numbers.getChildCount() == 2, 5));

        // tapping a number removes it; with none left, switched on is refused
        numbers.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> numbers.getChildCount() == 1, 5));
        numbers.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> numbers.getChildCount() == 0, 5));
        // Both numbers are gone while the service is still active, so done must be refused without
        // any request.
        int requests = standIns.requestCount();
        done(srp);
        assertTrue(waitUntil(() -> shows(srp, srp.getString(R.string.Settings_Services_SimRing_Numbers_NotEntered)), 5));
        assertEquals(requests, standIns.requestCount());

        // The add action opens a MaterialDialog; its custom view holds the number field and its
        // positive button adds that number to the list.
        shadowOf(srp).clickMenuItem(R.id.action_add);
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) add.getCustomView().findViewById(R.id.phoneEt)).setText("5556003");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(waitUntil(() -> numbers.getChildCount() == 1, 5));
        // Each list item shows its number in phoneTv.
        assertEquals("5556003", text(numbers.getChildAt(0), R.id.phoneTv));
        done(srp);
        backToServices(srp, 213);
        String saved = user.get(SERVICES + "simultaneousringpersonal");
        // Only the added number may remain; the two removed ones must be absent from the whole
        // saved document, not just from its address elements.
        assertTrue(saved, saved.contains("<address>5556003</address>") && !saved.contains("5556001") && !saved.contains("5556002"));
    }

    @Test
    public void voicemailSavedAsUnifiedMessagingShowsTheVoicemailTab() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Voice Messaging User");
        // Delivery to an e-mail address only, with busy and no-answer redirects on; the row reads
        // it as On.
        user.put(SERVICES + "voicemessaging", "<VoiceMessaging" + XSI + "><active>true</active>"
                + "<processing>Deliver To Email Address Only</processing><voiceMessageDeliveryEmailAddress>alice@stub.example</voiceMessageDeliveryEmailAddress>"
                + "<usePhoneMessageWaitingIndicator>true</usePhoneMessageWaitingIndicator><sendVoiceMessageNotifyEmail>false</sendVoiceMessageNotifyEmail>"
                + "<sendCarbonCopyVoiceMessage>false</sendCarbonCopyVoiceMessage><transferOnZeroToPhoneNumber>false</transferOnZeroToPhoneNumber>"
                + "<alwaysRedirectToVoiceMail>false</alwaysRedirectToVoiceMail><busyRedirectToVoiceMail>true</busyRedirectToVoiceMail>"
                + "<noAnswerRedirectToVoiceMail>true</noAnswerRedirectToVoiceMail><outOfPrimaryZoneRedirectToVoiceMail>false</outOfPrimaryZoneRedirectToVoiceMail>"
                + "</VoiceMessaging>");
        View row = servicesRow(R.id.voiceMailView);
        assertEquals("On", text(row, R.id.subNameTv));
        assertEquals(View.GONE, main.findViewById(R.id.voiceMailLayout).getVisibility()); // no tab for e-mail delivery
        VoicemailServiceActivity voicemail = open(row, VoicemailServiceActivity.class);
        // The busy switch reflects the seeded busyRedirectToVoiceMail flag.
        assertTrue(((Switch) voicemail.findViewById(R.id.sendBusyCallsCb)).isChecked());
        TextView email = voicemail.findViewById(R.id.forwardVoicemailViaEmailEt);
        assertEquals("alice@stub.example", email.getText().toString());

        // delivery to e-mail only needs an address: each missing detail shows its message, the last one stays
        email.setText("");
        int requests = standIns.requestCount();
        done(voicemail);
        // The e-mail message is the one expected here, since the address field was emptied while
        // delivery is still e-mail only.
        assertTrue(waitUntil(() -> shows(voicemail, voicemail.getString(R.string.Settings_Services_Email_NotEntered)), 5));
        assertEquals(requests, standIns.requestCount());

        // Unified messaging plus sending all calls to voicemail are the two choices the final save
        // must contain.
        voicemail.findViewById(R.id.unifiedMessagingRb).performClick();
        voicemail.findViewById(R.id.sendAllCallsCb).performClick();
        for (int i = 0; i < 2; i++) { // off and on again keeps what was just chosen
            ShadowLooper.idleMainLooper(); // ButterKnife takes one click per frame
            voicemail.findViewById(R.id.enabledCb).performClick();
        }
        done(voicemail);
        backToServices(voicemail, 206);
        String saved = user.get(SERVICES + "voicemessaging");
        // Both the new redirect and the new processing mode are checked in the saved document.
        assertTrue(saved, saved.contains("<alwaysRedirectToVoiceMail>true</alwaysRedirectToVoiceMail>")
                && saved.contains("<processing>Unified Voice and Email Messaging</processing>"));
        // Once unified messaging is saved, the main screen is expected to show the voicemail tab
        // and hide serviceIv, which it checks only after the result arrives.
        assertTrue(waitUntil(() -> main.findViewById(R.id.voiceMailLayout).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.serviceIv).getVisibility() == View.GONE, 10));
    }

    @Test
    public void callCenterAgentPicksAnUnavailableCodeAndJoinsAQueue() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Call Center - Standard");
        // The agent starts Unavailable with code 100, joined to one queue and not available in the
        // other.
        user.put(SERVICES + "callcenter", "<CallCenter" + XSI + "><agentACDState>Unavailable</agentACDState>"
                + "<agentUnavailableCode>100</agentUnavailableCode><callCenterList>"
                + "<callCenterDetails><serviceUserId>sales@stub.example</serviceUserId><available>true</available><extension>7001</extension></callCenterDetails>"
                + "<callCenterDetails><serviceUserId>support@stub.example</serviceUserId><available>false</available><extension>7002</extension></callCenterDetails>"
                + "</callCenterList></CallCenter>");
        // Unavailable codes are read from the group's path rather than the user's, so they are
        // seeded separately; codes 100 and 200 carry the descriptions the screen shows.
        user.put("group/Stub Group/services/callcenter/unavailablecodes", "<CallCenterAgentUnavailableCodes" + XSI + ">"
                + "<enableAgentUnavailableCodes>true</enableAgentUnavailableCodes><unavailableCodes>"
                + "<unavailableCodeDetail><code>100</code><description>Lunch</description></unavailableCodeDetail>"
                + "<unavailableCodeDetail><code>200</code><description>Meeting</description></unavailableCodeDetail>"
                + "</unavailableCodes></CallCenterAgentUnavailableCodes>");
        View row = servicesRow(R.id.callCenterAgentView);
        assertEquals("Unavailable", text(row, R.id.subNameTv));
        CallCenterAgentActivity agent = open(row, CallCenterAgentActivity.class);
        RecyclerView queues = agent.findViewById(R.id.callCenterListRv);
        TextView unavailable = agent.findViewById(R.id.unAvailableRb);
        // The radio label joins the state with the description of the current code, so code 100
        // reads as Unavailable (Lunch).
        assertTrue(waitUntil(() -> "Unavailable (Lunch)".contentEquals(unavailable.getText()), 10));
        assertEquals(2, queues.getAdapter().getItemCount());

        // Unavailable asks for one of the group's codes
        unavailable.performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5));
        MaterialDialog codes = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> codes.getRecyclerView().getChildCount() == 3, 5)); // None, Lunch, Meeting
        // Child 2 is the third entry, Meeting, so the saved code becomes 200; this screen saves on
        // the dialog's positive button, without done, which is why the test waits on the stored
        // document.
        codes.getRecyclerView().getChildAt(2).performClick();
        codes.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(waitUntil(() -> user.get(SERVICES + "callcenter").contains("<agentUnavailableCode>200</agentUnavailableCode>"), 10));
        assertTrue(user.get(SERVICES + "callcenter").contains("<agentACDState>Unavailable</agentACDState>"));
        // The label follows the new code at once, without reopening the screen.
        assertEquals("Unavailable (Meeting)", unavailable.getText().toString());

        // joining the second queue leaves the first as it was
        queues.scrollToPosition(1);
        assertTrue(waitUntil(() -> queues.findViewHolderForAdapterPosition(1) != null, 5));
        ((Switch) queues.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.joinCb)).setChecked(true);
        // Joining saves at once: no queue is left with available false, and the hidden progress
        // bar marks the request as finished.
        assertTrue(waitUntil(() -> !user.get(SERVICES + "callcenter").contains("<available>false</available>")
                && agent.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10));
        // The first queue is still present in the saved document.
        assertTrue(user.get(SERVICES + "callcenter").contains("<serviceUserId>sales@stub.example</serviceUserId>"));
        agent.onBackPressed();
        backToServices(agent, 205);
        // After the result comes back, the row is expected to count both queues in locationTv.
        assertTrue(waitUntil(() -> ("2 " + agent.getString(R.string.Misc_Queues)).equals(text(row, R.id.locationTv)), 10));
    }

    /** Opens the Services screen and waits for this setting's row, its state read from XSI. */
    private View servicesRow(int rowId) {
        // Reuses ServicesTest.openServices, which returns only after the Services screen has
        // finished loading.
        main = openServices();
        View row = main.findViewById(rowId);
        assertNotNull(row);
        // Drops any activity starts recorded while the main screen came up, so open's
        // getNextStartedActivityForResult returns only what the row tap starts.
        shadowOf(main).clearNextStartedActivities();
        return row;
    }

    /** Taps the row and starts the screen it asks for, with its Intent. */
    private <T extends Activity> T open(View row, Class<T> type) {
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        // Compares the class name in the Intent's component, proving the row asked for the
        // expected screen before that screen is built.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        opened = started.intent;
        // setup drives the new activity through create, start and resume with that Intent, so the
        // screen reads the same extras the row put in it.
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    /** The screen closes with its result, which goes back to the Services screen. */
    private void backToServices(Activity screen, int resultCode) {
        // The screen is expected to finish on its own after a save; if it stays open, waitUntil
        // returns false and the assertion fails.
        assertTrue(waitUntil(screen::isFinishing, 10));
        assertEquals(resultCode, shadowOf(screen).getResultCode());
        // Without this call the Services screen never sees the result, because the settings screen
        // was built separately rather than launched by main.
        shadowOf(main).receiveResult(opened, resultCode, null);
    }
}
