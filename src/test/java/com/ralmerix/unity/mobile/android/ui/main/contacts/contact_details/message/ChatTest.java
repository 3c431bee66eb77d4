/*
 * Exercises the Message tab's chat and the IMMESSAGE push against standIns.im, with the logged-in
 * user signed in to IM under DEVICE and Bob signed in under his own token. The first test starts
 * MainActivity and waits for UpdateWorker to run and for things to go quiet. Bob then sends a
 * message and an IMMESSAGE push is delivered, and the test checks that ImMessageWorker empties the
 * user's queue and posts a notification whose tap opens MainActivity. It then opens the chat,
 * sends an answer and decodes what was queued for Bob. The second test restarts standIns.im before
 * a send and checks the logout and login that follow, and that the text can then be sent again.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.fcm.ImMessageWorker;
import com.ralmerix.unity.mobile.android.fcm.Pushes;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.UpdateWorker;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Message tab's chat over the IM relay, and the IMMESSAGE push that fetches what others sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String BOB = "bob@stub.example";
    private static final String DEVICE = "fcm-token-alice-phone"; // this phone's FCM token, its IM session at the relay

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Lets the test count how often UpdateWorker and ImMessageWorker have run.
     */
    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    /**
     * Set by openChatWithBob; send and messages read the chat through it.
     */
    private ContactDetailsActivity details;

    @Before
    public void loggedInToImWithBobInTheDirectory() {
        LoggedIn.as(standIns);
        LoggedIn.toIm(standIns, DEVICE);
        Directories bob = new Directories(); // as the contacts sync stores a group directory user
        bob.setType("groupDirectory");
        bob.setUserId(BOB);
        bob.setName("Bob Baker");
        bob.setNumber("2125552001");
        DbManager.getInstance(RuntimeEnvironment.getApplication()).insertAllDirectories(bob);
        // Bob gets an IM session of his own, so messages to him are queued for him.
        standIns.im.login(BOB, "fcm-token-bob-phone");
    }

    @Test
    public void bobsMessageArrivesByPushAndAlicesAnswerReachesBob() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIns.waitUntil(() -> work.get().runs(UpdateWorker.class) > 0, 20));
        // Without this wait, messages fetched at start-up could mix with the push's run below.
        assertTrue(StandIns.waitUntilQuiet(20)); // the UpdateWorker fetches waiting messages too, without a notification

        standIns.im.message(BOB, LoggedIn.USER, "Lunch at noon?"); // Bob's phone sends; the relay pushes IMMESSAGE
        Pushes.deliver("messagetype", "IMMESSAGE");

        // An empty queue for the user shows the worker fetched Bob's message from the relay.
        assertTrue(StandIns.waitUntil(() -> work.get().runs(ImMessageWorker.class) > 0 && standIns.im.queued(LoggedIn.USER).isEmpty(), 20));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StandIns.waitUntil(() -> shadowOf(notifications).getNotification("imMessageTag", 0) != null, 10));
        Notification notification = shadowOf(notifications).getNotification("imMessageTag", 0);
        // One fetched message gives the text "1 " followed by the messages_received string.
        assertEquals("1 " + RuntimeEnvironment.getApplication().getString(R.string.messages_received),
                shadowOf(notification).getContentText().toString());
        // The saved intent is the one the notification's tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("imMessage", tap.getStringExtra("event"));

        openChatWithBob();
        assertTrue(StandIns.waitUntil(() -> messages().equals(Collections.singletonList("Lunch at noon?")), 10));
        send("Yes, 12:30");
        assertTrue(StandIns.waitUntil(() -> messages().equals(Arrays.asList("Lunch at noon?", "Yes, 12:30")), 10));

        // The answer is the only item queued for Bob.
        List<String> atBob = standIns.im.queued(BOB);
        assertEquals(1, atBob.size());
        // Decoding the queued string with ClientKempCodec gives a TextMessage2 with sender and
        // text.
        TextMessage2 answer = (TextMessage2) new ClientKempCodec().decode(atBob.get(0)); // as Bob's phone reads it
        assertEquals(LoggedIn.USER, answer.getSender().toString());
        assertEquals("Yes, 12:30", answer.getText());
    }

    // The send's 500 path: the relay lost the session, so the chat logs in to IM again and the message can be sent again
    @Test
    public void aMessageTheRelayRefusesLogsInToImAgain() {
        openChatWithBob();
        // Restarted right after the chat opens, so the send below meets the restart.
        standIns.im.restart();

        send("Are you there?");

        // The user's session is back under DEVICE once the chat has logged in again.
        assertTrue(StandIns.waitUntil(() -> DEVICE.equals(standIns.im.session(LoggedIn.USER)), 10));
        List<String> verbs = standIns.im.verbs();
        // Only the verbs after the last MESSAGE2 are checked: a logout must follow it and a login
        // must follow the logout.
        verbs = verbs.subList(verbs.lastIndexOf("MESSAGE2"), verbs.size());
        assertTrue(verbs.toString(), verbs.indexOf("IMLOGOUTREQUEST") > 0 && verbs.indexOf("IMLOGINREQUEST") > verbs.indexOf("IMLOGOUTREQUEST"));
        // Nothing reached Bob, and the unsent text stays in the input so the same text can be sent
        // again.
        assertTrue(standIns.im.queued(BOB).isEmpty());
        assertEquals("Are you there?", ((EditText) details.findViewById(R.id.messageEt)).getText().toString());
        send("Are you there?");
        // The second send goes through: one item for Bob and one row in the chat.
        assertTrue(StandIns.waitUntil(() -> standIns.im.queued(BOB).size() == 1, 10));
        assertTrue(StandIns.waitUntil(() -> messages().equals(Collections.singletonList("Are you there?")), 10));
    }

    private void openChatWithBob() { // as the Contacts tab opens a directory user on the chat
        String id = String.valueOf(DbManager.getInstance(RuntimeEnvironment.getApplication()).getUserDetailsFromDirectoriesDb(BOB).getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class).putExtra("userId", BOB)
                .putExtra("callId", "").putExtra("type", "userId").putExtra("tabType", "imMessages").putExtra("uniqueId", id)
                .putExtra("from", "contactsTab");
        details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        // The chat fragment is created with its view only after the activity has set up its tabs,
        // so it is polled.
        assertTrue(StandIns.waitUntil(() -> chat() != null, 10));
    }

    private void send(String text) {
        EditText input = details.findViewById(R.id.messageEt);
        input.setText(text);
        details.findViewById(R.id.sendIv).performClick();
        // The condition never holds, so the wait runs its full bound and gives the send time to
        // run.
        StandIns.waitUntil(() -> false, 1);
    }

    /**
     * Returns null until the Message tab fragment exists and has its view.
     */
    private Fragment chat() {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageTabFragment && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** The texts of the chat's rows, top to bottom. */
    private List<String> messages() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = chat().getView().findViewById(R.id.messageRv);
        // Measuring and laying out into a 1000 by 4000 box makes the RecyclerView bind its rows so
        // they can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.messageTv);
            // Only visible, non-empty messageTv texts count, so empty or hidden rows are skipped.
            if (text != null && text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
