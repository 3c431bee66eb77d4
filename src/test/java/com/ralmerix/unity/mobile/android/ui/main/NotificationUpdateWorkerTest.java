/*
 * Checks that a call-released push leads to the server's new call logs and voicemail being stored
 * locally and announced to the screens. The test first puts a call log document and a voice
 * message on the XSI server through the user handle from LoggedIn. It then delivers one BWMESSAGE
 * push built around the released call. Finally it polls DbManager, the TestWorkManager run count
 * and the application's recorded broadcasts, because NotificationUpdateWorker does its work off
 * the test thread.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import static com.ralmerix.unity.mobile.android.XsiDocuments.callLogsEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.fcm.Pushes;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * When BroadWorks reports (through the IM relay's BWMESSAGE push) that the user's last call was released, the
 * app runs NotificationUpdateWorker: the call logs and voicemails that came meanwhile go to the database and the
 * screens are told.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUpdateWorkerTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    @Test
    public void aReleasedCallBringsTheNewCallLogsAndVoicemailsIntoTheDatabase() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Voice Messaging User");
        // Set before the push, since the assertions below expect the worker to bring in a
        // voicemail as well as call logs.
        PreferenceManager.getInstance().setIsVoiceMailEnabled(true);
        String callId = user.receiveCall("Bob Baker", "tel:2125552001"); // Bob calls; nobody answers; he leaves a message
        // Turns the call document into the event's call element: the XML declaration is removed,
        // the root is renamed from Call to call, and every "Alerting" becomes "Released" so the
        // pushed call reads as ended.
        String released = user.get("user/" + LoggedIn.USER + "/calls/" + callId).replaceFirst("^<\\?xml[^>]*\\?>", "")
                .replace("<Call ", "<call ").replace("</Call>", "</call>").replace("Alerting", "Released");
        // The XSI timestamp form, in UTC; below, the placed entry is 3_600_000 ms (one hour)
        // before now and the missed one is at now.
        SimpleDateFormat xsiTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        xsiTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One placed and one missed entry with an empty received list, so exactly 2 call logs are
        // expected in the database.
        user.put("user/" + LoggedIn.USER + "/directories/calllogs", "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\"><placed>"
                + callLogsEntry("2125552002", "Carol Cole", xsiTime.format(new Date(System.currentTimeMillis() - 3_600_000L)), "placed-1")
                + "</placed><received/><missed>" + callLogsEntry("2125552001", "Bob Baker", xsiTime.format(new Date()), "missed-1") + "</missed></CallLogs>");
        String message = user.addVoiceMessage("Bob Baker", "tel:2125552001", "bob@stub.example", System.currentTimeMillis(), 8_000);

        Pushes.deliver("messagetype", "BWMESSAGE", "message", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<xsi:Event xmlns:xsi=\"http://schema.broadsoft.com/xsi\" xmlns:xsi1=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi1:type=\"xsi:SubscriptionEvent\"><xsi:eventID>e-1</xsi:eventID><xsi:sequenceNumber>1</xsi:sequenceNumber>"
                + "<xsi:userId>" + LoggedIn.USER + "</xsi:userId><xsi:externalApplicationId>UnityMobileAndroid</xsi:externalApplicationId>"
                + "<xsi:subscriptionId>subscription-1</xsi:subscriptionId><xsi:targetId>" + LoggedIn.USER + "</xsi:targetId>"
                + "<xsi:eventData xsi1:type=\"xsi:CallReleasedEvent\">" + released + "</xsi:eventData></xsi:Event>");

        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // Waits for all three conditions at once, with a limit of 20, so a partly finished write
        // does not pass.
        assertTrue(StandIns.waitUntil(() -> work.get().runs(NotificationUpdateWorker.class) > 0
                && db.getAllCallLogsFromDb().size() == 2 && db.getAllVoiceMailsFromDb().size() == 1, 20));
        // get() throws if no stored log has call id missed-1, which fails the test at this point.
        CallLog missed = db.getAllCallLogsFromDb().stream().filter(log -> "missed-1".equals(log.getCallId())).findFirst().get();
        assertEquals("missed", missed.getType());
        assertEquals(message, db.getAllVoiceMailsFromDb().get(0).getMessageId());
        // The two broadcasts are checked separately, with their own limit, after the database is
        // filled.
        assertTrue(StandIns.waitUntil(() -> actions().contains("calllog_broadcast") && actions().contains("voicemail_broadcast"), 10));
    }

    /**
     * Lists the action of every broadcast the shadow application has recorded; it is rebuilt on
     * each poll so late broadcasts are seen.
     */
    private static List<String> actions() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }
}
