package com.ralmerix.unity.mobile.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * MainActivity's first IM login: with the phone's FCM token it registers at the IM relay, subscribes to
 * BroadWorks "Advanced Call" events delivered through the relay and fetches the messages that waited.
 * FCM cannot hand out a token here, so the run starts where the token arrives: sendRegistrationToServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    private static final String DEVICE = "fcm-token-alice-phone";

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    @Test
    public void theFirstImLoginRegistersThePhoneSubscribesAndFetchesWaitingMessages() {
        LoggedIn.as(standIns);
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setImServerAddress(StandIns.IM_HOST); // the licence's mobileMessagingServerHost
        standIns.im.message("bob@stub.example", LoggedIn.USER, "Welcome back"); // sent while Alice was not logged in
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is set before the token arrives; the login below must clear it.
        assertTrue(prefs.isImLoginforFirstTime());

        MainPresenter presenter = ReflectionHelpers.getField(main, "presenter");
        presenter.sendRegistrationToServer(DEVICE); // what imLoginRequest does with the token FCM hands out

        // The tests wait on the subscription id; the checks after it assume the registration has
        // finished.
        assertTrue(StandIns.waitUntil(() -> !prefs.getAdvanceCallSubscriptionId().isEmpty(), 10));
        assertEquals(DEVICE, standIns.im.session(LoggedIn.USER));
        assertEquals(DEVICE, prefs.getFcmToken());
        assertFalse(prefs.isImLoginforFirstTime());
        String subscription = standIns.xsi.subscription(prefs.getAdvanceCallSubscriptionId());
        // The event URI is built as https, then the IM host, then /android/, then the token.
        assertTrue(subscription, subscription.contains("<uri>https://" + StandIns.IM_HOST + "/android/" + DEVICE + "</uri>"));
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(StandIns.waitUntil(() -> standIns.im.queued(LoggedIn.USER).isEmpty(), 10)); // fetched and acknowledged
        // Stored under the sender. Exactly one copy must be stored, so the fetch does not save the
        // message twice.
        assertTrue(StandIns.waitUntil(() -> db.getImMessagesForUser("bob@stub.example").size() == 1, 10));
        List<ImMessages> fromBob = db.getImMessagesForUser("bob@stub.example");
        assertEquals("Welcome back", fromBob.get(0).getMessage());
    }
}
