package com.ralmerix.unity.mobile.android.ui.main.calllog;

import static com.ralmerix.unity.mobile.android.Screens.shows;
import static com.ralmerix.unity.mobile.android.XsiDocuments.callLogsEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.Screens;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.calllog.all.AllFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.missed.MissedFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.placed.PlacedFragment;
import com.ralmerix.unity.mobile.android.ui.main.calllog.received.ReceivedFragment;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** The call log tab against the XSI stand-in, opened from the logged-in state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: every call of the day fits in the list
public class CallLogTest {

    private static final String CALL_LOGS = "user/" + LoggedIn.USER + "/directories/calllogs";
    /**
     * XSI path of the personal directory; the add-to-personal tests read what the app sent there.
     */
    private static final String PERSONAL = "user/" + LoggedIn.USER + "/directories/personal";
    /**
     * Number of the missed call, which the server names "Unavailable" and which no directory entry
     * matches.
     */
    private static final String UNKNOWN_NUMBER = "2125554004";

    @Rule
    public final StandIns standIns = new StandIns();

    private XsiActionsStandIn.User user;
    private DbManager db;
    private MainActivity main;
    /**
     * The fragment in the main container once the call log icon is clicked; its view holds the
     * sub-tab bar.
     */
    private CallLogFragment callLogTab;

