package com.ralmerix.unity.mobile.android.ui.main.dial;

import static com.ralmerix.unity.mobile.android.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The Dial tab: dial pad, placing a call by the stored outgoing-call type, DTMF and blind transfer. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {

    /**
     * Stored as the selected BroadWorks Anywhere location by broadWorksAnywhere, and passed as the
     * third argument of startCall in the DTMF test.
     */
    private static final String BWA_NUMBER = "5553333";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void directMobilityDialsTheTypedNumberNatively() {
        LoggedIn.as(standIns);
        // With "00" set, a leading "+" in the typed number reaches the native call as "00", as the
        // first assertion after the call shows.
        PreferenceManager.getInstance().setReplacePlusWith("00");
        MainActivity main = openDialTab();

        // The long press on 0 enters "+". The presses then give "+445209", and delete drops the
        // last digit, leaving "+44520".
        main.findViewById(R.id.dialPad0Ib).performLongClick();
        press(main, R.id.dialPad4Ib, R.id.dialPad4Ib, R.id.dialPad5Ib, R.id.dialpad2Ib, R.id.dialPad0Ib, R.id.dialPad9Ib, R.id.deleteIb);
        assertEquals("+44520", number(main));
        press(main, R.id.callBn);

        assertEquals("0044520", nativeCall(1)); // "+" replaced as set
        assertEquals("", number(main)); // cleared for "Use my mobile"
    }

    @Test
    public void callWithAnEmptyNumberDoesNothing() {
        LoggedIn.as(standIns);
        MainActivity main = openDialTab();
        // Snapshot taken after the tab has opened, so any request caused by pressing call with no
        // number would show up as a larger count.
        int requests = standIns.requestCount();

        press(main, R.id.callBn);

        // No call is expected, so nativeCall spends its full one-second limit before returning
        // null.
        assertNull(nativeCall(1));
        assertEquals(requests, standIns.requestCount());
    }

    @Test
    public void callBackAsksBroadWorksToPlaceTheCall() {
        XsiActionsStandIn.User user = broadWorksAnywhere("Use call back");
        MainActivity main = openDialTab();

        dial(main, R.id.dialPad5Ib, R.id.dialPad5Ib, R.id.dialpad2Ib, R.id.dialPad0Ib, R.id.dialPad0Ib, R.id.dialPad0Ib);

        assertTrue(StandIns.waitUntil(() -> user.get("user/" + LoggedIn.USER + "/calls") != null, 10));
        assertTrue(user.get("user/" + LoggedIn.USER + "/calls/callhalf-7001:0").contains("tel:552000"));
        assertNull(nativeCall(1)); // BroadWorks calls the phone back
    }

    @Test
    public void callThroughDialsTheNumberBroadWorksGives() {
        broadWorksAnywhere("Use call through");
        MainActivity main = openDialTab();

        dial(main, R.id.dialPad5Ib, R.id.dialPad5Ib, R.id.dialpad2Ib, R.id.dialPad0Ib, R.id.dialPad0Ib, R.id.dialPad0Ib);

        assertEquals("+15557771001", nativeCall(10)); // the IMRN from calls/imrn
    }

    @Test
    public void promptForEachCallAsksHowToCall() {
        XsiActionsStandIn.User user = broadWorksAnywhere("Prompt for each call");
        MainActivity main = openDialTab();

        dial(main, R.id.dialPad5Ib, R.id.dialPad5Ib, R.id.dialpad2Ib, R.id.dialPad0Ib, R.id.dialPad0Ib, R.id.dialPad0Ib);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt has no real window, so its option list is measured and laid out by hand;
        // without this, findViewByPosition returns no child.
        prompt.getRecyclerView().measure(0, 0);
        prompt.getRecyclerView().layout(0, 0, 1000, 1000);
        View callBack = prompt.getRecyclerView().getLayoutManager().findViewByPosition(0); // no call through before BroadWorks 18
        assertTrue(shows(callBack, main.getString(R.string.Misc_Outgoing_Calloptions_Callback)));
        callBack.performClick();
        // Picking call back and confirming places the call by that route and, as the last
        // assertion shows, keeps the choice as the temporary outgoing-call type.
        prompt.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();

        assertTrue(StandIns.waitUntil(() -> user.get("user/" + LoggedIn.USER + "/calls") != null, 10));
        assertEquals("Use call back", PreferenceManager.getInstance().getTempOutGoingCallType());
    }

    @Test
    public void transferModeTransfersTheCallBlind() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        String callId = user.startCall("Bob Baker", "tel:5552000", null);
        // what Call control sends when its transfer button is pressed with one call
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("from", "callControlWindow").putExtra("selectedTab", "dialTab").putExtra("callId", callId)
                .putExtra("isTransfer", true)).setup().get();
        StandIns.waitUntil(() -> main.findViewById(R.id.transferBn) != null, 5);
        // In transfer mode the call button is hidden and transferBn takes its place.
        assertEquals(View.GONE, main.findViewById(R.id.callBn).getVisibility());

        // The keys give "5553000", which is the target expected in the confirmation text below.
        press(main, R.id.dialPad5Ib, R.id.dialPad5Ib, R.id.dialPad5Ib, R.id.dialPad3Ib, R.id.dialPad0Ib, R.id.dialPad0Ib,
                R.id.dialPad0Ib, R.id.transferBn);

        // The expected text joins the Transfer, success and to strings with spaces and ends with "
        // tel:5553000".
        String done = main.getString(R.string.CallButtonShowing_Transfer) + " " + main.getString(R.string.success) + " "
                + main.getString(R.string.to) + " tel:5553000";
        assertTrue(StandIns.waitUntil(() -> shows(main.getWindow().getDecorView(), done), 10));
        assertNull(user.get("user/" + LoggedIn.USER + "/calls/" + callId)); // the call left the user
    }

    @Test
    public void dtmfGoesToTheBroadWorksCallDuringANativeCall() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        String callId = user.startCall("Bob Baker", "tel:5552000", "tel:" + BWA_NUMBER);
        CallData call = new CallData();
        call.setCallId(callId);
        call.setStatus("Active");
        // Stores a one-element JSON list holding this call with status "Active" in preferences.
        PreferenceManager.getInstance().setCallDatas(new Gson().toJson(Collections.singletonList(call)));
        // Puts the shadow TelephonyManager off-hook so the app sees a phone call in progress.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // what Call control sends when its dial button is pressed
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("from", "callControlWindow").putExtra("selectedTab", "dialTab").putExtra("callId", callId)
                .putExtra("isTransfer", false)).setup().get();
        StandIns.waitUntil(() -> main.findViewById(R.id.dtmfBn) != null, 5);
        // With a native call in progress and transfer off, the DTMF button is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dtmfBn).getVisibility());

        // Typing 5 and pressing the DTMF button sends "5" to the BroadWorks call.
        press(main, R.id.dialPad5Ib, R.id.dtmfBn);
        assertTrue(StandIns.waitUntil(() -> user.playedDtmf(callId).equals("5"), 10));

        // typing "<digit>#" sends it at once to the active call
        main.findViewById(R.id.deleteIb).performLongClick();
        press(main, R.id.dialPad7Ib, R.id.dialPadPoundIb);
        assertTrue(StandIns.waitUntil(() -> user.playedDtmf(callId).equals("57,#"), 10));
    }

    private XsiActionsStandIn.User broadWorksAnywhere(String outgoingCallType) {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "BroadWorks Anywhere");
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setSelectedService("BroadWorks Anywhere");
        prefs.setOutGoingCallType(outgoingCallType);
        prefs.setSelectedBroadWorksAnyWhereLocation(BWA_NUMBER);
        return user;
    }

    /** The number of the native call (ACTION_CALL) the app starts within seconds, or null. */
    private static String nativeCall(long seconds) {
        // A one-element array lets the lambda store its result, because a captured local variable
        // must be effectively final.
        String[] number = new String[1];
        StandIns.waitUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Pulls queued started activities one by one and discards them, stopping at the first
            // ACTION_CALL. For example, "tel:0044520" yields "0044520". Other intents are consumed
            // and lost.
            while (started != null && number[0] == null) {
                if (Intent.ACTION_CALL.equals(started.getAction())) {
                    number[0] = started.getData().getSchemeSpecificPart();
                }
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The lambda is re-run by waitUntil until it returns true or the given number of
            // seconds has passed. A call already found stays in number[0].
            return number[0] != null;
        }, seconds);
        return number[0];
    }

    private static MainActivity openDialTab() {
        // setup takes the activity through creation to resume. The Dial tab is then chosen by
        // clicking dialLayout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main, R.id.dialLayout);
        // Returns once the tab's call button has been inflated, or after five seconds.
        StandIns.waitUntil(() -> main.findViewById(R.id.callBn) != null, 5);
        return main;
    }

    private static void dial(MainActivity main, int... keys) {
        press(main, keys);
        // The call button is pressed only after all the digit keys, each of them idled, so the
        // number is complete when the call starts.
        press(main, R.id.callBn);
    }

    // ButterKnife lets a view take the next click once the main looper has run
    private static void press(MainActivity main, int... keys) {
        for (int key : keys) {
            main.findViewById(key).performClick();
            // Runs the tasks queued on the main looper so that each click takes effect before the
            // next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String number(MainActivity main) {
        // Reads the current text of the number field.
        return ((TextView) main.findViewById(R.id.numberEt)).getText().toString();
    }
}
