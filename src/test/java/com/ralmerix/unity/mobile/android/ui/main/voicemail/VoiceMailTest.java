package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import static com.ralmerix.unity.mobile.android.Screens.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.Screens;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The Voicemail tab against the XSI stand-in's mailbox, opened from the logged-in state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the whole mailbox
public class VoiceMailTest {

    private static final long MINUTE = 60_000L;
    /**
     * HOUR is 3 600 000 ms.
     */
    private static final long HOUR = 60 * MINUTE;
    /**
     * The caller with no directory entry; the add-to-directory test names it "Dan Dorsey".
     */
    private static final String UNKNOWN_NUMBER = "2125554004";

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Message ids returned by addVoiceMessage. Their last path segment names the downloaded file.
     */
    private XsiActionsStandIn.User user;
    private DbManager db;
    private MainActivity main;
    private String fromBob;
    private String fromCarol;
    private String fromUnknown;

    @Before
    public void loggedInWithVoiceMessagesOnTheServer() {
        user = LoggedIn.as(standIns, "Voice Messaging User");
        user.put("user/" + LoggedIn.USER + "/services/voicemessaging", "<VoiceMessaging xmlns=\"http://schema.broadsoft.com/xsi\">"
                + "<active>true</active><processing>Unified Voice and Email Messaging</processing>"
                + "<alwaysRedirectToVoiceMail>false</alwaysRedirectToVoiceMail></VoiceMessaging>");
        PreferenceManager.getInstance().setIsVoiceMailEnabled(true); // login stores it from the document above
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // Midnight at the start of today in the default time zone, computed with millisecond
        // fields left unchanged.
        long midnight = today.getTimeInMillis();
        // Bob at 00:02 and Carol at 00:01 today, and the unknown caller at 22:00 yesterday. Newest
        // first gives Bob, Carol, Unavailable, and the two days give two date headers.
        fromBob = user.addVoiceMessage("Bob Baker", "tel:+12125552001", "bob@stub.example", midnight + 2 * MINUTE, 12_000);
        fromCarol = user.addVoiceMessage("Unavailable", "tel:2125553003", null, midnight + MINUTE, 5_000);
        // 65 000 ms is 65 s, which the row shows as "01:05".
        fromUnknown = user.addVoiceMessage("Unavailable", "tel:" + UNKNOWN_NUMBER, null, midnight - 2 * HOUR, 65_000);
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        Directories carol = new Directories(); // as the contacts sync stores a personal directory entry
        carol.setType("personalDirectory");
        carol.setName("Carol Cole");
        // Stored without the "tel:" prefix, matching Carol's message number so her row shows
        // "Carol Cole".
        carol.setNumber("2125553003");
        db.insertAllDirectories(carol);
    }

    @Test
    public void theTabListsTheMailboxNamedFromTheDirectoryGroupedByDay() {
        openVoiceMailTab();
        assertEquals(Arrays.asList("Bob Baker", "Carol Cole", "Unavailable"), names());
        assertEquals(2, dateHeaders());
        // The duration is the unknown caller's 65 s, formatted as minutes and seconds.
        assertEquals("01:05", ((TextView) rowNamed("Unavailable").findViewById(R.id.durationTv)).getText().toString());
        assertEquals(3, db.countVoiceMail());
        // Bob's address from the mailbox is kept as the stored message's user id.
        assertEquals("bob@stub.example", voiceMail(fromBob).getUserId());
        // The stored number has lost its "tel:" prefix.
        assertEquals("2125553003", voiceMail(fromCarol).getNumber());
    }

    @Test
    public void playingDownloadsTheMessageThenPlaysItAndMarksItRead() throws Exception {
        PreferenceManager.getInstance().setIsVoiceMailforFirstTime(false); // not the first list: new messages stay unread
        openVoiceMailTab();
        assertEquals(View.VISIBLE, rowNamed("Bob Baker").findViewById(R.id.unreadView).getVisibility());

        // Before download, the play button shows the download icon.
        assertEquals(R.drawable.ic_download, icon("Bob Baker"));
        rowNamed("Bob Baker").findViewById(R.id.playPauseIv).performClick(); // download
        // The file is UnityFiles/Voicemails/<last segment of the message id>.mp3 under the app's
        // files directory.
        File file = new File(main.getFilesDir(), "UnityFiles/Voicemails/" + fromBob.substring(fromBob.lastIndexOf('/') + 1) + ".mp3");
        assertTrue(StandIns.waitUntil(() -> file.exists() && icon("Bob Baker") == R.drawable.ic_play, 10));
        assertArrayEquals(user.voiceMessageMedia(fromBob), Files.readAllBytes(file.toPath()));
        // Downloading alone leaves the message unread on the server.
        assertFalse(user.isVoiceMessageRead(fromBob));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects the shadow of every MediaPlayer the app makes from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers a 12 s duration with no preparation delay for the downloaded file, so the
        // shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(12_000, 0));
        rowNamed("Bob Baker").findViewById(R.id.playPauseIv).performClick(); // play
        // The play click creates exactly one player, and that player is already started when
        // performClick returns.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        assertTrue(StandIns.waitUntil(() -> Boolean.TRUE.equals(user.isVoiceMessageRead(fromBob)), 10));
        // Locally, the stored message turns read (1) and the unread marker becomes invisible.
        assertTrue(StandIns.waitUntil(() -> voiceMail(fromBob).getIsRead() == 1
                && rowNamed("Bob Baker").findViewById(R.id.unreadView).getVisibility() == View.INVISIBLE, 10));
        assertEquals(R.drawable.ic_pause, icon("Bob Baker"));
        // Only the played message is marked read.
        assertFalse(user.isVoiceMessageRead(fromCarol));
    }

