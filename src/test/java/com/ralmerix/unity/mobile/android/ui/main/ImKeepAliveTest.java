package com.ralmerix.unity.mobile.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.TestWorkManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * MainActivity's IM keep-alive: when the last KEEPALIVE is 25 minutes old and the relay refuses it (the session is
 * lost), the app logs out of IM and in again. FCM cannot hand out a token here, so the test hands it to
 * sendRegistrationToServer, where imLoginRequest goes with the token FCM gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ImKeepAliveTest {

    private static final String DEVICE = "fcm-token-alice-phone";

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TestWorkManager.Started work = new TestWorkManager.Started();

    @Test
    public void aKeepAliveTheRelayRefusesLogsOutOfImAndInAgain() {
        LoggedIn.as(standIns);
        LoggedIn.toIm(standIns, DEVICE);
        PreferenceManager prefs = PreferenceManager.getInstance();
        // 26 minutes ago, 1,560,000 ms, is past the 25-minute age at which a keep-alive is due
        // when MainActivity starts.
        prefs.updateKeepAliveRequestTime(System.currentTimeMillis() - 26 * 60 * 1000L);
        standIns.im.restart(); // the relay lost Alice's session

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(StandIns.waitUntil(() -> standIns.im.verbs().contains("IMLOGOUTREQUEST"), 10));
        List<String> verbs = standIns.im.verbs();
        // The logout must follow the refused KEEPALIVE, not take its place.
        assertTrue(verbs.toString(), verbs.contains("KEEPALIVE") && verbs.indexOf("KEEPALIVE") < verbs.indexOf("IMLOGOUTREQUEST"));
        // The second login is driven by hand with the same token, as FCM cannot deliver one here.
        ReflectionHelpers.<MainPresenter>getField(main, "presenter").sendRegistrationToServer(DEVICE);
        assertTrue(StandIns.waitUntil(() -> !prefs.getAdvanceCallSubscriptionId().isEmpty(), 10));
        assertEquals(DEVICE, standIns.im.session(LoggedIn.USER));
        String subscription = standIns.xsi.subscription(prefs.getAdvanceCallSubscriptionId());
        // The new subscription sends events to the relay's Android address for this token.
        assertTrue(subscription, subscription.contains("<uri>https://" + StandIns.IM_HOST + "/android/" + DEVICE + "</uri>"));
    }
}
