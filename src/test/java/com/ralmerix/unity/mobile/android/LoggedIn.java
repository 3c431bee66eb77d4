package com.ralmerix.unity.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.local.AppDataBase;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Tests behind the licence gate start from the state a completed login stores (LoginPresenter and
 * ServiceConfigurationActivity): the licence stand-in always refuses, so the test stores that state itself.
 */
public final class LoggedIn {

    public static final String USER = "alice@stub.example";
    public static final String PASSWORD = "s3cret-Pass";

    private LoggedIn() {
    }

    /** Adds the user to the XSI stand-in and stores a completed login for it, as Direct Mobility user. */
    public static XsiActionsStandIn.User as(StandIns standIns, String... assignedServices) {
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.clearPref(); // the app's singletons outlive a Robolectric test: start clean
        // The database singletons are dropped too, so data from an earlier test is not reused
        // through them.
        forgetTheDatabase();
        // Granted on the Robolectric application, so no permission check refuses these.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        XsiActionsStandIn.User user = standIns.addUser(USER, PASSWORD);
        prefs.setUserId(USER);
        prefs.setPassword(PASSWORD);
        prefs.setServerAddress("bw.stub.example");
        prefs.setXsiServerAddress(StandIns.XSI_HOST);
        prefs.setRedirectedServerAddress("https://" + StandIns.XSI_HOST);
        prefs.setXsiApplicationId(StandIns.XSI_APPLICATION_ID);
        prefs.setXsiEventsApplicationId("com.broadsoft.async");
        prefs.setXsiSecurityProtocol("1");
        prefs.setFirstName("Alice");
        prefs.setLastName("Archer");
        prefs.setFullName("Alice Archer");
        prefs.setGroupName("Stub Group");
        prefs.setServiceProviderName("Stub Provider");
        prefs.setNumber("5551000");
        // Duplicate service names collapse into one entry, and passing none stores an empty set.
        prefs.setAssignedService(new HashSet<>(Arrays.asList(assignedServices)));
        prefs.setLicenseType("Standard");
        prefs.setLicenseSuccess(true);
        prefs.updateLicenseSuccessTime(System.currentTimeMillis());
        prefs.setLoggedIn(true);
        prefs.setSelectedService("Direct Mobility");
        prefs.setOutGoingCallType("Use my mobile");
        prefs.setIsConfigurationComplete(true);
        return user;
    }

    /**
     * Adds what a completed IM login stores (MainPresenter.sendRegistrationToServer): the licence's IM host, this phone's
     * FCM token, and the phone's session at the IM relay stand-in.
     */
    public static void toIm(StandIns standIns, String fcmToken) {
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setImServerAddress(StandIns.IM_HOST);
        prefs.setFcmToken(fcmToken);
        prefs.setIsImLoginforFirstTime(false);
        standIns.im.login(USER, fcmToken);
    }

    /** Drops the database singletons, as LoginActivity does for a login: the app's singletons outlive a Robolectric test. */
    public static void forgetTheDatabase() {
        DataRepository.destroyInstance();
        AppDataBase.destroyInstance();
        DbManager.destroyInstance();
    }
}
