/*
 * Checks the contacts sync from start to finish. The setup fills the phone's contact book and the
 * logged-in user's group, group-common and personal directories, and records every
 * contact_broadcast as a short string in progress. Each test starts the sync the way MainActivity
 * does, waits on the sync's own signals and then reads the stored rows back through DbManager.
 * finished() combines progress with two flags, one from the preferences and one from the
 * application, so a wait ends only when the run has stopped. Directory pages hold two entries, so
 * the five-entry group directory is fetched in three requests (start 1, 3 and 5), and one test
 * fails the second of them to check that the next start resumes there.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.PhoneContacts;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ContactsSyncWorker, started the way the app starts it (MainActivity's refresh and the resume
 * on start), through WorkManager: the phone's contacts and the BroadWorks directories, paged by the XSI stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncWorkerTest {

    /**
     * Namespace attribute spliced into each root tag, so every directory document is in the xsi
     * namespace the responses are read in.
     */
    private static final String XSI = " xmlns=\"http://schema.broadsoft.com/xsi\"";
    /**
     * Path prefix under which the logged-in user's directories are registered: the type name
     * ("group", "personal", ...) is appended.
     */
    private static final String DIRECTORIES = "user/" + LoggedIn.USER + "/directories/";
    /**
     * Expected rows for a full non-enterprise sync, ordered by name. The voice-portal member, the
     * phone contact without a number and the one named by an e-mail address are absent. The hunt
     * group shows as plain "Sales", and the logged-in user's own group entry is kept.
     */
    private static final List<String> GROUP_AND_PHONE = Arrays.asList("Alice Archer groupDirectory", "Bob Baker groupDirectory",
            "Carol Cole groupDirectory", "Dora Diaz phoneDirectory", "Eve Early phoneDirectory", "Frank Fox personalDirectory",
            "Pizza Place groupCommonDirectory", "Sales groupDirectory", "Taxi Rank groupCommonDirectory", "Zoo Line groupCommonDirectory");

    @Rule
    public final StandIns standIns = new StandIns();
    @Rule
    public final TestWorkManager.Started workManager = new TestWorkManager.Started(); // runs the sync the app enqueues

    /**
     * Shared by the receiver registration and by finished(), which reads the sync state through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton preferences through which the tests read the sync's saved status and set the
     * enterprise flags before a refresh.
     */
    private final PreferenceManager prefs = PreferenceManager.getInstance();
    // the sync's progress broadcasts: their type, and for a count update its directory and "index of total"
    private final List<String> progress = new ArrayList<>();
    /**
     * Handle on the logged-in user in standIns, used to register directory documents and to fail
     * one request.
     */
    private XsiActionsStandIn.User user;
    /**
     * Built last in the setup, so its start sees the contacts, directories and receiver already in
     * place.
     */
    private MainActivity main;

    @Before
    public void loggedInWithDirectoriesOnThePhoneAndTheServer() {
        // Phone contacts added after install() are what the sync reads as the phone directory.
        PhoneContactsStandIn phone = PhoneContactsStandIn.install();
        // Two numbers for one contact: the first test checks that both are stored under that
        // contact, as typed.
        phone.add("Dora Diaz", "+1 212 555 0101", "212 555 0102");
        phone.add("Eve Early", "(212) 555-0103");
        phone.add("Nora None"); // no number: not a contact to call
        phone.add("ivan@mail.example", "2125550104"); // an e-mail address as name: left out
        user = LoggedIn.as(standIns);
        // Two entries per page forces paging: five group members take three requests, three common
        // entries take two.
        standIns.xsi.directoryPageSize(2);
        // The first member is the logged-in user, and the expected rows still list that entry.
        user.put(DIRECTORIES + "group", "<Group" + XSI + "><groupDirectory>"
                + member(LoggedIn.USER, "Alice", "Archer", "5551000") + member("bob@stub.example", "Bob", "Baker", "2125552001")
                + member("vp@stub.example", "Voice", "Portal", "2125552999") // a service, not a person: left out
                + member("sales@stub.example", "Sales", "Hunt Group", "2125552003") // shown without the service's name
                + member("carol@stub.example", "Carol", "Cole", "2125552002") + "</groupDirectory></Group>");
        // Common entries carry only a name and a number, with no user id.
        user.put(DIRECTORIES + "groupcommon", "<GroupCommon" + XSI + ">" + common("Pizza Place", "2125559000")
                + common("Taxi Rank", "2125559001") + common("Zoo Line", "2125559002") + "</GroupCommon>");
        user.put(DIRECTORIES + "personal", "<PersonalPhoneList" + XSI + "><entry><name>Frank Fox</name>"
                + "<number>2125557000</number></entry></PersonalPhoneList>");
        // Captures each progress broadcast in arrival order, so tests can check the first and last
        // entries and wait for "end".
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("type");
                // A count update becomes, for example, "directoryCountUpdate groupDirectory 6 of
                // 5". A missing index or total reads as 0, and every other type is kept as its
                // bare name.
                progress.add("directoryCountUpdate".equals(type) ? type + " " + intent.getStringExtra("directoryRecord") + " "
                        + intent.getIntExtra("directoryRecordIndex", 0) + " of " + intent.getIntExtra("totalContacts", 0) : type);
            }
        }, new IntentFilter("contact_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        // setup() takes the activity through create, start and resume. The resume test relies on a
        // start to pick up an unfinished sync.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void syncFillsTheDatabaseFromThePhoneAndThePagedGroupDirectories() {
        // The same call the refresh gesture makes. The sync work is enqueued and run by the
        // workManager rule.
        main.onRefreshContactsInteraction();
        // Polls until the sync reports itself done, or fails the test once the limit of 30 runs
        // out.
        assertTrue(StandIns.waitUntil(this::finished, 30));

        assertEquals(GROUP_AND_PHONE, directories());
        // get() throws if no row is named "Dora Diaz", so a missing phone contact fails here
        // rather than at the number check.
        Directories dora = db().getAllDirectoriesFromDb().stream().filter(d -> "Dora Diaz".equals(d.getName())).findFirst().get();
        List<String> numbers = new ArrayList<>();
        for (PhoneContacts number : db().getPhoneContactsforContactId(dora.getContactId())) {
            numbers.add(number.getNumber());
        }
        // The numbers keep their spaces and the "+1" prefix, so they are stored as the phone holds
        // them.
        assertEquals(Arrays.asList("+1 212 555 0101", "212 555 0102"), numbers);
        // An empty fetch status means no directory page is left to resume.
        assertEquals("", prefs.getApiFetchStatus());
        assertEquals("start", progress.get(0));
        // The asserted index is one more than the entry count in both directories: five group
        // entries give 6 of 5, and three common entries give 4 of 3.
        assertTrue(progress.contains("directoryCountUpdate groupDirectory 6 of 5"));
        assertTrue(progress.contains("directoryCountUpdate groupCommonDirectory 4 of 3"));
        assertTrue(progress.contains("directoryCompleted"));
        assertEquals("end", progress.get(progress.size() - 1));
    }

    @Test
    public void enterpriseUserSyncsTheEnterpriseDirectories() {
        // Both flags are set, which is what lets the refresh fetch the enterprise directories.
        prefs.setEnterPrise(true); // profile: the service provider is an enterprise; licence: enterprise view
        prefs.setIsEnterpriseViewAvailable(true);
        user.put(DIRECTORIES + "enterprise", "<Enterprise" + XSI + "><enterpriseDirectory>"
                + member("bob@stub.example", "Bob", "Baker", "2125552001") + member("olga@other.example", "Olga", "Oak", "3125551000")
                + "</enterpriseDirectory></Enterprise>");
        user.put(DIRECTORIES + "enterprisecommon", "<EnterpriseCommon" + XSI + ">" + common("Head Office", "3125550000")
                + "</EnterpriseCommon>");

        main.onRefreshContactsInteraction();
        assertTrue(StandIns.waitUntil(this::finished, 30));

        // With enterprise set, no group or group-common row is stored. Bob, who is in both server
        // lists, appears once as enterpriseDirectory, and a member from another domain is kept.
        assertEquals(Arrays.asList("Bob Baker enterpriseDirectory", "Dora Diaz phoneDirectory", "Eve Early phoneDirectory",
                "Frank Fox personalDirectory", "Head Office enterpriseCommonDirectory", "Olga Oak enterpriseDirectory"), directories());
    }

    @Test
    public void withoutTheContactsPermissionOnlyBroadWorksDirectoriesSync() {
        // Without READ_CONTACTS the phone book is skipped, while the server directories still sync
        // and the run still finishes.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);

        main.onRefreshContactsInteraction();
        assertTrue(StandIns.waitUntil(this::finished, 30));

        List<String> expected = new ArrayList<>(GROUP_AND_PHONE);
        // The expected rows are derived from the full list, so only the two phone contacts drop
        // out.
        expected.removeIf(entry -> entry.endsWith("phoneDirectory"));
        assertEquals(expected, directories());
    }

    @Test
    public void favouritesSurviveARefresh() {
        main.onRefreshContactsInteraction();
        assertTrue(StandIns.waitUntil(this::finished, 30));
        // The group entry is marked by user id and the phone entry by name, the two keys the
        // favourite updates take.
        db().updateFavoriteDirectoriesforUserIdInDb("carol@stub.example", 1); // as the contact details mark them
        db().updateFavoriteDirectoriesInDb("Dora Diaz", 1);

        main.onRefreshContactsInteraction();
        // progress still holds "end" from the first run and the loading flag may still be set, so
        // finished() alone could pass before the second run starts. The wait therefore also
        // requires the favourites to read back as the two marked contacts.
        assertTrue(StandIns.waitUntil(() -> finished() && Arrays.asList("Carol Cole", "Dora Diaz").equals(favourites()), 30));
        assertEquals(GROUP_AND_PHONE, directories());
    }

    @Test
    public void syncInterruptedByAServerErrorResumesWhereItStoppedOnTheNextStart() {
        // Page size 2 makes start=3 the second group page, so the first two members are stored
        // before the 500 error.
        user.failOnce(DIRECTORIES + "group", "start=3", 500);

        main.onRefreshContactsInteraction();
        // The failed run never reaches finished(), so the wait watches for the failure broadcast,
        // the sync stopping and the phone directory being done.
        assertTrue(StandIns.waitUntil(() -> progress.contains("directoryLoadingFailed")
                && !UnityApplication.getContext().isSyncInProgress() && prefs.isPhoneDirFinished(), 30));
        assertFalse(prefs.isDirectoryLoadingFinished());
        // The saved status records the failed page (group, start 3) with callStatus false: this is
        // what the next start reads to resume.
        assertEquals("[{\"currentIndex\":3,\"directoryType\":\"groupDirectory\",\"callStatus\":false}]", prefs.getApiFetchStatus());
        // Only the first group page and the phone contacts were stored. The later group page and
        // the common and personal directories are not.
        assertEquals(Arrays.asList("Alice Archer groupDirectory", "Bob Baker groupDirectory", "Dora Diaz phoneDirectory",
                "Eve Early phoneDirectory"), directories());

        // A fresh activity start, with no refresh call, resumes the failed sync, and the rows then
        // match a full sync.
        Robolectric.buildActivity(MainActivity.class).setup(); // the next start of the app
        assertTrue(StandIns.waitUntil(this::finished, 30));

        assertEquals(GROUP_AND_PHONE, directories());
        // After the resumed run completes, the saved status is cleared again.
        assertEquals("", prefs.getApiFetchStatus());
    }

    /**
     * All three must hold together: loading marked finished, no sync running, and the "end"
     * broadcast seen.
     */
    private boolean finished() {
        return prefs.isDirectoryLoadingFinished() && !UnityApplication.getContext().isSyncInProgress()
                && progress.contains("end");
    }

    /**
     * Goes through DbManager.getInstance on every call rather than keeping the instance in a
     * field.
     */
    private DbManager db() {
        return DbManager.getInstance(app);
    }

    /** "name type" of every directory row, as the contacts tab reads them (by name). */
    private List<String> directories() {
        List<String> rows = new ArrayList<>();
        for (Directories directory : db().getAllDirectoriesFromDb()) {
            rows.add(directory.getName() + " " + directory.getType());
        }
        return rows;
    }

    /**
     * Names of rows flagged as favourite, in the order the favourites query returns them.
     */
    private List<String> favourites() {
        List<String> names = new ArrayList<>();
        for (Directories favourite : db().getAllFavoriteDirectoriesFromDb()) {
            names.add(favourite.getName());
        }
        return names;
    }

    /**
     * One group member in the XML shape of the group directory, always placed in the same group
     * id.
     */
    private static String member(String userId, String first, String last, String number) {
        return "<directoryDetails><userId>" + userId + "</userId><firstName>" + first + "</firstName><lastName>" + last
                + "</lastName><groupId>Stub Group</groupId><number>" + number + "</number></directoryDetails>";
    }

    /**
     * One entry of a common directory, which has only a name and a number.
     */
    private static String common(String name, String number) {
        return "<commonPhoneEntry><name>" + name + "</name><number>" + number + "</number></commonPhoneEntry>";
    }
}