    @Test
    public void deletingOneBySwipeOrSeveralBySelectionRemovesThemEverywhere() throws Exception {
        openVoiceMailTab();
        assertEquals(R.drawable.ic_download, icon("Bob Baker"));
        rowNamed("Bob Baker").findViewById(R.id.playPauseIv).performClick(); // download
        File file = new File(main.getFilesDir(), "UnityFiles/Voicemails/" + fromBob.substring(fromBob.lastIndexOf('/') + 1) + ".mp3");
        assertTrue(StandIns.waitUntil(() -> file.exists() && icon("Bob Baker") == R.drawable.ic_play, 10));

        // Button 0 is Delete, the right-most.
        swipeAndPress("Bob Baker", 0); // Delete
        assertTrue(StandIns.waitUntil(() -> names().equals(Arrays.asList("Carol Cole", "Unavailable")), 10));
        // The swipe delete removes the message from the server, the database and the downloaded
        // file.
        assertNull(user.voiceMessageMedia(fromBob));
        assertNull(voiceMail(fromBob));
        assertFalse(file.exists());

        // A long press starts selection mode with Carol selected. The tap then adds "Unavailable",
        // and delete_action removes both.
        rowNamed("Carol Cole").performLongClick();
        View deletionBar = main.findViewById(R.id.deletionBar);
        assertEquals(View.VISIBLE, deletionBar.getVisibility());
        tap(rowNamed("Unavailable"));
        main.findViewById(R.id.delete_action).performClick();
        assertTrue(StandIns.waitUntil(() -> names().isEmpty() && main.findViewById(R.id.noView).isShown(), 10));
        assertEquals(View.GONE, deletionBar.getVisibility());
        // isVoiceMessageRead returns null here, while it returns false for an existing unread
        // message, so both messages are gone from the server.
        assertNull(user.isVoiceMessageRead(fromCarol));
        assertNull(user.isVoiceMessageRead(fromUnknown));
        assertEquals(0, db.countVoiceMail());
    }

    @Test
    public void swipeMoreAddsAnUnknownCallerToThePersonalDirectory() {
        openVoiceMailTab();
        swipeAndPress("Unavailable", 1); // More
        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.addToPersonalTv) != null, 5));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.addToPersonalTv).getVisibility());
        sheet.findViewById(R.id.addToPersonalTv).performClick();

        assertTrue(StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the caller's number without "tel:".
        assertEquals(UNKNOWN_NUMBER, ((TextView) dialog.findViewById(R.id.numberTv)).getText().toString());
        ((EditText) dialog.findViewById(R.id.nameEt)).setText("Dan Dorsey");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The renamed row keeps its place after Bob and Carol.
        assertTrue(StandIns.waitUntil(() -> names().equals(Arrays.asList("Bob Baker", "Carol Cole", "Dan Dorsey")), 10));
        String personal = user.get("user/" + LoggedIn.USER + "/directories/personal");
        // The server's personal directory now holds the new name and number; the XML is the
        // failure message.
        assertTrue(personal, personal.contains("<name>Dan Dorsey</name>") && personal.contains("<number>" + UNKNOWN_NUMBER + "</number>"));
        assertEquals("Dan Dorsey", voiceMail(fromUnknown).getName());
    }

    private void openVoiceMailTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View slot = main.findViewById(R.id.voiceMailLayout);
        // With voicemail on, the fourth slot shows Voicemail and serviceIv is hidden.
        assertTrue(slot.isShown());
        assertFalse(main.findViewById(R.id.serviceIv).isShown());
        slot.performClick();
        // Waits up to 20 s for all three messages to be listed.
        assertTrue(StandIns.waitUntil(() -> names().size() == 3, 20));
    }

    private VoiceMail voiceMail(String messageId) {
        // Linear scan of stored messages by id; returns null when the id is absent, as after a
        // delete.
        for (VoiceMail voiceMail : db.getAllVoiceMailsFromDb()) {
            if (messageId.equals(voiceMail.getMessageId())) {
                return voiceMail;
            }
        }
        return null;
    }

    private RecyclerView list() {
        return main.findViewById(R.id.voiceRv);
    }

    /** The callers the list shows, top to bottom. */
    private List<String> names() {
        return Screens.names(list());
    }

    private int dateHeaders() {
        return Screens.dateHeaders(list());
    }

    private View rowNamed(String name) {
        return Screens.rowNamed(list(), name);
    }

    /** The drawable the row's play button shows. */
    private int icon(String name) {
        // getCreatedFromResId gives the drawable resource the icon was built from, such as
        // R.drawable.ic_play.
        return shadowOf(((ImageView) rowNamed(name).findViewById(R.id.playPauseIv)).getDrawable()).getCreatedFromResId();
    }

    /** Swipes the row to the left and presses its action button (0 = right-most, as the helper draws them). */
    private void swipeAndPress(String name, int button) {
        Screens.swipeAndPress(list(), rowNamed(name), button);
    }

    private void tap(View row) {
        // The centre of the row in the list's coordinates, since getLeft and getTop are relative
        // to the list. For example, a row at left 0 and width 411 gives x = 205.5.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list(), down, down, MotionEvent.ACTION_DOWN, x, y);
        // Sends a down and an up event at the same point 50 ms apart, so the list receives a tap
        // rather than a click call on the row.
        touch(list(), down, down + 50, MotionEvent.ACTION_UP, x, y);
    }
}
