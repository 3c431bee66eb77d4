package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.callcontrol.CallControlActivity;
import com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.callcontrolsettingsbs.CallControlSettingsBSFragment;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Call control settings: pull call, show call, and the user's meet-me conference bridges, cached, chosen and dialled. */
@RunWith(RobolectricTestRunner.class)
public class CallControlSettingsTest {

    /**
     * The server paths used below are all built from this one, so they share the logged-in user's
     * id.
     */
    private static final String USER_PATH = "user/" + LoggedIn.USER;
    private static final String MEET_ME = USER_PATH + "/services/meetmeconference";
    /**
     * This namespace attribute is put on the root element of every document the server returns.
     */
    private static final String XSI = "xmlns=\"http://schema.broadsoft.com/xsi\"";

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    @Test
    public void theBridgesConferencesAreCachedWithTheirPinsAndTheChosenOneIsDialledByCallBack() {
        // Outgoing calls go by call back to location 5553333. The location document at the next
        // line must use that same number.
        XsiActionsStandIn.User user = callingBackThroughBroadWorksAnywhere();
        PreferenceManager prefs = PreferenceManager.getInstance();
        user.put(USER_PATH + "/services/broadworksanywhere/location/5553333", "<BroadWorksAnywhereLocation " + XSI + ">"
                + "<phoneNumber>5553333</phoneNumber><active>true</active></BroadWorksAnywhereLocation>");
        // The bridge has both a full number and an extension. The final assertion shows the
        // extension, 7000, is what gets dialled.
        user.put(MEET_ME, "<MeetMeConferencing " + XSI + "><userBridge><bridgeId>bridge-1</bridgeId><phoneNumber>+15557000</phoneNumber>"
                + "<extension>7000</extension><name>Alice's bridge</name></userBridge></MeetMeConferencing>");
        // Two conferences on one bridge make the app offer a choice. With one conference there
        // would be nothing to pick from.
        user.put(MEET_ME + "/bridge-1", "<MeetMeConferencingConferenceList " + XSI + ">"
                + "<userConference><bridgeId>bridge-1</bridgeId><conferenceId>801</conferenceId><title>Weekly sync</title></userConference>"
                + "<userConference><bridgeId>bridge-1</bridgeId><conferenceId>802</conferenceId><title>Board call</title></userConference>"
                + "</MeetMeConferencingConferenceList>");
        // Each conference's moderator PIN comes from its own document, one per conference id.
        user.put(MEET_ME + "/bridge-1/conference/801", pin("Weekly sync", "1111"));
        user.put(MEET_ME + "/bridge-1/conference/802", pin("Board call", "2222"));

        // the start-up refresh caches the bridge, its conferences and their moderator PINs
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both PINs are checked, not just the first, because each one is fetched by a separate
        // request.
        assertTrue(StandIns.waitUntil(() -> prefs.getConferenceBridgeData().contains("\"moderatorPin\":\"1111\"")
                && prefs.getConferenceBridgeData().contains("\"moderatorPin\":\"2222\""), 20));

        // the screen's pull-to-refresh fetches them again: a PIN changed at the server
        Fragment settings = openCallControlSettings(main);
        // The PIN changes only after start-up, so the value 2345 can reach the cache only through
        // the refresh below.
        user.put(MEET_ME + "/bridge-1/conference/802", pin("Board call", "2345"));
        pullToRefresh(settings.getView().findViewById(R.id.swipeRefreshLayout));
        assertTrue(StandIns.waitUntil(() -> prefs.getConferenceBridgeData().contains("\"moderatorPin\":\"2345\""), 10));

        // two conferences: a bottom sheet to choose from
        View bridge = settings.getView().findViewById(R.id.myConferenceBridgeLayout);
        assertEquals(View.VISIBLE, bridge.getVisibility());
        bridge.performClick();
        // Runs the posted main-looper work so the bottom sheet is attached before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        CallControlSettingsBSFragment sheet = (CallControlSettingsBSFragment) settings.getChildFragmentManager()
                .findFragmentByTag("callControlSettingsBSFragment");
        RecyclerView titles = sheet.getView().findViewById(R.id.conferenceBridgeTitleRv);
        // The list fills asynchronously, so the test waits for both rows before picking one by
        // index.
        assertTrue(StandIns.waitUntil(() -> titles.getChildCount() == 2, 5));
        // Index 1 is the second row. That matches the server's list order, where "Board call"
        // comes second.
        titles.getChildAt(1).performClick(); // Board call
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Board call", ((android.widget.TextView) dialog.findViewById(R.id.nameTv)).getText().toString());
        dialog.findViewById(R.id.callIv).performClick();

        // BroadWorks calls the user's location back and connects it to the bridge
        assertTrue(StandIns.waitUntil(() -> user.get(USER_PATH + "/calls") != null && user.get(USER_PATH + "/calls").contains("callId"), 10));
        // With (?s) the dot also matches newlines. The greedy leading .* makes this take the last
        // callId in the document.
        String callId = user.get(USER_PATH + "/calls").replaceAll("(?s).*<callId>([^<]*)</callId>.*", "$1");
        // The call goes to the bridge's extension, tel:7000, not to its full number.
        assertTrue(user.get(USER_PATH + "/calls/" + callId).contains("<address>tel:7000</address>"));
    }

