package com.ralmerix.unity.mobile.android.ui.main.contacts;

import static com.ralmerix.unity.mobile.android.Screens.namesAndHeaders;
import static com.ralmerix.unity.mobile.android.Screens.pull;
import static com.ralmerix.unity.mobile.android.Screens.rowNamed;
import static com.ralmerix.unity.mobile.android.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.ralmerix.unity.mobile.android.CrmLoggedIn;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contactstab.ContactsTabFragment;
import com.ralmerix.unity.mobile.android.ui.main.contacts.favoritestab.FavoritesTabFragment;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Contacts tab with a Salesforce login: the CRM search and CRM favourites (starred in the
 * contact details), against the XSI and Salesforce stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ContactsCrmTest {

    /**
     * Namespace attribute placed inside the root element's start tag of the served group directory
     * document.
     */
    private static final String XSI = " xmlns=\"http://schema.broadsoft.com/xsi\"";

    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final TestWorkManager.Started workManager = new TestWorkManager.Started();

    private MainActivity main;
    /**
     * Salesforce id of the seeded contact, compared with the id the app carries in its record and
     * favourite.
     */
    private String dana;

    @Before
    public void contactsSyncedAndLoggedInToSalesforce() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        CrmLoggedIn.as(standIns, true, true, true);
        String acme = standIns.salesforce.addAccount("Acme Corp", "(212) 555-0100");
        dana = standIns.salesforce.addContact("Dana", "Dunn", "+1 (212) 555-4004", "+1 646 555 0199", "dana@acme.example", acme);
        standIns.salesforce.addLead("Lee", "Lane", "(718) 555-7007", null, "lee@lead.example");
        user.put("user/" + LoggedIn.USER + "/directories/group", "<Group" + XSI + "><groupDirectory><directoryDetails>"
                + "<userId>bob@stub.example</userId><firstName>Bob</firstName><lastName>Baker</lastName><groupId>Stub Group</groupId>"
                + "<number>2125552001</number><extension>2001</extension></directoryDetails></groupDirectory></Group>");

        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // opens on the Contacts tab
        pull(tab(main, ContactsTabFragment.class));
        // The list shows a letter header before the user's row, so the expected rows are the
        // header and the name.
        assertTrue(StandIns.waitUntil(() -> Arrays.asList("[B]", "Bob Baker").equals(rows(ContactsTabFragment.class)), 30));
    }

    @After
    public void settle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchAppendsTheSalesforceRecordsFoundInAnyField() {
        SearchView search = main.findViewById(R.id.searchView);
        search.setQuery("ac", false); // under three characters: no search in Salesforce
        assertTrue(StandIns.waitUntil(() -> rows(ContactsTabFragment.class).isEmpty(), 10));
        // No Salesforce search has been sent for the two-character query.
        assertTrue(standIns.salesforce.searches().isEmpty());

        search.setQuery("acm", false);
        // Both the account and the contact linked to it appear for "acm", while the lead does not.
        assertTrue(StandIns.waitUntil(() -> rows(ContactsTabFragment.class).containsAll(Arrays.asList("Acme Corp", "Dana Dunn")), 10));
        assertFalse(rows(ContactsTabFragment.class).contains("Lee Lane"));
        // The latest search sent is a prefix search over all fields returning contacts, leads and
        // accounts.
        assertEquals("FIND {acm*} IN ALL FIELDS RETURNING Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)"
                        + " , Lead(Id, FirstName, LastName, Phone, Email, MobilePhone) , Account (Id, Name, Phone)",
                standIns.salesforce.searches().get(standIns.salesforce.searches().size() - 1));

        // Tapping a Salesforce match starts the contact details with the record as a serializable
        // "directory" extra.
        row(ContactsTabFragment.class, "Dana Dunn").performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        Directories record = (Directories) details.getSerializableExtra("directory");
        assertEquals(dana, record.getCrmId());
        assertEquals("salesForceDirectory", record.getType());
        // The record keeps its Salesforce type in the department field and the contact's mobile
        // number in its mobile field.
        assertEquals("Contact", record.getDepartment());
        assertEquals("+1 646 555 0199", record.getMobile());
    }

    @Test
    public void aRecordStarredInItsDetailsIsACrmFavouriteUntilRemoved() {
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("dunn", false);
        assertTrue(StandIns.waitUntil(() -> rows(ContactsTabFragment.class).contains("Dana Dunn"), 10));
        row(ContactsTabFragment.class, "Dana Dunn").performClick();
        // The details activity is built from the started intent so its favourite menu item can be
        // clicked.
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(details).clickMenuItem(R.id.action_favorite);
        DbManager db = DbManager.getInstance(main);
        // Starring stores the record's Salesforce id in the database.
        assertTrue(StandIns.waitUntil(() -> db.isCrmIdExistsinDb(dana), 5));
        details.finish();

        ((SearchView) main.findViewById(R.id.searchView)).setQuery("", false);
        ((TabLayout) main.findViewById(R.id.contactTabs)).getTabAt(1).select();
        pull(tab(main, FavoritesTabFragment.class));
        assertTrue(StandIns.waitUntil(() -> Collections.singletonList("Dana Dunn").equals(rows(FavoritesTabFragment.class)), 10));

        // A long press on a favourite shows a dialog whose positive button removes it from the
        // list and the database.
        row(FavoritesTabFragment.class, "Dana Dunn").performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(StandIns.waitUntil(() -> rows(FavoritesTabFragment.class).isEmpty(), 10));
        assertFalse(db.isCrmIdExistsinDb(dana));
    }

    /**
     * Reads the rows of the given tab's list, letter headers included.
     */
    private List<String> rows(Class<? extends Fragment> type) {
        return namesAndHeaders(tab(main, type).getView().findViewById(R.id.contactsRv));
    }

    private View row(Class<? extends Fragment> type, String name) {
        return rowNamed(tab(main, type).getView().findViewById(R.id.contactsRv), name);
    }
}