    @Before
    public void loggedInWithCallLogsOnTheServer() {
        user = LoggedIn.as(standIns);
        long now = System.currentTimeMillis();
        user.put(CALL_LOGS, "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\">"
                + "<placed>" + callLogsEntry("2125553003", "Carol Cole", now - 3_600_000L, "p1") + "</placed>"
                + "<received>" + callLogsEntry("2125552001", "Unavailable", now - 7_200_000L, "r1") + "</received>"
                + "<missed>" + callLogsEntry(UNKNOWN_NUMBER, "Unavailable", now - 25 * 3_600_000L, "m1") + "</missed>"
                + "</CallLogs>");
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // Stored before the activity starts so the received call, named "Unavailable" by the
        // server, is shown and saved with this user's name and user id.
        Directories bob = new Directories(); // as the contacts sync stores a group directory user
        bob.setType("groupDirectory");
        bob.setUserId("bob@stub.example");
        bob.setName("Bob Baker");
        bob.setNumber("2125552001");
        db.insertAllDirectories(bob);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.callLogIv).performClick();
        // Waiting for all three rows ensures the fetch has finished before any test runs.
        assertTrue(StandIns.waitUntil(() -> names(AllFragment.class).size() == 3, 20));
        callLogTab = (CallLogFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFragContainer);
    }

    @After
    public void settle() {
        // lets ButterKnife re-enable clicks (it posts that to the main looper after each click; a pending post would
        // be dropped with the looper and leave every later test's clicks ignored)
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingTheTabLoadsTheCallLogsNamedFromTheDirectoryGroupedByDay() {
        // Rows run newest first: placed (one hour), received (two hours), missed (25 hours).
        assertEquals(Arrays.asList("Carol Cole", "Bob Baker", "Unavailable"), names(AllFragment.class));
        assertEquals(2, dateHeaders(AllFragment.class));
        CallLog received = db.getAllCallLogsByTypeFromDb("received").get(0);
        assertEquals("bob@stub.example", received.getUserId());
        // Each of the three served calls is saved once.
        assertEquals(3, db.countCallLogsFromDb());
    }

    @Test
    public void eachSubTabListsItsOwnCalls() {
        // Tab positions are 1 Missed, 2 Received and 3 Placed; each sub-tab list is read only
        // after selecting it, and each wait checks that its list shows just its own call.
        selectTab(1);
        assertTrue(StandIns.waitUntil(() -> names(MissedFragment.class).equals(Arrays.asList("Unavailable")), 10));
        selectTab(2);
        assertTrue(StandIns.waitUntil(() -> names(ReceivedFragment.class).equals(Arrays.asList("Bob Baker")), 10));
        selectTab(3);
        assertTrue(StandIns.waitUntil(() -> names(PlacedFragment.class).equals(Arrays.asList("Carol Cole")), 10));
    }

    @Test
    public void longPressSheetCopiesAndTextsTheNumberAndHidesCrmItemsWithoutCrm() {
        // CRM items are hidden because no CRM login was made in this class.
        Dialog sheet = longPress(AllFragment.class, "Carol Cole");
        assertEquals(View.GONE, sheet.findViewById(R.id.addCrmEntryTv).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.showCrmTv).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.addToPersonalTv).getVisibility()); // already has a name
        sheet.findViewById(R.id.copyNumberTv).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2125553003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A fresh sheet is opened for the SMS action; the intent targets the row's number.
        longPress(AllFragment.class, "Carol Cole").findViewById(R.id.sendSmsTv).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:2125553003", sms.getDataString());
    }

    @Test
    public void addingAnUnknownCallerToThePersonalDirectoryRenamesItsCalls() {
        // The entry must reach the server's personal directory, rename the call in the list and
        // the database, and become findable by number in the directory lookup.
        addToPersonal("Dan Dorsey");
        assertTrue(StandIns.waitUntil(() -> names(AllFragment.class).contains("Dan Dorsey"), 10));
        String personal = user.get(PERSONAL);
        assertTrue(personal, personal.contains("<name>Dan Dorsey</name>") && personal.contains("<number>" + UNKNOWN_NUMBER + "</number>"));
        assertEquals("Dan Dorsey", db.getAllCallLogsByTypeFromDb("missed").get(0).getName());
        // The directory lookup is matched by a pattern ending in the number and is polled
        // separately, as it may appear after the rename.
        assertTrue(StandIns.waitUntil(() -> db.contactLookUpDirectory("%" + UNKNOWN_NUMBER) != null, 10));
        assertEquals("Dan Dorsey", db.contactLookUpDirectory("%" + UNKNOWN_NUMBER).getName());
    }

    @Test
    public void anEmptyNameIsRefusedWithoutAskingTheServer() {
        int requests = standIns.requestCount();
        addToPersonal("  ");
        assertTrue(StandIns.waitUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.Misc_Name)), 5));
        assertEquals(requests, standIns.requestCount());
        // Nothing was ever put to the personal directory path, so it stays null.
        assertNull(user.get(PERSONAL));
        assertEquals("Unavailable", db.getAllCallLogsByTypeFromDb("missed").get(0).getName());
    }

    /**
     * Opens the add-to-personal dialog for the unnamed missed call, checks it is prefilled with
     * that number and confirms the given name.
     */
    private void addToPersonal(String name) {
        Dialog sheet = longPress(AllFragment.class, "Unavailable");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.addToPersonalTv).getVisibility());
        sheet.findViewById(R.id.addToPersonalTv).performClick();
        StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(UNKNOWN_NUMBER, ((TextView) dialog.findViewById(R.id.numberTv)).getText().toString());
        ((EditText) dialog.findViewById(R.id.nameEt)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Both the accepted and the refused name close the dialog, so each caller waits for that.
        assertTrue(StandIns.waitUntil(() -> !dialog.isShowing(), 5));
    }

    private void selectTab(int position) {
        TabLayout tabs = callLogTab.getView().findViewById(R.id.callLogTabs);
        tabs.getTabAt(position).select();
    }

    /**
     * The previous latest dialog is kept so the wait only accepts a new one; the copy-number item
     * identifies the long-press sheet.
     */
    private Dialog longPress(Class<? extends Fragment> list, String name) {
        Dialog before = ShadowDialog.getLatestDialog();
        rowNamed(list, name).performLongClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.copyNumberTv) != null, 5));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null until the call log fragment is added and the requested sub-tab has a view, so
     * callers can poll it.
     */
    private RecyclerView list(Class<? extends Fragment> type) {
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.mainFragContainer);
        if (tab == null || !tab.isAdded()) {
            return null;
        }
        for (Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.getView() != null) {
                return child.getView().findViewById(R.id.callLogRv);
            }
        }
        return null;
    }

    /** The names the list shows, top to bottom. */
    private List<String> names(Class<? extends Fragment> type) {
        return Screens.names(list(type));
    }

    /**
     * Counts day headers in the given sub-tab's list.
     */
    private int dateHeaders(Class<? extends Fragment> type) {
        return Screens.dateHeaders(list(type));
    }

    private View rowNamed(Class<? extends Fragment> type, String name) {
        return Screens.rowNamed(list(type), name);
    }
}