    @Test
    public void pullCallMovesTheCallToThisPhoneThenShowCallOpensTheWindow() {
        XsiActionsStandIn.User user = callingBackThroughBroadWorksAnywhere();
        PreferenceManager prefs = PreferenceManager.getInstance();
        // The call starts from 5551000, not from this phone's location 5553333, so pulling it
        // changes its endpoint.
        String callId = user.startCall("Bob Baker", "tel:5552000", "tel:5551000"); // on the desk phone
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment settings = openCallControlSettings(main);

        settings.getView().findViewById(R.id.pullCallLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt names the other party on the call that would be pulled.
        assertEquals(main.getString(R.string.Alert_Pull_Voipcalls_from) + " Bob Baker", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once pulled, the call's document on the server carries this phone's location number.
        assertTrue(StandIns.waitUntil(() -> user.get(USER_PATH + "/calls/" + callId).contains("tel:5553333"), 10));

        // the pulled call is up on this phone
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Drops activities started earlier, so the check below sees only what Show Call starts.
        shadowOf(main).clearNextStartedActivities();
        // Runs pending main-looper work after the call-state change and before the click.
        shadowOf(Looper.getMainLooper()).idle();
        settings.getView().findViewById(R.id.showCallLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10));
        assertEquals(CallControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The app has stored the call's data under the server's callId.
        assertTrue(prefs.getCallDatas().contains(callId));
    }

    /**
     * Builds one conference's document holding its title and moderator PIN.
     */
    private static String pin(String title, String moderatorPin) {
        return "<MeetMeConferencingConference " + XSI + "><conferenceTitle>" + title + "</conferenceTitle><moderatorPin>" + moderatorPin
                + "</moderatorPin></MeetMeConferencingConference>";
    }

    /** A BroadWorks Anywhere user whose calls are placed by call back to the location 5553333. */
    private XsiActionsStandIn.User callingBackThroughBroadWorksAnywhere() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "BroadWorks Anywhere");
        PreferenceManager prefs = PreferenceManager.getInstance();
        // These preferences must match the service name given at login above.
        prefs.setSelectedService("BroadWorks Anywhere");
        prefs.setOutGoingCallType("Use call back");
        prefs.setSelectedBroadWorksAnyWhereLocation("5553333");
        return user;
    }

    /** The pull-to-refresh gesture ends in the layout's refresh listener (its animation does not run under Robolectric). */
    private static void pullToRefresh(SwipeRefreshLayout swipe) {
        // This reads a private field of SwipeRefreshLayout by name. A rename inside that library
        // breaks the helper.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
    }

    private static Fragment openCallControlSettings(MainActivity main) {
        main.findViewById(R.id.moreLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.callControlLayout).performClick();
        // The fragment's views are used right after this, so the wait lasts until it is resumed,
        // not just added.
        assertTrue(StandIns.waitUntil(() -> shown(main) instanceof CallControlSettingsFragment && shown(main).isResumed(), 5));
        return shown(main);
    }

    /**
     * This is whatever fragment currently fills the main container, or null while none is there.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragContainer);
    }
}
