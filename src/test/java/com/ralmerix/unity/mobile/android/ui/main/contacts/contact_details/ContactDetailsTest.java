/*
 * Drives ContactDetailsActivity through the Intents its callers build and checks the tabs, lists,
 * menus, dialogs and started activities it produces. Every test starts from the @Before state: a
 * logged-in user and Bob stored in DbManager as a group directory entry with a number, extension
 * and mobile. open builds the activity and waits for its ViewPager to get an adapter, and it must
 * run before any other helper, since they all read the screen through details. tabs and currentTab
 * inspect the pager adapter, tab finds a created fragment that has a view, names and rows lay out
 * a RecyclerView and collect its row texts, and refresh calls a SwipeRefreshLayout listener
 * directly. Server-side documents are written with user.put before the screen reads them, and read
 * back with user.get after the screen writes them.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details;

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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.all.AllTabFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.call.CallTabFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.info.InfoFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message.MessageTabFragment;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The contact details screen (without CRM), opened from the logged-in
 * state with the Intent each caller sends: by user id (call log, voicemail, notifications, contacts), by table id
 * (contacts, for a personal or phone entry) and by a Directories entry (a Salesforce contact).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    /**
     * Bob's user id, sent as the userId extra and used to look up his directory row, his favourite
     * flag and his calls.
     */
    private static final String BOB = "bob@stub.example";
    private static final String BOB_NUMBER = "2125552001";
    private static final String BOB_MOBILE = "2125559001";
    /**
     * Path of the call logs document; tests put a CallLogs XML document here before a refresh
     * loads it.
     */
    private static final String CALL_LOGS = "user/" + LoggedIn.USER + "/directories/calllogs";
    /**
     * Path the personal directory is written to; read back after an entry is added from a call's
     * sheet.
     */
    private static final String PERSONAL = "user/" + LoggedIn.USER + "/directories/personal";

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Returned by LoggedIn.as; it holds the user's documents and starts the call that one test
     * transfers.
     */
    private XsiActionsStandIn.User user;
    private DbManager db;
    /**
     * Set by open and read by every screen helper.
     */
    private ContactDetailsActivity details;

    @Before
    public void loggedInWithBobInTheDirectory() {
        user = LoggedIn.as(standIns);
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        Directories bob = new Directories(); // as the contacts sync stores a group directory user
        bob.setType("groupDirectory");
        bob.setUserId(BOB);
        bob.setName("Bob Baker");
        bob.setFirstName("Bob");
        bob.setLastName("Baker");
        bob.setNumber(BOB_NUMBER);
        bob.setFullNumber(BOB_NUMBER);
        bob.setExtn("2001");
        bob.setMobile(BOB_MOBILE);
        bob.setEmail("bob@mail.stub.example");
        bob.setDepartment("Sales");
        db.insertAllDirectories(bob);
    }

    // from a call log row (CallLog tabs, Voicemail, Notifications send the same extras)
    @Test
    public void openedFromTheCallLogShowsTheContactOnItsCallsTabWithOnlyItsCalls() {
        long now = System.currentTimeMillis();
        // Bob's received call r1 carries his user id, while Carol's placed call p1 carries none,
        // so only r1 counts as one of Bob's calls.
        db.insertAllCallLogsToDb(callLog("r1", BOB, "Bob Baker", BOB_NUMBER, "received", now - 7_200_000L)); // as the call log tab stored them
        db.insertAllCallLogsToDb(callLog("p1", null, "Carol Cole", "2125553003", "placed", now - 3_600_000L));
        // The document holds Carol's placed call plus two calls from Bob's number, received r1 and
        // missed m1, so after the refresh below the tab is expected to list two rows, both Bob's.
        user.put(CALL_LOGS, "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\">"
                + "<placed>" + callLogsEntry("2125553003", "Carol Cole", now - 3_600_000L, "p1") + "</placed>"
                + "<received>" + callLogsEntry(BOB_NUMBER, "Bob Baker", now - 7_200_000L, "r1") + "</received>"
                + "<missed>" + callLogsEntry(BOB_NUMBER, "Unavailable", now - 600_000L, "m1") + "</missed></CallLogs>");

        open(fromCallLog(BOB));

        assertEquals("Bob Baker", text(R.id.toolbarTitle));
        // For a contact opened by user id the tabs are All, Calls, Messages and Info, in that
        // order; other tests select tabs by these indexes.
        assertEquals(Arrays.asList(AllTabFragment.class, CallTabFragment.class, MessageTabFragment.class, InfoFragment.class), tabs());
        assertTrue(currentTab() instanceof CallTabFragment);
        assertTrue(StandIns.waitUntil(() -> names(CallTabFragment.class, R.id.callLogRv).equals(Collections.singletonList("Bob Baker")), 10));
        // Opening Bob's calls marks r1 read, which leaves Carol's p1 as the one unread call.
        assertTrue(StandIns.waitUntil(() -> db.countUnreadCallLogsFromDb() == 1, 5)); // Bob's calls are read, Carol's is not

        refresh(CallTabFragment.class); // pull down: the calls from BroadWorks, those of Bob only
        assertTrue(StandIns.waitUntil(() -> names(CallTabFragment.class, R.id.callLogRv).equals(Arrays.asList("Bob Baker", "Bob Baker")), 10));
    }

    // from a contact's avatar in the Contacts tab, which opens on the chat
    @Test
    public void openedFromContactsOnTheChatTheStarTogglesTheFavourite() {
        // uniqueId is Bob's table id from bobId, and the empty callId means no call is being
        // handled.
        open(fromContacts(BOB, "userId", "", bobId()));
        assertEquals("Bob Baker", text(R.id.toolbarTitle));
        assertTrue(currentTab() instanceof MessageTabFragment);
        assertTrue(StandIns.waitUntil(() -> tab(MessageTabFragment.class) != null, 5)); // the chat itself comes with IM

        // performIdentifierAction runs the toolbar item as a tap would; each tap flips the
        // favourite flag and the item's title between the add and remove strings.
        menu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(StandIns.waitUntil(() -> db.isUserIdFavorite(BOB) == 1, 5));
        assertEquals(details.getString(R.string.Contact_Remove_From_Favourite), menu().findItem(R.id.action_favorite).getTitle().toString());
        menu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(StandIns.waitUntil(() -> db.isUserIdFavorite(BOB) == 0, 5));
        assertEquals(details.getString(R.string.Contact_Add_To_Favourite), menu().findItem(R.id.action_favorite).getTitle().toString());
    }

    // the call button offers each of the contact's numbers and calls the one picked (Direct Mobility: natively)
    @Test
    public void theCallButtonCallsTheNumberPicked() {
        open(fromCallLog(BOB));

        MaterialDialog options = pressCall();
        // One item per number, in the order number, extension, mobile, so index 1 picks the
        // extension 2001.
        assertEquals(Arrays.asList("Call " + BOB_NUMBER, "Call 2001", "Call " + BOB_MOBILE), items(options));
        pick(options, 1);

        // The started activity is a native ACTION_CALL whose tel data holds the extension.
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("2001", call.getData().getSchemeSpecificPart());
    }

    // opened from Contacts while Call control holds a call, the call button also transfers that call
    @Test
    public void openedForACallTheCallButtonTransfersIt() {
        // startCall returns the call's id; the same id is stored in the call data preference as
        // Active and passed as callId, and with that pairing the dialog below also lists Transfer
        // items.
        String callId = user.startCall("Carol Cole", "tel:2125553003", null);
        CallData call = new CallData(); // as the call events store the user's calls
        call.setCallId(callId);
        call.setStatus("Active");
        PreferenceManager.getInstance().setCallDatas(new Gson().toJson(Collections.singletonList(call)));
        open(fromContacts(BOB, "userId", callId, bobId()));

        MaterialDialog options = pressCall();
        // The three Transfer items follow the three Call items in the same number order.
        assertEquals(Arrays.asList("Call " + BOB_NUMBER, "Call 2001", "Call " + BOB_MOBILE,
                "Transfer " + BOB_NUMBER, "Transfer 2001", "Transfer " + BOB_MOBILE), items(options));
        // Index 4 is "Transfer 2001": three Call items at 0 to 2, then Transfer to the number at 3
        // and to the extension at 4.
        pick(options, 4);

        // The expected message is built from the same resource strings the screen uses, joined
        // with single spaces, ending with the target tel:2001.
        String done = details.getString(R.string.CallButtonShowing_Transfer) + " " + details.getString(R.string.success) + " "
                + details.getString(R.string.to) + " tel:2001";
        assertTrue(StandIns.waitUntil(() -> shows(details.getWindow().getDecorView(), done), 10));
        // After the transfer the call's document is gone and no activity was started, so the
        // extension was reached by transfer and not by a native call.
        assertNull(user.get("user/" + LoggedIn.USER + "/calls/" + callId)); // the call went to Bob's extension
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    // a call of the contact's still shown as Unavailable can be added to the personal directory from its sheet
    @Test
    public void anUnnamedCallIsAddedToThePersonalDirectoryFromItsSheet() {
        // A missed call from Bob's mobile still named Unavailable, the only call of his stored
        // here.
        db.insertAllCallLogsToDb(callLog("m1", BOB, "Unavailable", BOB_MOBILE, "missed", System.currentTimeMillis()));
        open(fromCallLog(BOB));
        assertTrue(StandIns.waitUntil(() -> names(CallTabFragment.class, R.id.callLogRv).equals(Collections.singletonList("Unavailable")), 10));

        // Row 0 is the first list child that has a nameTv, here the Unavailable call.
        Dialog sheet = longPress(CallTabFragment.class, R.id.callLogRv, 0);
        sheet.findViewById(R.id.addToPersonalTv).performClick();
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.nameEt) != null, 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the call's number, which is the mobile, as the number to save.
        assertEquals(BOB_MOBILE, ((TextView) dialog.findViewById(R.id.numberTv)).getText().toString());
        ((EditText) dialog.findViewById(R.id.nameEt)).setText("Bob mobile");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(StandIns.waitUntil(() -> user.get(PERSONAL) != null, 10));
        String personal = user.get(PERSONAL);
        // The assertion message is the whole stored document, so a failure shows what was written.
        assertTrue(personal, personal.contains("<name>Bob mobile</name>") && personal.contains("<number>" + BOB_MOBILE + "</number>"));
        assertTrue(StandIns.waitUntil(() -> db.contactLookUpDirectory("%" + BOB_MOBILE) != null, 10));
        // The lookup by the mobile now finds the new personal entry by its name.
        assertEquals("Bob mobile", db.contactLookUpDirectory("%" + BOB_MOBILE).getName());
        // The stored call row is renamed to the new entry as well, not only the directory.
        assertEquals("Bob mobile", db.getAllCallLogsByUseIdFromDb(BOB).get(0).getName());
    }

    // the All tab merges the contact's calls, refreshed from BroadWorks, with the chat messages stored from IM
    @Test
    public void theAllTabMergesTheContactsCallsAndMessagesInTimeOrder() {
        long now = System.currentTimeMillis();
        // Carol's call is at now minus 1 minute and Bob's at now minus 3 minutes, with Bob's
        // message at now minus 2 minutes, so the order of the merged rows can be checked.
        user.put(CALL_LOGS, "<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\">"
                + "<placed>" + callLogsEntry("2125553003", "Carol Cole", now - 60_000L, "p1") + "</placed>"
                + "<received>" + callLogsEntry(BOB_NUMBER, "Bob Baker", now - 3 * 60_000L, "r1") + "</received>"
                + "<missed/></CallLogs>");
        ImMessages message = new ImMessages(); // as the IM worker stores a message Bob sent
        message.setId(now - 2 * 60_000L);
        message.setUserId(BOB);
        message.setName("Bob Baker");
        message.setMessage("Call me back please");
        message.setTime(new Date(now - 2 * 60_000L));
        message.setSendOrReceive(0);
        message.setNotify(0); // not seen yet
        db.insertAllImMessages(message);
        // Opened with tabType imMessages, as a notification sends it, and then switched to tab 0,
        // the All tab.
        open(fromNotifications(BOB, "imMessages"));
        ((TabLayout) details.findViewById(R.id.contactDetailsTabs)).getTabAt(0).select();
        // Before the refresh no calls are stored locally, so the message is the only row.
        assertTrue(StandIns.waitUntil(() -> rows(AllTabFragment.class, R.id.allLogRv).equals(Collections.singletonList("Call me back please")), 10));

        refresh(AllTabFragment.class);

        // Bob's call (minus 3 minutes) comes before his message (minus 2 minutes), oldest first,
        // and Carol's newer call is left out.
        assertTrue(StandIns.waitUntil(() -> rows(AllTabFragment.class, R.id.allLogRv).equals(
                Arrays.asList("Bob Baker", "Call me back please")), 10)); // Carol's call is not Bob's
        assertEquals(0, db.countUnreadImMessagesFromDb()); // seen here
    }

    // the Info tab shows the directory entry; copy, e-mail, SMS and call act on its fields
    @Test
    public void theInfoTabShowsTheDetailsAndActsOnThem() {
        // Bob opened from the call log has four tabs, so index 3 below is Info.
        open(fromCallLog(BOB));
        ((TabLayout) details.findViewById(R.id.contactDetailsTabs)).getTabAt(3).select();
        assertTrue(StandIns.waitUntil(() -> tab(InfoFragment.class) != null && "Bob Baker".equals(text(R.id.userNameTv)), 10));
        assertEquals("bob@mail.stub.example", text(R.id.emailTv));
        assertEquals("2001", text(R.id.extensionTv));
        assertEquals(BOB_NUMBER, text(R.id.phoneNumberTv));
        assertEquals(BOB_MOBILE, text(R.id.mobileTv));
        assertEquals("Sales", text(R.id.departmentTv));
        assertEquals(View.GONE, details.findViewById(R.id.numberLayout).getVisibility()); // a BroadWorks user has no plain number

        // The extension text is copied to the clipboard when tapped.
        click(R.id.extensionTv);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.emailIv);
        Intent mail = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The @ of the address is percent-encoded in the mailto data string.
        assertEquals("mailto:bob%40mail.stub.example", mail.getDataString());
        click(R.id.mobileSmsIv);
        assertEquals("smsto:" + BOB_MOBILE, shadowOf(details).getNextStartedActivity().getDataString());
        click(R.id.mobileCallIv);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(BOB_MOBILE, call.getData().getSchemeSpecificPart());
    }

    // An entry without a user id (personal directory) is opened by its table id: only its Info, one number to call
    @Test
    public void aPersonalEntryOpenedByItsIdHasOnlyItsInfo() {
        // A personal entry has no user id, so it can only be found and opened by its table id.
        Directories carol = new Directories(); // as the contacts sync stores a personal directory entry
        carol.setType("personalDirectory");
        carol.setName("Carol Cole");
        carol.setNumber("2125553003");
        db.insertAllDirectories(carol);
        // The table id is read back from the stored row, since DbManager assigns it on insert.
        String id = String.valueOf(db.contactLookUpDirectory("%2125553003").getId());
        // The same table id is sent both as the userId extra, with type "id", and as uniqueId.
        open(fromContacts(id, "id", "", id));

        assertEquals("Carol Cole", text(R.id.toolbarTitle));
        // An entry opened by table id gets the Info tab only, with no calls, messages or All tab.
        assertEquals(Collections.singletonList(InfoFragment.class), tabs());
        assertTrue(StandIns.waitUntil(() -> tab(InfoFragment.class) != null && "2125553003".equals(text(R.id.numberTv)), 10));
        assertEquals(View.GONE, details.findViewById(R.id.numberSmsIv).getVisibility()); // SMS only for phone contacts

        // With a single number the call action starts ACTION_CALL directly instead of showing the
        // number dialog.
        menu().performIdentifierAction(R.id.action_call, 0); // one number: called at once
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("2125553003", call.getData().getSchemeSpecificPart());
    }

    // The same for a Directories entry (a Salesforce contact, as the call log and contacts send it)
    @Test
    public void aDirectoriesEntryShowsItsCallsAndInfoAndStarsIntoTheCrmFavourites() {
        Directories dana = new Directories();
        dana.setType("salesForceDirectory");
        dana.setCrmId("003DANA");
        dana.setName("Dana Dunn");
        dana.setFullNumber("2125554004");
        dana.setDepartment("Contact");
        CallLog danaCall = callLog("c1", null, "Dana Dunn", "2125554004", "received", System.currentTimeMillis());
        danaCall.setIsCrm("1");
        danaCall.setCrmId("003DANA");
        db.insertAllCallLogsToDb(danaCall); // as the call log tab stores a call the CRM lookup named
        // No type extra: the activity takes the contact from the Directories extra itself.
        open(new Intent().putExtra("directory", dana).putExtra("tabType", "callLog"));

        assertEquals("Dana Dunn", text(R.id.toolbarTitle));
        // A Directories entry gets Calls and Info only, so index 1 is Info.
        assertEquals(Arrays.asList(CallTabFragment.class, InfoFragment.class), tabs());
        assertTrue(StandIns.waitUntil(() -> names(CallTabFragment.class, R.id.callLogRv).equals(Collections.singletonList("Dana Dunn")), 10));
        ((TabLayout) details.findViewById(R.id.contactDetailsTabs)).getTabAt(1).select();
        assertTrue(StandIns.waitUntil(() -> tab(InfoFragment.class) != null && "2125554004".equals(text(R.id.phoneNumberTv)), 10));
        // For a CRM entry the department row is titled with the CRM type string, and the
        // department field holds "Contact".
        assertEquals(details.getString(R.string.CRM_Directories_Type), text(R.id.departmentTitleTv));

        menu().performIdentifierAction(R.id.action_favorite, 0);
        // Starring a CRM entry stores its CRM id in the database rather than setting a user id
        // favourite.
        assertTrue(StandIns.waitUntil(() -> db.isCrmIdExistsinDb("003DANA"), 5));
    }

    private static Intent fromCallLog(String userId) { // CallLog All/Missed/Received/Placed, Voicemail
        return new Intent().putExtra("userId", userId).putExtra("type", "userId").putExtra("tabType", "callLog");
    }

    /**
     * Same extras as fromCallLog, with the tab to open given by tabType.
     */
    private static Intent fromNotifications(String userId, String tabType) {
        return new Intent().putExtra("userId", userId).putExtra("type", "userId").putExtra("tabType", tabType);
    }

    /** ContactsMainFragment: "callId" is the call it was opened for by Call control ("" otherwise), "uniqueId" the row's table id. */
    private static Intent fromContacts(String id, String type, String callId, String uniqueId) {
        return new Intent().putExtra("userId", id).putExtra("callId", callId).putExtra("type", type)
                .putExtra("tabType", "imMessages").putExtra("uniqueId", uniqueId).putExtra("from", "contactsTab");
    }

    /**
     * Bob's table id, as the Contacts tab sends it in uniqueId.
     */
    private String bobId() {
        return String.valueOf(db.getUserDetailsFromDirectoriesDb(BOB).getId());
    }

    private android.view.Menu menu() {
        return ((androidx.appcompat.widget.Toolbar) details.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Opens the call dialog and lays out its list, so that pick can find item views by position.
     */
    private MaterialDialog pressCall() {
        // Kept so the wait can tell the new options dialog from any dialog already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        menu().performIdentifierAction(R.id.action_call, 0);
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Without a layout the dialog's RecyclerView has no item views, and findViewByPosition
        // would find nothing.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 1000, 1000);
        return dialog;
    }

    private static List<String> items(MaterialDialog dialog) {
        List<String> items = new ArrayList<>();
        for (CharSequence item : dialog.getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /**
     * Taps the item at the given position, relying on the layout pressCall did.
     */
    private static void pick(MaterialDialog dialog, int position) {
        dialog.getRecyclerView().getLayoutManager().findViewByPosition(position).performClick();
        // The condition never holds, so the wait runs its full bound and gives the work the tap
        // started time to run.
        StandIns.waitUntil(() -> false, 1);
    }

    /**
     * Long-presses the list row at the given index among rows that have a nameTv, and returns the
     * sheet that opens.
     */
    private Dialog longPress(Class<? extends Fragment> type, int listId, int row) {
        Dialog before = ShadowDialog.getLatestDialog();
        RecyclerView list = tab(type).getView().findViewById(listId);
        View callRow = null;
        int calls = 0;
        for (int i = 0; i < list.getChildCount() && callRow == null; i++) {
            // calls++ is only reached for rows with a nameTv, so the index counts those rows alone
            // and skips any others.
            if (list.getChildAt(i).findViewById(R.id.nameTv) != null && calls++ == row) {
                callRow = list.getChildAt(i);
            }
        }
        callRow.performLongClick();
        // Waits for a new dialog that contains copyNumberTv, which marks it as the call's sheet
        // rather than some other dialog.
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.copyNumberTv) != null, 5));
        return ShadowDialog.getLatestDialog();
    }

    private void open(Intent intent) {
        // Callers leave the component unset, so it is set here before the activity is built.
        intent.setClass(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class);
        details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        // Waits for the pager adapter or for the activity to finish; its result is not asserted,
        // so each test checks the screen itself.
        StandIns.waitUntil(() -> details.isFinishing() || ((ViewPager) details.findViewById(R.id.contactDetailsViewpager)).getAdapter() != null, 10);
    }

    /** A tap, then the main looper runs (ButterKnife takes one click per frame). */
    private void click(int id) {
        details.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Lists the class of each page, in order, using TabsAdapter.getItem for each position the
     * adapter counts.
     */
    private List<Class<?>> tabs() {
        ViewPager pager = details.findViewById(R.id.contactDetailsViewpager);
        List<Class<?>> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(((ContactDetailsActivity.TabsAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return tabs;
    }

    private Fragment currentTab() {
        ViewPager pager = details.findViewById(R.id.contactDetailsViewpager);
        // instantiateItem returns the fragment already added for the current position, which gives
        // the shown tab.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * Returns null until a fragment of the type exists and has created its view.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** What a pull-down on the tab's list does: its SwipeRefreshLayout tells its listener. */
    private void refresh(Class<? extends Fragment> type) {
        SwipeRefreshLayout layout = tab(type).getView().findViewById(R.id.swipeRefreshLayout);
        try {
            // mListener is private in SwipeRefreshLayout, so it is read by reflection and called
            // without a gesture; any reflection failure is rethrown as IllegalStateException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of this view id in the tab's list rows, top to bottom. */
    private List<String> names(Class<? extends Fragment> type, int listId) {
        List<String> names = new ArrayList<>();
        Fragment tab = tab(type);
        // An empty list while the tab has no view, so waitUntil can poll this before the tab
        // exists.
        if (tab == null) {
            return names;
        }
        RecyclerView list = tab.getView().findViewById(listId);
        // The layout makes the RecyclerView bind its rows so the loop below can read them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTv);
            // Only visible, non-empty nameTv texts count, so hidden or blank labels do not add
            // rows.
            if (name != null && name.getVisibility() == View.VISIBLE && name.getText().length() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Each row of the tab's list: the caller's name for a call, the text for a message. */
    private List<String> rows(Class<? extends Fragment> type, int listId) {
        List<String> rows = new ArrayList<>();
        Fragment tab = tab(type);
        // An empty list while the tab has no view, so polling stays possible before it exists.
        if (tab == null) {
            return rows;
        }
        RecyclerView list = tab.getView().findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row may carry a nameTv, a messageTv or both; each non-empty one is added, nameTv
            // first.
            for (int id : new int[]{R.id.nameTv, R.id.messageTv}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null && text.getText().length() > 0) {
                    rows.add(text.getText().toString());
                }
            }
        }
        return rows;
    }

    /**
     * Builds a call row with id and callId both set to the given id; user id may be null, as for a
     * caller with no directory entry.
     */
    private static CallLog callLog(String id, String userId, String name, String number, String type, long time) {
        CallLog callLog = new CallLog();
        callLog.setId(id);
        callLog.setCallId(id);
        callLog.setUserId(userId);
        callLog.setName(name);
        callLog.setNumber(number);
        callLog.setType(type);
        callLog.setTime(new Date(time));
        return callLog;
    }
}
