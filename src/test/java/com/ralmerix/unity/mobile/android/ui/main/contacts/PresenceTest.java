/*
 * Checks that a contact's call state and IM status reach the contact details and the Contacts
 * list. The setup logs the user into XSI and the IM relay and turns on both status settings. It
 * stores Bob directly as a group directory row, gives him a live call on his own XSI account, and
 * logs him into the IM relay with an in-a-meeting status. The details test reads both states in
 * the toolbar subtitle. The list test shows they appear only after a scroll triggers the lookups
 * and the list is rebuilt, and that the on-phone icon goes once his call ends.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import static com.ralmerix.unity.mobile.android.Screens.names;
import static com.ralmerix.unity.mobile.android.Screens.rowNamed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab.ContactsTabFragment;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Who is on the phone (the other user's BroadWorks calls) and online with which status (IM relay GETSTATUS),
 * in the Contacts tab and on a contact's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PresenceTest {

    /**
     * Bob's user id, used as the directory row's key, his XSI account and his IM login.
     */
    private static final String BOB = "bob@stub.example";
    /**
     * The logged-in user's device token for the IM relay login.
     */
    private static final String DEVICE = "fcm-token-alice-phone";

    @Rule
    public final StandIns standIns = new StandIns();

    private XsiActionsStandIn.User bobAtXsi;

    @Before
    public void bobIsInAMeetingOnThePhone() {
        // The first login is the app's own user. Bob is a separate account added below.
        LoggedIn.as(standIns);
        LoggedIn.toIm(standIns, DEVICE);
        PreferenceManager.getInstance().setShowCallStatus(true); // Settings: show call status, show IM status
        PreferenceManager.getInstance().setShowIMStatus(true);
        Directories bob = new Directories(); // as the contacts sync stores a group directory user
        bob.setType("groupDirectory");
        bob.setUserId(BOB);
        bob.setName("Bob Baker");
        bob.setFirstName("Bob");
        bob.setLastName("Baker");
        bob.setNumber("2125552001");
        // The row is stored without a sync, so the list shows Bob from the start.
        DbManager.getInstance(RuntimeEnvironment.getApplication()).insertAllDirectories(bob);

        // Bob gets his own XSI account, and his calls there are what marks him as on the phone.
        bobAtXsi = standIns.addUser(BOB, "bob-Pass1");
        bobAtXsi.startCall("Carol Cole", "tel:2125552002", null);
        standIns.im.login(BOB, "fcm-token-bob-phone");
        // The status string is set exactly as the relay returns it, with CurrentStatus holding "in
        // a meeting".
        standIns.im.setStatus(BOB, "ID=;CurrentStatus=in a meeting;StartDay=11;StartMonth=12;StartYear=2026;StartHour=09;"
                + "StartMinute=00;EndDay=;EndMonth=;EndYear=;EndHour=;EndMinute=;");
    }

    @Test
    public void contactDetailsShowThatBobIsOnThePhoneInAMeeting() {
        // Opens the details by user id, the way the call log does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("userId", BOB).putExtra("type", "userId").putExtra("tabType", "callLog");
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();

        // The subtitle joins the call-in-progress text and the meeting status with " - ".
        String expected = details.getString(R.string.call_in_progress) + " - " + details.getString(R.string.OutOfOfficeAssistant_InAMeeting);
        TextView subtitle = details.findViewById(R.id.toolbarSubTitle);
        // Both states arrive asynchronously, so the test polls for the subtitle's visibility and
        // text.
        assertTrue(StandIns.waitUntil(() -> subtitle.getVisibility() == View.VISIBLE && expected.contentEquals(subtitle.getText()), 10));
    }

    @Test
    public void theContactsListShowsBobOnlineOnThePhoneInAMeeting() {
        // No refresh is pulled here: the list shows the stored row directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // opens on the Contacts tab
        assertTrue(StandIns.waitUntil(() -> bobsRow(main) != null, 10));
        // The online mark stays hidden until a status has been asked for.
        assertEquals(View.INVISIBLE, bobsRow(main).findViewById(R.id.onlineIv).getVisibility());

        // The scroll triggers the lookups, and coming back rebuilds the list with the answers.
        scrollAndComeBack(main);
        // The IM relay must have seen a GETSTATUS request before the row can show Bob as online.
        assertTrue(StandIns.waitUntil(() -> standIns.im.verbs().contains("GETSTATUS"), 10));
        assertTrue(StandIns.waitUntil(() -> bobsRow(main) != null
                && bobsRow(main).findViewById(R.id.onlineIv).getVisibility() == View.VISIBLE, 10));
        View bob = bobsRow(main);
        // The status text shows the meeting status under the row.
        assertEquals(main.getString(R.string.OutOfOfficeAssistant_InAMeeting), ((TextView) bob.findViewById(R.id.statusTv)).getText().toString());
        // The type icon switches to the on-phone drawable while Bob's call lasts.
        assertEquals(R.drawable.ic_dir_onphone, shadowOf(((ImageView) bob.findViewById(R.id.typeIv)).getDrawable()).getCreatedFromResId());

        // Replaces Bob's calls with an empty list, which ends his call.
        bobAtXsi.put("user/" + BOB + "/calls", "<Calls xmlns=\"http://schema.broadsoft.com/xsi\"/>"); // Bob's call ends
        // Resets Bob's stored IM request time to "0" before the next scroll.
        DbManager.getInstance(RuntimeEnvironment.getApplication()).updateDirectoryImRequestedTimeInDb(BOB, "0"); // half a minute on
        scrollAndComeBack(main);
        // After the next scroll and return, the type icon no longer shows the on-phone drawable.
        assertTrue(StandIns.waitUntil(() -> bobsRow(main) != null && shadowOf(((ImageView) bobsRow(main).findViewById(R.id.typeIv))
                .getDrawable()).getCreatedFromResId() != R.drawable.ic_dir_onphone, 10));
    }

    /** The user scrolls the list (the app asks who is on the phone and online), goes to Dial and comes back to the list. */
    private void scrollAndComeBack(MainActivity main) {
        // Reads the list from the Contacts fragment, which must already have a view.
        RecyclerView list = contacts(main).getView().findViewById(R.id.contactsRv);
        // onScrollChanged is protected on View, so it is called through reflection with a
        // one-pixel vertical move, which reaches the list's scroll handling.
        ReflectionHelpers.callInstanceMethod(View.class, list, "onScrollChanged", ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, 1), ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        // A condition that never holds turns this into a fixed wait. The result is ignored, since
        // a timeout is expected.
        StandIns.waitUntil(() -> false, 2); // the answers stored
        // Going to Dial and back tears down and rebuilds the contacts list.
        main.findViewById(R.id.dialLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.callBn) != null, 5));
        // Returning to contacts does not wait here: callers poll bobsRow until the new list is in
        // place.
        main.findViewById(R.id.contactsIv).performClick();
    }

    /**
     * The Contacts fragment is a child of the fragment in the main container, so both fragment
     * managers are searched.
     */
    private static Fragment contacts(MainActivity main) {
        Fragment shell = main.getSupportFragmentManager().findFragmentById(R.id.mainFragContainer);
        // Returns null while the main container is empty, so callers can keep polling.
        if (shell == null) {
            return null;
        }
        for (Fragment child : shell.getChildFragmentManager().getFragments()) {
            // Only a fragment with a view counts, since callers read the list from that view.
            if (child instanceof ContactsTabFragment && child.getView() != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Null until the list shows Bob, which lets waitUntil poll on it.
     */
    private static View bobsRow(MainActivity main) {
        Fragment contacts = contacts(main);
        RecyclerView list = contacts == null ? null : contacts.getView().findViewById(R.id.contactsRv);
        return names(list).contains("Bob Baker") ? rowNamed(list, "Bob Baker") : null;
    }
}
