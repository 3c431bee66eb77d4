/*
 * Robolectric test of the Services screen built from five assigned calling services, each seeded
 * as a minimal document holding only its active flag. It checks which sections appear, then flips
 * each inline switch and waits until the stored document holds the new flag and the progress bar
 * is hidden before the next click. openServices is shared with ServiceSettingsTest: it builds the
 * main activity, taps serviceIv and waits for the Services layout and then for its spinner to go.
 */
package com.ralmerix.unity.mobile.android.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Services screen: sections from the assigned services, each setting read from XSI, and the inline toggles. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static final String SERVICES = "user/" + LoggedIn.USER + "/services/";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void sectionsFollowTheAssignedServicesAndTogglesSaveThroughXsi() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "Anonymous Call Rejection", "Call Waiting",
                "Internal Calling Line ID Delivery", "External Calling Line ID Delivery", "Calling Line ID Delivery Blocking");
        user.put(SERVICES + "anonymouscallrejection", active("AnonymousCallRejection", false))
                .put(SERVICES + "callwaiting", active("CallWaiting", true))
                .put(SERVICES + "internalcallinglineiddelivery", active("InternalCallingLineIDDelivery", false))
                .put(SERVICES + "externalcallinglineiddelivery", active("ExternalCallingLineIDDelivery", true))
                .put(SERVICES + "callinglineiddeliveryblocking", active("CallingLineIDDeliveryBlocking", false));
        MainActivity main = openServices();

        // Only the two services seeded active should show checked switches; the longer wait allows
        // for every service being read at start.
        assertTrue(StandIns.waitUntil(() -> checked(main, R.id.callWaitingSwitch) && checked(main, R.id.externalCallLineIDSwitch), 20));
        // With Calling Line ID Delivery Blocking assigned, the hide-number row is expected to be
        // visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hideNumberLayout).getVisibility());
        assertNotNull(main.findViewById(R.id.incomingCallView));
        assertNotNull(main.findViewById(R.id.outGoingCallsView));
        assertNull(main.findViewById(R.id.messagingView)); // no voicemail assigned: no Messaging section

        // each switch saves its own document (a click at a time: ButterKnife takes one click per frame)
        toggle(main, user, R.id.anonymousCallRejectionSwitch, "anonymouscallrejection", true);
        toggle(main, user, R.id.callWaitingSwitch, "callwaiting", false);
        toggle(main, user, R.id.internalCallLineIDSwitch, "internalcallinglineiddelivery", true);
        toggle(main, user, R.id.externalCallLineIDSwitch, "externalcallinglineiddelivery", false);
        toggle(main, user, R.id.hideNumberSwitch, "callinglineiddeliveryblocking", true);
    }

    /**
     * now is the expected active value after the click, the opposite of what was seeded for that
     * service.
     */
    private static void toggle(MainActivity main, XsiActionsStandIn.User user, int switchId, String service, boolean now) {
        main.findViewById(switchId).performClick();
        // Waiting for progressBar1 as well means the next toggle only clicks after this save has
        // finished.
        assertTrue(service, StandIns.waitUntil(() -> user.get(SERVICES + service).contains("<active>" + now + "</active>")
                && main.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 10));
    }

    /**
     * Package-private so ServiceSettingsTest can open the same screen the same way.
     */
    static MainActivity openServices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.serviceIv).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.serviceLayout) != null, 5));
        // every assigned service answered: the spinner goes
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 20));
        return main;
    }

    /**
     * Builds the smallest document that carries an active flag: active("CallWaiting", true) gives
     * a CallWaiting element in the XSI namespace holding only active true.
     */
    private static String active(String root, boolean active) {
        return "<" + root + " xmlns=\"http://schema.broadsoft.com/xsi\"><active>" + active + "</active></" + root + ">";
    }

    /**
     * Casts to Switch, so a view of another type fails the test with a ClassCastException.
     */
    private static boolean checked(MainActivity main, int switchId) {
        return ((Switch) main.findViewById(switchId)).isChecked();
    }
}
