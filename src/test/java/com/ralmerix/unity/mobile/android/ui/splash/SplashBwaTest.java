package com.ralmerix.unity.mobile.android.ui.splash;

import static com.ralmerix.unity.stubs.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.serviceconfiguration.ServiceConfigurationActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Start-up of a BroadWorks Anywhere user: the chosen location is activated again, or the user configures anew. */
@RunWith(RobolectricTestRunner.class)
public class SplashBwaTest {

    private static final String BWA = "user/" + LoggedIn.USER + "/services/broadworksanywhere";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void theChosenLocationIsActivatedAgainOrAGoneOneLeadsToServiceConfiguration() {
        // 262144 free blocks of Robolectric's 4096-byte block size make the 1 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18); // 1 GB free
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "BroadWorks Anywhere");
        // The chosen location exists on the server but is inactive, so start-up has to activate it
        // again.
        user.put(BWA, "<BroadWorksAnywhere xmlns=\"http://schema.broadsoft.com/xsi\"><locations><location>"
                + "<phoneNumber>+15557001</phoneNumber><active>false</active></location></locations></BroadWorksAnywhere>");
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setSelectedService("BroadWorks Anywhere");
        prefs.setOutGoingCallType("Use call back");
        prefs.setSelectedBroadWorksAnyWhereLocation("+15557001");

        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(user.get(BWA), user.get(BWA).contains("<active>true</active>"));

        // the location was removed meanwhile: the server refuses, the user chooses again
        prefs.setSelectedBroadWorksAnyWhereLocation("+15557009");
        assertEquals(ServiceConfigurationActivity.class.getName(), nextScreen());
    }

    private static String nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for both the next screen to start and the splash to finish, for up to 20.
        assertTrue(waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing(), 20));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
