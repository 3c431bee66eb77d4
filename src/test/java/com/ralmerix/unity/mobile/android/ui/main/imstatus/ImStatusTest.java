/*
 * Robolectric test of the IM status screen against the StandIns IM relay. It logs in to voice and
 * IM and opens More and then Status. It picks a radio button and checks three places: the status
 * string the relay holds, the action-bar subtitle and the stored preference. It then picks "none"
 * and checks that all three are cleared.
 */
package com.ralmerix.unity.mobile.android.ui.main.imstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The out-of-office assistant (More > Status) sets and clears the user's IM status; the toolbar shows it. */
@RunWith(RobolectricTestRunner.class)
public class ImStatusTest {

    /**
     * The device token passed to LoggedIn.toIm for the IM login.
     */
    private static final String DEVICE = "fcm-token-alice-phone";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void aStatusPickedIsSetAtTheRelayAndShownUntilCleared() {
        LoggedIn.as(standIns);
        LoggedIn.toIm(standIns, DEVICE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moreLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.imStatusLayout) != null, 5));
        main.findViewById(R.id.imStatusLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.statusRg) != null, 5));
        // A one-second pause gives the screen time to load the relay's current status before a
        // button is picked.
        StandIns.waitUntil(() -> false, 1); // the status the relay holds: none

        ((RadioButton) main.findViewById(R.id.outToLunchRb)).performClick();

        assertTrue(StandIns.waitUntil(() -> standIns.im.status(LoggedIn.USER) != null, 10));
        // The status string must start with an empty ID and "CurrentStatus=out to lunch". The full
        // value is the failure message.
        assertTrue(standIns.im.status(LoggedIn.USER), standIns.im.status(LoggedIn.USER).startsWith("ID=;CurrentStatus=out to lunch;StartDay="));
        String lunch = main.getString(R.string.OutOfOfficeAssistant_OutToLunch);
        // The subtitle is compared through String.valueOf because getSubtitle returns a
        // CharSequence that may be null.
        assertTrue(StandIns.waitUntil(() -> lunch.equals(String.valueOf(main.getSupportActionBar().getSubtitle())), 10));

        ((RadioButton) main.findViewById(R.id.noneRb)).performClick();

        // Choosing none must remove the relay's status and the subtitle; the wait covers both.
        assertTrue(StandIns.waitUntil(() -> standIns.im.status(LoggedIn.USER) == null && main.getSupportActionBar().getSubtitle() == null, 10));
        assertEquals("", PreferenceManager.getInstance().getUserImStatus());
    }
}
