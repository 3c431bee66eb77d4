/*
 * Exercises the Contacts and Favourites tabs of MainActivity against directories synced from the
 * phone and the XSI user. The setup registers three group members, one common entry and one
 * personal entry, adds one phone contact, opens the app and pulls to refresh until the list reads
 * ALL. Each test then acts on rows found by name through the Screens helpers: calling,
 * transferring, opening details, searching, removing favourites and reordering tabs. Results are
 * checked from started intents, dialogs, on-screen rows and the database. favourites() must run
 * before any test that reads the Favourites tab, since it marks the favourites and reloads that
 * tab.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import static com.ralmerix.unity.mobile.android.Screens.namesAndHeaders;
import static com.ralmerix.unity.mobile.android.Screens.pull;
import static com.ralmerix.unity.mobile.android.Screens.rowNamed;
import static com.ralmerix.unity.mobile.android.Screens.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab.ContactsTabFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.favoritestab.FavoritesTabFragment;
import com.ralmerix.unity.stubs.PhoneContactsStandIn;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The Contacts tab on the logged-in state: the directories come from the phone's
 * contacts and the XSI stand-in through a pull-to-refresh sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // room for every row of the lists
public class ContactsTest {

    /**
     * Namespace attribute put into each directory document's root tag.
     */
    private static final String XSI = " xmlns=\"http://schema.broadsoft.com/xsi\"";
    private static final String DIRECTORIES = "user/" + LoggedIn.USER + "/directories/";
    /**
     * The contacts list as namesAndHeaders reads it: a "[letter]" header before the first name
     * under each letter, with no header for letters that have no contact.
     */
    private static final List<String> ALL = Arrays.asList("[A]", "Alice Archer", "[B]", "Bob Baker", "[C]", "Carol Cole",
            "[D]", "Dora Diaz", "[F]", "Frank Fox", "[P]", "Pizza Place");

    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final TestWorkManager.Started workManager = new TestWorkManager.Started(); // runs the sync the app enqueues

    private XsiActionsStandIn.User user;
    private MainActivity main;

    @Before
    public void contactsSyncedFromThePhoneAndBroadWorks() {
        // A single phone contact with two numbers, later used for the number-choice dialog.
        PhoneContactsStandIn.install().add("Dora Diaz", "+1 212 555 0101", "212 555 0102");
        user = LoggedIn.as(standIns);
        // Each member here also has an extension, which the list shows in place of the full
        // number.
        user.put(DIRECTORIES + "group", group(member(LoggedIn.USER, "Alice", "Archer", "5551000", "1000"),
                member("bob@stub.example", "Bob", "Baker", "2125552001", "2001"),
                member("carol@stub.example", "Carol", "Cole", "2125552002", "2002")));
        user.put(DIRECTORIES + "groupcommon", "<GroupCommon" + XSI + "><commonPhoneEntry><name>Pizza Place</name>"
                + "<number>2125559000</number></commonPhoneEntry></GroupCommon>");
        user.put(DIRECTORIES + "personal", "<PersonalPhoneList" + XSI + "><entry><name>Frank Fox</name>"
                + "<number>2125557000</number></entry></PersonalPhoneList>");

        // MainActivity opens on the Contacts tab, so tab() can find its fragment straight after
        // setup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // opens on the Contacts tab
        // The pull-to-refresh runs the sync. The wait below ends once the list shows every synced
        // row.
        pull(tab(main, ContactsTabFragment.class));
        assertTrue(StandIns.waitUntil(() -> ALL.equals(rows(ContactsTabFragment.class)), 30));
    }

    @Test
    public void contactsListShowsEveryDirectoryUnderLetterHeaders() {
        RecyclerView list = list(ContactsTabFragment.class);
        // The adapter's section letters match the headers, with one letter per header shown in
        // ALL.
        assertArrayEquals(new Object[]{"A", "B", "C", "D", "F", "P"}, ((SectionIndexer) list.getAdapter()).getSections());
        // The row shows the extension "2001" rather than the full number 2125552001.
        assertEquals("2001", ((TextView) row(ContactsTabFragment.class, "Bob Baker").findViewById(R.id.numberTv)).getText().toString());
        assertEquals(View.VISIBLE, row(ContactsTabFragment.class, "Bob Baker").findViewById(R.id.callLayout).getVisibility());
        // The call button is hidden, but keeps its space, on the logged-in user's own row.
        assertEquals(View.INVISIBLE, row(ContactsTabFragment.class, "Alice Archer").findViewById(R.id.callLayout).getVisibility());
        // The progress bar is hidden once the sync is done.
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5));
    }

    @Test
    public void refreshReplacesTheContactsWithTheServersCurrentOnes() {
        // The server's group now drops Carol and adds Gina. Dora and the other directories stay
        // unchanged.
        user.put(DIRECTORIES + "group", group(member(LoggedIn.USER, "Alice", "Archer", "5551000", "1000"),
                member("bob@stub.example", "Bob", "Baker", "2125552001", "2001"),
                member("gina@stub.example", "Gina", "Gray", "2125552004", "2004")));

        pull(tab(main, ContactsTabFragment.class));

        // After the refresh Carol is gone and Gina sits under her own "[G]" header, so the list is
        // replaced rather than merged.
        assertTrue(StandIns.waitUntil(() -> Arrays.asList("[A]", "Alice Archer", "[B]", "Bob Baker", "[D]", "Dora Diaz",
                "[F]", "Frank Fox", "[G]", "Gina Gray", "[P]", "Pizza Place").equals(rows(ContactsTabFragment.class)), 30));
    }

    @Test
    public void searchFiltersBothTabs() {
        // Marks the favourites and loads them first, so the search can be checked on both tabs.
        favourites();
        SearchView search = main.findViewById(R.id.searchView);

        // Lower-case "fr" matches "Frank Fox", so the filter ignores case, and it applies to the
        // Favourites list too.
        search.setQuery("fr", false);
        assertTrue(StandIns.waitUntil(() -> Arrays.asList("[F]", "Frank Fox").equals(rows(ContactsTabFragment.class))
                && Collections.singletonList("Frank Fox").equals(rows(FavoritesTabFragment.class)), 10));

        // Clearing the query restores both full lists.
        search.setQuery("", false);
        assertTrue(StandIns.waitUntil(() -> ALL.equals(rows(ContactsTabFragment.class))
                && Arrays.asList("Carol Cole", "Frank Fox").equals(rows(FavoritesTabFragment.class)), 10));
    }

    @Test
    public void favouritesTabListsTheFavouritesAndLongPressRemovesOne() {
        favourites();

        // A long press on a favourite opens the remove-from-favourites dialog.
        row(FavoritesTabFragment.class, "Frank Fox").performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_from_favorites), dialog.getTitleView().getText().toString());
        // Confirming with the positive button drops the favourite from the tab and from the
        // database.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(StandIns.waitUntil(() -> Collections.singletonList("Carol Cole").equals(rows(FavoritesTabFragment.class)), 10));
        // Checks the stored flag as well as the screen.
        assertEquals(Collections.singletonList("Carol Cole"), favouriteNames());
    }

    @Test
    public void tabOrderFollowsTheSetting() {
        // With the default setting the Contacts tab comes first.
        TabLayout tabs = main.findViewById(R.id.contactTabs);
        assertEquals(main.getString(R.string.TabShowing_Contacts), tabs.getTabAt(0).getText().toString());

        // The tab order is read when the contacts screen is built, so the test moves to Dial and
        // back to rebuild it.
        PreferenceManager.getInstance().setIsContactTab(false); // Settings, "default contacts tab"
        main.findViewById(R.id.dialLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.callBn) != null, 5));
        // Returning to contacts rebuilds the screen with the new order.
        main.findViewById(R.id.contactsIv).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.contactTabs) != null, 5));

        TabLayout reordered = main.findViewById(R.id.contactTabs);
        assertEquals(main.getString(R.string.TabShowing_Favourites), reordered.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.TabShowing_Contacts), reordered.getTabAt(1).getText().toString());
        // The first tab, now Favourites, is the one selected.
        assertEquals(0, reordered.getSelectedTabPosition());
        ViewPager pages = main.findViewById(R.id.contactViewpager);
        // The pager's first page is the Favourites fragment as well as the first tab label.
        assertTrue(((FragmentStatePagerAdapter) pages.getAdapter()).getItem(0) instanceof FavoritesTabFragment);
    }

    @Test
    public void callButtonCallsTheContactOrOffersItsNumbers() {
        // Clears earlier starts so the next started activity is the call.
        shadowOf(main).clearNextStartedActivities();
        row(ContactsTabFragment.class, "Bob Baker").findViewById(R.id.callLayout).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // A contact with one number is called at once on the full number, not the extension shown
        // on the row.
        assertEquals("tel:2125552001", call.getData().toString());

        // Two numbers bring up a choice dialog instead of a call.
        row(ContactsTabFragment.class, "Dora Diaz").findViewById(R.id.callLayout).performClick(); // two numbers
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Waits for both options to be laid out before one is clicked.
        assertTrue(StandIns.waitUntil(() -> options.getRecyclerView().getChildCount() == 2, 5));
        assertEquals(Arrays.asList("Call +1 212 555 0101", "Call 212 555 0102"), options.getItems().stream()
                .map(CharSequence::toString).collect(Collectors.toList()));
        options.getRecyclerView().getChildAt(1).performClick();
        // Picking the second option dials "212 555 0102" as "tel:2125550102", with the spaces
        // removed.
        assertEquals("tel:2125550102", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void contactsOpenedFromCallControlTransferTheCall() {
        // Starts a live call for the logged-in user. Its id ties the transfer below to this call.
        String callId = user.startCall("Hank Hill", "tel:5552000", null);
        CallData active = new CallData(); // as call control keeps the user's BroadWorks calls
        active.setCallId(callId);
        active.setStatus("Active");
        // Saved as a one-element JSON list in the preferences, which is where the app reads the
        // user's calls from.
        PreferenceManager.getInstance().setCallDatas(new Gson().toJson(Collections.singletonList(active)));
        // what Call control sends when its transfer button is pressed and the contacts are chosen
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("from", "callControlWindow").putExtra("selectedTab", "contactsTab").putExtra("callId", callId)
                .putExtra("isTransfer", true)).setup().get();
        // The list must be loaded in the new activity before a row can be clicked.
        assertTrue(StandIns.waitUntil(() -> ALL.equals(rows(ContactsTabFragment.class)), 10));

        row(ContactsTabFragment.class, "Bob Baker").findViewById(R.id.callLayout).performClick();
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With a call being transferred, the contact's options grow to four, and the third is the
        // transfer.
        assertTrue(StandIns.waitUntil(() -> options.getRecyclerView().getChildCount() == 4, 5));
        assertEquals("Transfer 2125552001", options.getItems().get(2).toString());
        // Clicking the transfer option moves the call away, so it disappears from the user's calls
        // on the server.
        options.getRecyclerView().getChildAt(2).performClick();

        assertTrue(StandIns.waitUntil(() -> user.get("user/" + LoggedIn.USER + "/calls/" + callId) == null, 10));
    }

    @Test
    public void tappingAContactOpensItsDetails() {
        shadowOf(main).clearNextStartedActivities();
        // A tap on the row, not on its call button, opens the details screen.
        row(ContactsTabFragment.class, "Bob Baker").performClick();

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A group contact is passed by user id, with type "userId" telling the details which key
        // it got.
        assertEquals("bob@stub.example", details.getStringExtra("userId"));
        assertEquals("userId", details.getStringExtra("type"));
        assertEquals("contactsTab", details.getStringExtra("from"));
        Directories bob = DbManager.getInstance(main).getUserDetailsFromDirectoriesDb("bob@stub.example");
        // uniqueId carries the contact's database row id as a string.
        assertEquals(String.valueOf(bob.getId()), details.getStringExtra("uniqueId"));
        // Outside of a transfer the call id is passed as an empty string.
        assertEquals("", details.getStringExtra("callId"));
    }

    /** Carol (a group user, by user id) and Frank (a personal entry, by name) made favourites as the contact details do. */
    private void favourites() {
        // Marks one favourite by user id and one by name, the two keys the details screen uses.
        DbManager db = DbManager.getInstance(main);
        db.updateFavoriteDirectoriesforUserIdInDb("carol@stub.example", 1);
        db.updateFavoriteDirectoriesInDb("Frank Fox", 1);
        ((TabLayout) main.findViewById(R.id.contactTabs)).getTabAt(1).select();
        // Switches to the Favourites tab and pulls it, so it reloads the new flags from the
        // database.
        pull(tab(main, FavoritesTabFragment.class));
        // Waits until both favourites are shown, in this order.
        assertTrue(StandIns.waitUntil(() -> Arrays.asList("Carol Cole", "Frank Fox").equals(rows(FavoritesTabFragment.class)), 10));
    }

    /**
     * Favourite names read straight from the database rather than from the screen.
     */
    private List<String> favouriteNames() {
        List<String> names = new ArrayList<>();
        for (Directories favourite : DbManager.getInstance(main).getAllFavoriteDirectoriesFromDb()) {
            names.add(favourite.getName());
        }
        return names;
    }

    /**
     * Both tabs use the same RecyclerView id, so the fragment class picks which list is read.
     */
    private RecyclerView list(Class<? extends Fragment> type) {
        return tab(main, type).getView().findViewById(R.id.contactsRv);
    }

    /**
     * Names and "[letter]" headers of the list, in screen order.
     */
    private List<String> rows(Class<? extends Fragment> type) {
        return namesAndHeaders(list(type));
    }

    /**
     * The row view showing the given name, used for clicks and for its child views.
     */
    private View row(Class<? extends Fragment> type, String name) {
        return rowNamed(list(type), name);
    }

    /**
     * Wraps the members in the group directory's root and list tags.
     */
    private static String group(String... members) {
        return "<Group" + XSI + "><groupDirectory>" + String.join("", members) + "</groupDirectory></Group>";
    }

    /**
     * One group member with an extension, placed in the same group id as the others.
     */
    private static String member(String userId, String first, String last, String number, String extension) {
        return "<directoryDetails><userId>" + userId + "</userId><firstName>" + first + "</firstName><lastName>" + last
                + "</lastName><groupId>Stub Group</groupId><number>" + number + "</number><extension>" + extension
                + "</extension></directoryDetails>";
    }
}
