/*
 * Tests the logged-in user's database through DbManager: call logs, directory lookups by number,
 * favourites, IM conversations and voicemails. Before each test, a user id is stored in the
 * preferences and a DbManager is fetched for the application. After each test, the database is
 * closed and both singletons are dropped, so the next test starts with fresh instances. The
 * private helpers store rows as the app's presenters and workers do: a row is inserted when its id
 * is new and otherwise updated. Every row's time is a minute offset from one fixed instant.
 */
package com.ralmerix.unity.mobile.android.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VmMessage;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The logged-in user's Room database, reached through DbManager as the presenters and workers use it. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private static final String BOB = "bob@ralmerix.com";
    private static final String CAROL = "carol@ralmerix.com";
    /**
     * A fixed base instant in epoch milliseconds; each row's time is T0 plus a number of minutes,
     * so a row made with minute 3 is 180,000 ms after T0.
     */
    private static final long T0 = 1_765_000_000_000L;

    private DbManager db;

    @Before
    public void loggedIn() {
        LoggedIn.forgetTheDatabase(); // the app's singletons outlive a Robolectric test
        PreferenceManager.getInstance().setUserId("alice@ralmerix.com"); // as LoginPresenter.validateInputs stores it
        // The user id is set before getInstance, so the instance it builds is the database of that
        // logged-in user.
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(db);
    }

    @After
    public void closeDb() {
        // The database is closed before the two singletons are destroyed, so the next test's
        // getInstance opens a new database instead of handing back this one.
        AppDataBase.getAppDatabase(RuntimeEnvironment.getApplication()).close();
        DbManager.destroyInstance();
        AppDataBase.destroyInstance();
    }

    @Test
    public void callLogsFromEverySourceAreListedByTypeAndCountedUntilRead() {
        storeCallLog(callLog("m1", "missed", "0501234567", "0501234567", null, 3, 1));
        storeCallLog(callLog("m2", "missed", "+12125551234", "Bob Smith", BOB, 1, 1));
        storeCallLog(callLog("r1", "received", "+12125551234", "Bob Smith", BOB, 2, 1));
        storeCallLog(callLog("p1", "placed", "+13105550000", "Carol Jones", CAROL, 0, 0));

        // isNew is 1 on m1, m2 and r1 and 0 on p1, which gives 4 rows and 3 unread.
        assertEquals(4, db.countCallLogsFromDb());
        assertEquals(3, db.countUnreadCallLogsFromDb());
        // m1 (minute 3) comes before m2 (minute 1), so a type's list is ordered newest first.
        assertEquals(Arrays.asList("m1", "m2"), callLogIds(db.getAllCallLogsByTypeFromDb("missed")));
        assertEquals(Arrays.asList("r1"), callLogIds(db.getAllCallLogsByTypeFromDb("received")));
        assertEquals(Arrays.asList("p1"), callLogIds(db.getAllCallLogsByTypeFromDb("placed")));

        db.setSelectedUserCallLogsAsReadInDb(BOB); // contact details of Bob opened
        // Marking BOB's logs read clears m2 and r1; only m1 is still unread.
        assertEquals(1, db.countUnreadCallLogsFromDb());
        db.setAllCallLogsAsReadInDb();
        assertEquals(0, db.countUnreadCallLogsFromDb());

        // the next fetch brings m1 again, its name now resolved from the personal directory
        storeCallLog(callLog("m1", "missed", "0501234567", "Dave Personal", null, 3, 0));
        // m1 already exists, so storeCallLog updates its name instead of adding a row, and the
        // count stays at 4. The isNew of 0 on the new copy is never passed to updateCallLogDb.
        assertEquals(4, db.countCallLogsFromDb());
        assertEquals("Dave Personal", db.getAllCallLogsByTypeFromDb("missed").get(0).getName());
    }

    @Test
    public void aCallersNumberFindsItsDirectoryEntryByItsLast6Digits() {
        db.insertAllDirectoriesList(syncedDirectories());

        // The leading % makes this a suffix match: "2125551234" gives "551234", and BOB's
        // "+12125551234" ends with it.
        CallDirectory bob = db.contactLookUpDirectory("%" + last6Digits("2125551234"));
        assertNotNull(bob);
        assertEquals(BOB, bob.getUserId());
        assertEquals("Bob Smith", bob.getName());
        // "+972501234567" gives "234567". This matches the personal entry's local number
        // "0501234567", an entry that has no user id.
        CallDirectory dave = db.contactLookUpDirectory("%" + last6Digits("+972501234567"));
        assertNotNull(dave);
        assertEquals("Dave Personal", dave.getName());
        assertNull(dave.getUserId());
        // "+441234000000" gives "000000", which no stored number ends with, so the lookup returns
        // null.
        assertNull(db.contactLookUpDirectory("%" + last6Digits("+441234000000")));

        // MainPresenter / CallControlPresenter show what contactLookUp returns as the remote party's name
        assertEquals("Bob Smith", db.contactLookUp("%" + last6Digits("+12125551234")));
    }

    @Test
    public void favouritesAreKeptPerUserAndSurviveAContactResync() {
        db.insertAllDirectoriesList(syncedDirectories());
        // Stars by user id, so only BOB's row changes and CAROL's stays at the 0 that directory()
        // sets.
        db.updateFavoriteDirectoriesforUserIdInDb(BOB, 1); // star in ContactDetailsActivity
        assertEquals(1, db.isUserIdFavorite(BOB));
        assertEquals(0, db.isUserIdFavorite(CAROL));

        // ContactsSyncWorker: back up favourites, delete and reload directories, restore by name and type
        List<Directories> saved = db.getAllFavoriteDirectoriesFromDb();
        assertEquals(Arrays.asList("Bob Smith"), directoryNames(saved));
        // The reload recreates every row with favourite 0, so the backup taken just above is the
        // only record of the star.
        db.deleteAllDirectories();
        db.insertAllDirectoriesList(syncedDirectories());
        for (Directories d : saved) {
            // Restores by name and type because the reloaded rows are new; this finds BOB's "Bob
            // Smith" row in groupDirectory again.
            db.updateFavoriteDirectoriesInDb(d.getName(), d.getType(), true);
        }
        assertEquals(1, db.isUserIdFavorite(BOB));
        assertEquals(0, db.isUserIdFavorite(CAROL));
        assertEquals(Arrays.asList("Bob Smith"), directoryNames(db.getAllFavoriteDirectoriesFromDb()));

        db.updateFavoriteDirectoriesforUserIdInDb(BOB, 0); // unstar in the favourites tab
        // After unstarring, no directory row is left with the favourite flag.
        assertEquals(0, db.getAllFavoriteDirectoriesFromDb().size());
    }

    @Test
    public void aConversationHoldsOnlyThatUsersMessagesAndUnreadOnesAreCounted() {
        db.insertAllImMessages(im(1, BOB, "hi", 1, 0, 0));
        db.insertAllImMessages(im(2, BOB, "hello Bob", 2, 1, 1)); // sent by us: userId is the recipient
        db.insertAllImMessages(im(3, CAROL, "ping", 3, 0, 0));
        db.insertAllImMessages(im(4, BOB, "are you there?", 4, 0, 0));

        List<String> texts = new ArrayList<>();
        for (ImMessages m : db.getImMessagesForUser(BOB)) {
            texts.add(m.getMessage());
        }
        // Only BOB's messages, newest first by minute (4, 2, 1); CAROL's message 3 is left out.
        assertEquals(Arrays.asList("are you there?", "hello Bob", "hi"), texts);
        // Three of the four count as unread; message 2, the one we sent, is not among them.
        assertEquals(3, db.countUnreadImMessagesFromDb());

        db.setSelectedUserImMessagesAsReadInDb(BOB); // chat with Bob opened
        // Opening BOB's chat clears his two unread messages, leaving CAROL's "ping".
        assertEquals(1, db.countUnreadImMessagesFromDb());
    }

    @Test
    public void voicemailsAreCountedUntilHeardAndKeepTheirContent() {
        storeVoiceMail(voiceMail("101", BOB, "Bob Smith", 0));
        storeVoiceMail(voiceMail("102", null, "Unavailable", 0));
        storeVoiceMail(voiceMail("103", CAROL, "Carol Jones", 1));
        // 101 and 102 are stored unread and 103 read, which gives 2.
        assertEquals(2, db.countUnreadVoiceMailsFromDb());

        // 102 already exists, so storeVoiceMail updates its name and read flag in place: still 3
        // rows, now with only 101 unread.
        storeVoiceMail(voiceMail("102", null, "Dave Personal", 1)); // next list fetch: heard elsewhere
        assertEquals(3, db.countVoiceMail());
        assertEquals(1, db.countUnreadVoiceMailsFromDb());
        db.updateVoiceMailDbforMessageId("101"); // played in the app
        assertEquals(0, db.countUnreadVoiceMailsFromDb());

        VmMessage content = new VmMessage();
        content.setMessageId("101");
        content.setContent("UklGRgAAAA");
        db.insertAllVoiceMailContent(content);
        assertEquals("UklGRgAAAA", db.getVoiceMailContentfromId("101"));
        db.updateVoiceMailContent("101", "UklGRiQAAA");
        assertEquals("UklGRiQAAA", db.getVoiceMailContentfromId("101"));
        // Updating content for an id that already has content replaces it, so one row remains. 102
        // has no content, and asking for it gives null.
        assertEquals(1, db.countVoiceMailContent());
        assertNull(db.getVoiceMailContentfromId("102"));
    }

    // CallLogPresenter / UpdateWorker / NotificationUpdateWorker.insertAllCallLogsToDb
    private void storeCallLog(CallLog callLog) {
        // A null result means this call id is not stored yet. On an existing id only the name is
        // updated, so the stored type, time and isNew stay as they were.
        if (db.getIdifCallIdExistsCallLogDb(callLog.getCallId()) == null) {
            db.insertAllCallLogsToDb(callLog);
        } else {
            db.updateCallLogDb(callLog.getName(), callLog.getCallId());
        }
    }

    // UpdateWorker / NotificationUpdateWorker / VoiceMailPresenter.insertAllVoiceMailsToDb
    private void storeVoiceMail(VoiceMail voiceMail) {
        // An existing message id gets its name and read flag updated by id; other fields keep
        // their first stored values.
        if (db.getmessageIdifExistsinVoiceMailDb(voiceMail.getMessageId()) == null) {
            db.insertAllVoiceMail(voiceMail);
        } else {
            db.updateVoiceMailDb(voiceMail.getName(), voiceMail.getId(), voiceMail.getIsRead());
        }
    }

    // BaseService / BaseWorker / BasePresenterImpl.getLast6Digits
    private static String last6Digits(String number) {
        // Keeps the last six characters, so "+12125551234" becomes "551234". A string shorter than
        // six is returned whole, so "1234" stays "1234".
        return number.length() >= 6 ? number.substring(number.length() - 6) : number;
    }

    /**
     * id and callId are the same value. idType is "userId" only when a user id is given, and the
     * row's time is T0 plus minute × 60,000 ms.
     */
    private static CallLog callLog(String id, String type, String number, String name, String userId, int minute, int isNew) {
        CallLog c = new CallLog();
        c.setId(id);
        c.setCallId(id);
        c.setType(type);
        c.setNumber(number);
        c.setName(name);
        if (userId != null) {
            c.setUserId(userId);
            c.setIdType("userId");
        }
        c.setTime(new Date(T0 + minute * 60_000L));
        c.setIsNew(isNew);
        return c;
    }

    // as ContactsSyncWorker.insertContactsToDb stores a group directory user and a personal directory entry
    private static List<Directories> syncedDirectories() {
        Directories bob = directory("groupDirectory", "Bob Smith", BOB);
        bob.setFirstName("Bob");
        bob.setLastName("Smith");
        bob.setFullNumber("+12125551234");
        bob.setFullNumber_c("+12125551234");
        bob.setExtn("1234");
        Directories carol = directory("groupDirectory", "Carol Jones", CAROL);
        carol.setFullNumber("+13105550000");
        carol.setFullNumber_c("+13105550000");
        Directories dave = directory("personalDirectory", "Dave Personal", null);
        dave.setNumber("0501234567");
        dave.setNumber_c("0501234567");
        return new ArrayList<>(Arrays.asList(bob, carol, dave));
    }

    /**
     * Favourite, online and call status start at 0, so every star in the tests comes from
     * DbManager updates.
     */
    private static Directories directory(String type, String name, String userId) {
        Directories d = new Directories();
        d.setType(type);
        d.setName(name);
        d.setUserId(userId);
        d.setFavourite(0);
        d.setOnline(0);
        d.setCallStatus(0);
        return d;
    }

    /**
     * sendOrReceive 1 marks a message we sent; for those, userId is the recipient, as the comment
     * on the insert above notes.
     */
    private static ImMessages im(long id, String userId, String text, int minute, int sendOrReceive, int notify) {
        ImMessages m = new ImMessages();
        m.setId(id);
        m.setUserId(userId);
        m.setMessage(text);
        m.setTime(new Date(T0 + minute * 60_000L));
        m.setSendOrReceive(sendOrReceive);
        m.setNotify(notify);
        return m;
    }

    /**
     * id and messageId are the same, and every voicemail shares one number and the time T0, so the
     * tests tell them apart only by id, name and read flag.
     */
    private static VoiceMail voiceMail(String messageId, String userId, String name, int isRead) {
        VoiceMail v = new VoiceMail();
        v.setId(messageId);
        v.setMessageId(messageId);
        v.setUserId(userId);
        v.setName(name);
        v.setNumber("+12125551234");
        v.setTime(new Date(T0));
        v.setDuration("12000");
        v.setNotify(0);
        v.setIsRead(isRead);
        return v;
    }

    /**
     * Keeps the database's order, so the assertions also check the ordering.
     */
    private static List<String> callLogIds(List<CallLog> callLogs) {
        List<String> ids = new ArrayList<>();
        for (CallLog c : callLogs) {
            ids.add(c.getId());
        }
        return ids;
    }

    private static List<String> directoryNames(List<Directories> directories) {
        List<String> names = new ArrayList<>();
        for (Directories d : directories) {
            names.add(d.getName());
        }
        return names;
    }
}
