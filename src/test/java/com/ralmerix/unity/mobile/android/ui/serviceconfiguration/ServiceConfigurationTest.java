/*
 * Exercises ServiceConfigurationActivity from both of its entry points. A first login opens it
 * with a plain intent and ends by starting MainActivity. An edit from the Settings tab finishes
 * with result code 106, which the main screen then reads. Both tests seed the same
 * broadworksanywhere document with one inactive location and set the BroadWorks version
 * preference, which decides whether "Use call through" is offered. Each run checks the documents
 * the screen wrote (the location made active and the alert-all flag) and the preferences it
 * stored. choose checks the dialog's full item list before picking, so the options offered are
 * part of each test.
 */
package com.ralmerix.unity.mobile.android.ui.serviceconfiguration;

import static com.ralmerix.unity.mobile.android.Screens.click;
import static com.ralmerix.unity.mobile.android.Screens.text;
import static com.ralmerix.unity.stubs.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Service configuration: the outgoing-call service, its option and BroadWorks Anywhere location, then Main or Settings. */
@RunWith(RobolectricTestRunner.class)
public class ServiceConfigurationTest {

    /**
     * XSI path of the user's broadworksanywhere document; each location has its own path below it,
     * /location/ followed by the number.
     */
    private static final String BWA = "user/" + LoggedIn.USER + "/services/broadworksanywhere";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void firstLoginAddsALocationActivatesTheChosenOneForCallBackAndOpensMain() {
        XsiActionsStandIn.User user = loggedInWithOneLocation();
        PreferenceManager prefs = PreferenceManager.getInstance();
        // At version 18, "Use call through" is the first option and the default shown below; the
        // second test uses 17, where it is not offered.
        prefs.setBWVersion(18f);
        // An empty service and call type with configuration incomplete give the state of a first
        // login, and the screen shows its defaults.
        prefs.setSelectedService(""); // a first login: nothing configured yet
        prefs.setOutGoingCallType("");
        prefs.setIsConfigurationComplete(false);
        // the Login screen opens it with a plain Intent
        ServiceConfigurationActivity configuration = Robolectric.buildActivity(ServiceConfigurationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceConfigurationActivity.class)).setup().get();
        // Server locations are added to this group as radio buttons, one per location, so the
        // count only reaches 1 once the document has been loaded.
        RadioGroup locations = configuration.findViewById(R.id.inflateLayout);
        assertTrue(waitUntil(() -> locations.getChildCount() == 1, 10));
        assertEquals("BroadWorks Anywhere", text(configuration, R.id.serviceTv));
        assertEquals("Use call through", text(configuration, R.id.outGoingCallOptionTv)); // BroadWorks 18

        click(configuration, R.id.bottomLayout);
        // In the four-item list, index 1 is "Use call back".
        choose(1, "Use call through", "Use call back", "Use my mobile", "Prompt for each call");
        assertEquals("Use call back", text(configuration, R.id.outGoingCallOptionTv));

