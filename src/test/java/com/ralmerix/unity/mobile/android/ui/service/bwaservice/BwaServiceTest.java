/*
 * Robolectric tests of the BroadWorks Anywhere screen opened from the Services screen, for one
 * user with two seeded locations, Office active and Mobile inactive. Setup also stores preferences
 * that make BroadWorks Anywhere the selected service with the Office number chosen, which is what
 * the Services row shows. Fields link the helpers: openBwaService sets main, row and opened;
 * addBwa builds the add or edit screen from the Intent the list screen started; backToBwa and
 * backToServices hand each closing screen's result to its opener by hand. Changes are checked in
 * the stored documents, both the whole-service document and the per-location ones under it.
 */
package com.ralmerix.unity.mobile.android.ui.service.bwaservice;

import static com.ralmerix.unity.mobile.android.Screens.done;
import static com.ralmerix.unity.mobile.android.Screens.shows;
import static com.ralmerix.unity.mobile.android.Screens.text;
import static com.ralmerix.unity.stubs.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.service.addbwa.AddBwaActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** BroadWorks Anywhere on the Services screen: its locations, switched on and off, alert-all, added, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class BwaServiceTest {

    /**
     * Key of the whole-service document; each location's own document is stored under it at
     * /location/ followed by the number.
     */
    private static final String BWA = "user/" + LoggedIn.USER + "/services/broadworksanywhere";

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Set in setup and shared by both tests to read what the screens saved.
     */
    private XsiActionsStandIn.User user;
    private MainActivity main;
    private View row;
    private Intent opened;

    @Before
    public void aBroadWorksAnywhereUserWithTwoLocations() {
        user = LoggedIn.as(standIns, "BroadWorks Anywhere");
        user.put(BWA, "<BroadWorksAnywhere xmlns=\"http://schema.broadsoft.com/xsi\"><alertAllLocationsForClickToDialCalls>false"
                + "</alertAllLocationsForClickToDialCalls><locations>"
                + "<location><phoneNumber>5557001</phoneNumber><description>Office</description><active>true</active></location>"
                + "<location><phoneNumber>5557002</phoneNumber><description>Mobile</description><active>false</active></location>"
                + "</locations></BroadWorksAnywhere>");
        PreferenceManager prefs = PreferenceManager.getInstance();
        // These preferences belong to the app, not to XSI; with 5557001 selected, the row's
        // location first reads 5557001.
        prefs.setSelectedService("BroadWorks Anywhere");
        prefs.setOutGoingCallType("Use call back");
        prefs.setSelectedBroadWorksAnyWhereLocation("5557001");
    }

    @Test
    public void locationsAreSwitchedOnAndOffAndAlertAllIsSaved() {
        BwaServiceActivity bwa = openBwaService();
        assertEquals("On", text(row, R.id.subNameTv));
        assertEquals("5557001", text(row, R.id.locationTv));
        RecyclerView locations = bwa.findViewById(R.id.bwaRv);
        assertTrue(waitUntil(() -> locations.getChildCount() == 2, 10));
        // List items show the description in locationTv and the number in activeLocationTv, which
        // is what location matches on.
        assertEquals("Mobile", text(location(locations, "5557002"), R.id.locationTv));

        // Mobile goes on and Office off; each toggle writes to that location's own document rather
        // than the whole-service one.
        toggle(bwa, location(locations, "5557002").findViewById(R.id.activeCb));
        assertTrue(user.get(BWA + "/location/5557002").contains("<active>true</active>"));
        toggle(bwa, location(locations, "5557001").findViewById(R.id.activeCb));
        assertTrue(user.get(BWA + "/location/5557001").contains("<active>false</active>"));
        // Alert-all is saved in the whole-service document, not in a location document.
        toggle(bwa, bwa.findViewById(R.id.alertAllLocationCB));
        assertTrue(user.get(BWA).contains("<alertAllLocationsForClickToDialCalls>true</alertAllLocationsForClickToDialCalls>"));

        bwa.onBackPressed();
        backToServices(bwa);
        // With Office switched off, the row is expected to show the Mobile number once the result
        // arrives.
        assertTrue(waitUntil(() -> "5557002".equals(text(row, R.id.locationTv)), 10));
    }

    @Test
    public void aLocationWithNoNumberIsRefusedOthersAreAddedEditedAndDeleted() {
        BwaServiceActivity bwa = openBwaService();
        RecyclerView locations = bwa.findViewById(R.id.bwaRv);
        assertTrue(waitUntil(() -> locations.getChildCount() == 2, 10));

        // clickMenuItem returns whether the item was handled, so the assertion also proves the add
        // action exists on this screen.
        assertTrue(shadowOf(bwa).clickMenuItem(R.id.action_add));
        AddBwaActivity add = addBwa(bwa);
        // Counted before done so the empty form is shown to send nothing.
        int requests = standIns.requestCount();
        done(add);
        assertTrue(waitUntil(() -> shows(add, add.getString(R.string.enter_bwa_location)), 5));
        assertEquals(requests, standIns.requestCount());
        ((TextView) add.findViewById(R.id.numberEt)).setText("5557003");
        ((TextView) add.findViewById(R.id.descriptionEt)).setText("Desk");
        done(add);
        backToBwa(bwa, add);
        // The list refreshes after the add screen's result and grows to three items.
        assertTrue(waitUntil(() -> locations.getChildCount() == 3, 10));
        assertTrue(user.get(BWA).contains("<phoneNumber>5557003</phoneNumber>"));

        // edit: the screen shows the location's settings and saves the changed ones
        location(locations, "5557003").performClick();
        // Tapping a location starts the same AddBwaActivity, this time filled from that location.
        AddBwaActivity edit = addBwa(bwa);
        assertTrue(waitUntil(() -> "Desk".equals(text(edit, R.id.descriptionEt)), 10));
        assertEquals("5557003", text(edit, R.id.numberEt));
        edit.findViewById(R.id.callControlCb).performClick();
        ((TextView) edit.findViewById(R.id.descriptionEt)).setText("Desk phone");
        done(edit);
        backToBwa(bwa, edit);
        String saved = user.get(BWA + "/location/5557003");
        // The saved location document is the assertion message, so a failure prints it.
        assertTrue(saved, saved.contains("<broadworksCallControl>true</broadworksCallControl>") && saved.contains("<description>Desk phone</description>"));
        // location can return null while the list rebuilds, so the null check comes before reading
        // its text.
        assertTrue(waitUntil(() -> location(locations, "5557003") != null
                && "Desk phone".equals(text(location(locations, "5557003"), R.id.locationTv)), 10));

        location(locations, "5557003").performClick();
        AddBwaActivity delete = addBwa(bwa);
        assertTrue(waitUntil(() -> "5557003".equals(text(delete, R.id.numberEt)), 10));
        // Deleting from the menu closes the screen without done.
        assertTrue(shadowOf(delete).clickMenuItem(R.id.action_delete));
        backToBwa(bwa, delete);
        assertTrue(waitUntil(() -> locations.getChildCount() == 2, 10));
        // The location's own document is gone and its number no longer appears anywhere in the
        // whole-service document.
        assertNull(user.get(BWA + "/location/5557003"));
        assertFalse(user.get(BWA).contains("5557003"));
    }

    /** Opens the Services screen and, from its BroadWorks Anywhere row, the BroadWorks Anywhere screen (request 100). */
    private BwaServiceActivity openBwaService() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.serviceIv).performClick();
        assertTrue(waitUntil(() -> main.findViewById(R.id.serviceLayout) != null, 5));
        assertTrue(waitUntil(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 20));
        row = main.findViewById(R.id.bwAnyWhereView);
        assertNotNull(row);
        // Drops activity starts recorded while the main screen came up, so the next started
        // activity is the one the row tap starts.
        shadowOf(main).clearNextStartedActivities();
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Proves the row asked for the BroadWorks Anywhere screen before that screen is built with
        // the same Intent.
        assertEquals(BwaServiceActivity.class.getName(), started.intent.getComponent().getClassName());
        opened = started.intent;
        BwaServiceActivity bwa = Robolectric.buildActivity(BwaServiceActivity.class, opened).setup().get();
        // it shows the locations the Services screen stored while it fetches them again
        assertTrue(waitUntil(() -> bwa.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10));
        return bwa;
    }

    /**
     * Takes the next activity the list screen started for a result, asserts it is the add screen,
     * and builds it with that Intent.
     */
    private static AddBwaActivity addBwa(BwaServiceActivity bwa) {
        ShadowActivity.IntentForResult started = shadowOf(bwa).getNextStartedActivityForResult();
        assertEquals(AddBwaActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddBwaActivity.class, started.intent).setup().get();
    }

    /** The add/edit screen closes with its result, which goes back to the BroadWorks Anywhere screen. */
    private static void backToBwa(BwaServiceActivity bwa, AddBwaActivity add) {
        assertTrue(waitUntil(add::isFinishing, 10));
        // add.getIntent() is the Intent the screen was built with, the one the list screen
        // started, so the result is matched to that request; the code forwarded is whatever the
        // screen set.
        shadowOf(bwa).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
    }

    /**
     * Unlike ServiceSettingsTest's helper, it asserts no result code; it forwards whatever the
     * screen set when it finished.
     */
    private void backToServices(BwaServiceActivity bwa) {
        assertTrue(waitUntil(bwa::isFinishing, 10));
        shadowOf(main).receiveResult(opened, shadowOf(bwa).getResultCode(), null);
    }

    /** Clicks a check box and waits until its request and the fresh list are done. */
    private static void toggle(BwaServiceActivity bwa, View checkBox) {
        checkBox.performClick();
        assertTrue(waitUntil(() -> bwa.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10));
    }

    /**
     * Searches only the children currently laid out, matching on the number; it returns null when
     * none shows it, which callers wait through.
     */
    private static View location(RecyclerView locations, String number) {
        for (int i = 0; i < locations.getChildCount(); i++) {
            if (number.equals(text(locations.getChildAt(i), R.id.activeLocationTv))) {
                return locations.getChildAt(i);
            }
        }
        return null;
    }
}
