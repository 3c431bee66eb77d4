/*
 * Drives the call-recording service from the Services tab into CallRecordingActivity, against the
 * XSI document kept for the test user. The Services row stays hidden until the preference that
 * lets the user change call recording is set. On the screen, the mode and its options are edited.
 * A tone interval of 5 is refused locally with no request sent. An interval of 30 is written back,
 * and the Services row shows the new mode once the result code is handed to the main activity.
 * openServices and choose are shared steps, and choose must come right after the click that opens
 * a dialog, because it takes the latest one.
 */
package com.ralmerix.unity.mobile.android.ui.service.callrecording;

import static com.ralmerix.unity.mobile.android.Screens.done;
import static com.ralmerix.unity.mobile.android.Screens.shows;
import static com.ralmerix.unity.mobile.android.Screens.text;
import static com.ralmerix.unity.stubs.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Call recording: offered when the licence lets the user change it; the mode and its options saved with XSI PUT. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {

    /**
     * XSI path of the user's call-recording document: put seeds it before the screens open, and
     * get reads what the screen saved.
     */
    private static final String RECORDING = "user/" + LoggedIn.USER + "/services/callrecording";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void onDemandRecordingWithATooShortToneIntervalIsRefusedThenSaved() {
        // The returned user gives the test direct access to the XSI documents the app reads and
        // writes.
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Call Recording");
        // Seeds mode never, no pause/resume notification and both tones off, so each saved element
        // checked later shows a change made on the screen rather than the starting state echoed
        // back.
        user.put(RECORDING, "<CallRecording xmlns=\"http://schema.broadsoft.com/xsi\"><recordingMode>never</recordingMode>"
                + "<pauseResumeNotifyMethod>none</pauseResumeNotifyMethod><playCallRecordingStartStopAnnouncement>false"
                + "</playCallRecordingStartStopAnnouncement><playCallRecordingWarningTone>false</playCallRecordingWarningTone>"
                + "<playCallRecordingWarningToneSeconds>15</playCallRecordingWarningToneSeconds></CallRecording>");
        // Without the preference set below, the Services screen has no call-recording row, so
        // findViewById returns null.
        assertNull(openServices().findViewById(R.id.callRecordingView)); // the licence does not let the user change it
        // A new MainActivity is opened after this so that its Services tab is built with the flag
        // already in place.
        PreferenceManager.getInstance().setUserCanChangeCallRecordingOption("1");
        MainActivity main = openServices();
        View row = main.findViewById(R.id.callRecordingView);
        // The subtitle shows the mode loaded from the seeded document, in its display form.
        assertEquals("Never", text(row, R.id.subNameTv));

        row.performClick();
        // The row starts the screen for a result; the captured intent is used both to build
        // CallRecordingActivity and to hand its result back to main at the end.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CallRecordingActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the screen is live with
        // the extras of the started intent.
        CallRecordingActivity recording = Robolectric.buildActivity(CallRecordingActivity.class, started.intent).setup().get();
        assertEquals("Never", text(recording, R.id.recordingOptionTv));
        // The pause/resume notification row is hidden while the mode is Never and becomes visible
        // once On demand is chosen.
        assertEquals(View.GONE, recording.findViewById(R.id.pauseResumeNotificationLayout).getVisibility());

        recording.findViewById(R.id.recordingOptionLayout).performClick();
        // Indexes are zero-based, so 3 is the fourth item of the mode list.
        choose(3); // On demand
        assertEquals("On demand", text(recording, R.id.recordingOptionTv));
        assertEquals(View.VISIBLE, recording.findViewById(R.id.pauseResumeNotificationLayout).getVisibility());
        recording.findViewById(R.id.pauseResumeNotificationLayout).performClick();
        // Index 1 of the notification list is Beep only, saved below as beeponly.
        choose(1); // Beep only
        // Both checkboxes start unchecked from the seeded false values, so one click turns each
        // on; with repeat tone on, the interval field is asserted enabled.
        recording.findViewById(R.id.playAnnouncementCb).performClick();
        recording.findViewById(R.id.repeatToneCb).performClick();
        TextView interval = recording.findViewById(R.id.repeatToneEt);
        assertTrue(interval.isEnabled());
        interval.setText("5");
        // Snapshot of the request count: the refused save below must not reach the server at all.
        int requests = standIns.requestCount();
        done(recording);
        // An interval of 5 brings up the minimum-interval message somewhere in the window's view
        // tree.
        assertTrue(waitUntil(() -> shows(recording.getWindow().getDecorView(),
                recording.getString(R.string.Settings_Services_Recording_IntervalToRepeatToneGreaterThan)), 5));
        // An unchanged count shows that the interval check runs before any XSI request.
        assertEquals(requests, standIns.requestCount());

        // 30 passes the check, so the same done action now sends the PUT and finishes the
        // activity.
        interval.setText("30");
        done(recording);
        assertTrue(waitUntil(recording::isFinishing, 10));
        assertEquals(204, shadowOf(recording).getResultCode());
        String saved = user.get(RECORDING);
        // Matched by substring, so element order and other elements in the saved document don't
        // matter; each assertion carries the whole document as its message.
        for (String setting : new String[]{"<recordingMode>on-demand</recordingMode>", "<pauseResumeNotifyMethod>beeponly</pauseResumeNotifyMethod>",
                "<playCallRecordingStartStopAnnouncement>true</playCallRecordingStartStopAnnouncement>",
                "<playCallRecordingWarningTone>true</playCallRecordingWarningTone>",
                "<playCallRecordingWarningToneSeconds>30</playCallRecordingWarningToneSeconds>"}) {
            assertTrue(saved, saved.contains(setting));
        }
        // The result is delivered by hand with the original intent and code 204, and main then
        // refreshes the row's subtitle.
        shadowOf(main).receiveResult(started.intent, 204, null);
        assertTrue(waitUntil(() -> "On demand".equals(text(row, R.id.subNameTv)), 10));
    }

    /**
     * Builds a new MainActivity, opens the Services tab, and waits for the layout to appear and
     * the progress bar to go, so that the rows reflect the server's document.
     */
    private static MainActivity openServices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.serviceIv).performClick();
        assertTrue(waitUntil(() -> main.findViewById(R.id.serviceLayout) != null, 5));
        assertTrue(waitUntil(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 20));
        // Drops activities started during setup, so the next started activity is the one the row
        // click starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Picks the item at index in the single-choice dialog, and confirms. */
    private static void choose(int index) {
        // Takes the most recently shown dialog, so this must follow the click that opened it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        RecyclerView list = dialog.getRecyclerView();
        // The RecyclerView binds rows after layout, so the view holder at the index can be null at
        // first.
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(index) != null, 5));
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The pick is confirmed with the positive button before the screen shows the new value.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