        // The add dialog has a number field; confirming it writes the number into the service
        // document and adds a second radio button.
        click(configuration, R.id.addBWALocationTv);
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.getCustomView().findViewById(R.id.bwaLocationEt)).setText("5557002");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(waitUntil(() -> locations.getChildCount() == 2, 10));
        assertTrue(user.get(BWA).contains("<phoneNumber>5557002</phoneNumber>"));
        // The newly added location is checked.
        assertTrue(((RadioButton) locations.getChildAt(1)).isChecked()); // the added location is chosen
        // Picking the seeded location again means 5557001 is the one activated on proceed, as its
        // location document shows.
        locations.getChildAt(0).performClick(); // the user picks the first one again

        click(configuration, R.id.proceedBtn);
        assertTrue(waitUntil(configuration::isFinishing, 10));
        // On a first login the screen starts MainActivity rather than returning a result.
        assertEquals(MainActivity.class.getName(), shadowOf(configuration).getNextStartedActivity().getComponent().getClassName());
        // The chosen location is saved through its own location path with active set to true.
        String saved = user.get(BWA + "/location/5557001");
        assertTrue(saved, saved.contains("<active>true</active>"));
        // With call back chosen, the service document also has
        // alertAllLocationsForClickToDialCalls on; in the second test, without call back, it stays
        // false.
        assertTrue(user.get(BWA).contains("<alertAllLocationsForClickToDialCalls>true</alertAllLocationsForClickToDialCalls>"));
        assertEquals("BroadWorks Anywhere", prefs.getSelectedService());
        assertEquals("Use call back", prefs.getOutGoingCallType());
        assertEquals("5557001", prefs.getSelectedBroadWorksAnyWhereLocation());
        assertTrue(prefs.isConfigurationComplete());
    }

    @Test
    public void editedFromSettingsWithoutCallThroughBeforeBroadWorks18ItReturnsToSettings() {
        XsiActionsStandIn.User user = loggedInWithOneLocation();
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setBWVersion(17f);
        // The edit screen is reached the way a user gets there, through More, Settings and the
        // edit entry, so the intent carries whatever Settings puts in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.moreLayout);
        assertTrue(waitUntil(() -> main.findViewById(R.id.settingsLayout) != null, 5));
        click(main, R.id.settingsLayout);
        assertTrue(waitUntil(() -> main.findViewById(R.id.editConfigurationTv) != null, 5));
        // Cleared so that the next started activity is the one the edit entry starts.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.editConfigurationTv);
        Intent edit = shadowOf(main).getNextStartedActivity();
        ServiceConfigurationActivity configuration = Robolectric.buildActivity(ServiceConfigurationActivity.class, edit).setup().get();
        RadioGroup locations = configuration.findViewById(R.id.inflateLayout);
        assertTrue(waitUntil(() -> locations.getChildCount() == 1, 10));
        // This login is stored as Direct Mobility, and middleLayout is hidden until BroadWorks
        // Anywhere is chosen.
        assertEquals("Direct Mobility", text(configuration, R.id.serviceTv));
        assertEquals(View.GONE, configuration.findViewById(R.id.middleLayout).getVisibility());

        click(configuration, R.id.topLayout);
        choose(0, "BroadWorks Anywhere", "Direct Mobility");
        assertEquals(View.VISIBLE, configuration.findViewById(R.id.middleLayout).getVisibility());
        click(configuration, R.id.bottomLayout);
        // At version 17 the list has only three items, so index 2 is "Prompt for each call".
        choose(2, "Use call back", "Use my mobile", "Prompt for each call"); // no call through before BroadWorks 18
        click(configuration, R.id.proceedBtn);

        assertTrue(waitUntil(configuration::isFinishing, 10));
        // When opened from Settings, the screen finishes with 106 instead of starting
        // MainActivity.
        assertEquals(106, shadowOf(configuration).getResultCode());
        assertTrue(user.get(BWA + "/location/5557001").contains("<active>true</active>"));
        // The seeded false stays, because this run does not choose call back.
        assertFalse(user.get(BWA).contains("<alertAllLocationsForClickToDialCalls>true")); // only call back alerts all
        // Handing 106 back makes main show the stored call type in the edit entry.
        shadowOf(main).receiveResult(edit, 106, null);
        assertTrue(waitUntil(() -> "Prompt for each call".equals(text(main, R.id.editConfigurationTv)), 5));
        assertEquals("BroadWorks Anywhere", prefs.getSelectedService());
        assertEquals("5557001", prefs.getSelectedBroadWorksAnyWhereLocation());
    }

    /** A completed Direct Mobility login of a user with BroadWorks Anywhere and one inactive location on the server. */
    private XsiActionsStandIn.User loggedInWithOneLocation() {
        // The returned user is logged in with "BroadWorks Anywhere" named, while the stored
        // configuration of the login is Direct Mobility, as the second test's first assertion
        // shows.
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "BroadWorks Anywhere");
        // One location seeded with active false, so its activation on proceed can be seen in the
        // saved document.
        user.put(BWA, "<BroadWorksAnywhere xmlns=\"http://schema.broadsoft.com/xsi\"><alertAllLocationsForClickToDialCalls>false"
                + "</alertAllLocationsForClickToDialCalls><locations><location><phoneNumber>5557001</phoneNumber>"
                + "<description>Office</description><active>false</active></location></locations></BroadWorksAnywhere>");
        return user;
    }

    /** Picks the item at index in the single-choice dialog showing these items, and confirms. */
    private static void choose(int index, String... items) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // Waiting on the child count also checks that the dialog shows exactly this many items.
        assertTrue(waitUntil(() -> list.getChildCount() == items.length, 5));
        for (int i = 0; i < items.length; i++) {
            // Each row's md_title text must match the expected item in order.
            assertEquals(items[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.md_title)).getText().toString());
        }
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming must close the dialog, so the next step acts on the screen.
        assertFalse(dialog.isShowing());
    }
}
