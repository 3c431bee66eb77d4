/*
 * Robolectric tests of the More screen in MainActivity. openMore opens the tab and waits for
 * MoreFragment. assertOpens clicks one entry, waits for the matching fragment to be resumed in
 * mainFragContainer, and presses back to return to More. The second test rebuilds the activity
 * after turning voicemail on: the fourth slot then shows voicemail instead of serviceIv, and More
 * gains a Services entry.
 */
package com.ralmerix.unity.mobile.android.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.about.AboutUnityFragment;
import com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings.CallControlSettingsFragment;
import com.ralmerix.unity.mobile.android.ui.main.imstatus.ImStatusFragment;
import com.ralmerix.unity.mobile.android.ui.main.notifications.NotificationsFragment;
import com.ralmerix.unity.mobile.android.ui.service.ServiceFragment;
import com.ralmerix.unity.mobile.android.ui.settings.SettingsFragment;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The More hub: its entries open their screens; Services is there only while voicemail has the fourth slot. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void eachEntryOpensItsScreenAndBackReturnsToMore() {
        LoggedIn.as(standIns);
        MainActivity main = openMore();

        // Each call returns to More before the next starts, so the entries are reached one after
        // another from the same screen.
        assertOpens(main, R.id.settingsLayout, SettingsFragment.class);
        assertOpens(main, R.id.aboutLayout, AboutUnityFragment.class);
        assertOpens(main, R.id.imStatusLayout, ImStatusFragment.class);
        assertOpens(main, R.id.notificationsLayout, NotificationsFragment.class);
        assertOpens(main, R.id.callControlLayout, CallControlSettingsFragment.class);
    }

    @Test
    public void servicesEntryShowsOnlyWhileVoicemailHasTheFourthSlot() {
        LoggedIn.as(standIns);
        MainActivity main = openMore();
        // Without voicemail, the fourth slot shows serviceIv and the Services entry in More is
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.serviceIv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.servicesLayout).getVisibility());

        PreferenceManager.getInstance().setIsVoiceMailEnabled(true); // as the voicemail settings store it
        // A new activity is built, so the flag set just above applies from its creation.
        main = openMore();
        assertEquals(View.VISIBLE, main.findViewById(R.id.voiceMailLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.serviceIv).getVisibility());
        assertOpens(main, R.id.servicesLayout, ServiceFragment.class);
    }

    private static MainActivity openMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moreLayout).performClick();
        // Waits until More is the shown fragment and its settingsLayout is inflated, so that entry
        // clicks find their views.
        assertTrue(StandIns.waitUntil(() -> shown(main) instanceof MoreFragment && main.findViewById(R.id.settingsLayout) != null, 5));
        return main;
    }

    private static void assertOpens(MainActivity main, int entry, Class<? extends Fragment> screen) {
        main.findViewById(entry).performClick();
        // Requires the fragment to be both of the expected class and resumed, so a pending
        // transaction does not pass early. The class's simple name is the failure message.
        assertTrue(screen.getSimpleName(), StandIns.waitUntil(() -> screen.isInstance(shown(main)) && shown(main).isResumed(), 5));
        main.onBackPressed();
        // After back, the wait needs the clicked entry to exist again, so the next assertOpens can
        // click it.
        assertTrue(StandIns.waitUntil(() -> shown(main) instanceof MoreFragment && main.findViewById(entry) != null, 5));
    }

    private static Fragment shown(MainActivity main) {
        // Returns the fragment currently in the main container, or null when there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragContainer);
    }
}
