/*
 * Drives the Settings tab of MainActivity. Each setting is changed through its dialog or switch,
 * then checked in PreferenceManager and again on a reopened screen. The replace-plus value is
 * followed into the number of the native call placed from the Dial tab. The edit and CRM entries
 * are followed to their screens, and logout is checked for Direct Mobility and for BroadWorks
 * Anywhere. openSettings builds a new MainActivity on the Settings tab each time, so reopening
 * shows values read back from preferences. backOnLogin waits for the Login screen that logout
 * starts and returns its intent.
 */
package com.ralmerix.unity.mobile.android.ui.settings;

import static com.ralmerix.unity.mobile.android.Screens.click;
import static com.ralmerix.unity.mobile.android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.login.LoginActivity;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.serviceconfiguration.ServiceConfigurationActivity;
import com.ralmerix.unity.mobile.android.ui.settings.crmconfiguration.CrmConfigurationActivity;
import com.ralmerix.unity.stubs.StandIns;
import com.ralmerix.unity.stubs.XsiActionsStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * XSI namespace used in the documents the tests seed.
     */
    private static final String XSI_NS = "http://schema.broadsoft.com/xsi";
    // The IM relay has no stand-in: its host does not resolve, which logout takes as "already logged out of IM".
    private static final String IM_HOST = "im.unresolved.example";

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void eachSettingIsStoredAndReadBackWhereItIsUsed() {
        LoggedIn.as(standIns);
        PreferenceManager prefs = PreferenceManager.getInstance();
        // Starting values are read first, so each switch click can be checked as a flip whatever
        // the defaults are.
        boolean saveConfiguration = prefs.getSaveConfiguration();
        boolean refreshDirectory = prefs.getRefreshDirectorySettings();
        boolean popNotification = prefs.getPopNotification();
        boolean groupByContact = prefs.getGroupByContact();
        boolean callStatus = prefs.getShowCallStatus();
        boolean imStatus = prefs.getShowIMStatus();
        MainActivity main = openSettings();

        click(main, R.id.serverAddressLayout);
        // Typed with a scheme and a trailing slash; only the host is stored, as asserted below.
        typeAndConfirm(R.id.serverAddressEt, "https://bw2.stub.example/");
        click(main, R.id.replaceWithLayout);
        typeAndConfirm(R.id.replaceWithEt, "00");
        click(main, R.id.defaultListLayout);
        // Index 1 is Favourites, which turns isContactTab off.
        choose(1); // Favourites
        click(main, R.id.notificationOrderLayout);
        choose(1); // Oldest first
        // One click on each switch flips its stored value once.
        for (int id : new int[]{R.id.saveConfigurationSwitch, R.id.refreshDirectorySwitch, R.id.popNotificationSwitch,
                R.id.groupByContactSwitch, R.id.callStatusSwitch, R.id.imStatusSwitch}) {
            click(main, id);
        }

        assertEquals("bw2.stub.example", prefs.getServerAddress());
        assertEquals("00", prefs.getReplacePlusWith());
        assertFalse(prefs.isContactTab());
        assertEquals(1, prefs.getNotificationOrderSelectedIndex());
        assertEquals(!saveConfiguration, prefs.getSaveConfiguration());
        assertEquals(!refreshDirectory, prefs.getRefreshDirectorySettings());
        assertEquals(!popNotification, prefs.getPopNotification());
        assertEquals(!groupByContact, prefs.getGroupByContact());
        assertEquals(!callStatus, prefs.getShowCallStatus());
        assertEquals(!imStatus, prefs.getShowIMStatus());

        // read back: the screen opened again, and a dialled "+" replaced
        main = openSettings();
        // Values are shown from preferences on a new screen, not carried over from the old views.
        assertEquals("bw2.stub.example", text(main, R.id.serverAddressTv));
        assertEquals("00", text(main, R.id.replaceWithTv));
        assertEquals("Favourites", text(main, R.id.defaultListTv));
        assertEquals("Oldest first", text(main, R.id.notificationOrderTv));
        // The switch's checked state follows the flipped preference.
        assertEquals(!groupByContact, ((android.widget.Switch) main.findViewById(R.id.groupByContactSwitch)).isChecked());
        // With "00" stored, the leading plus of +4420 is replaced, so the native call goes to
        // 004420.
        assertEquals("004420", dial(main, "+4420"));
    }

    @Test
    public void replacePlusWithLeftEmptyKeepsThePlus() {
        LoggedIn.as(standIns);
        // Stored before the screen opens, so the test starts from a non-empty value.
        PreferenceManager.getInstance().setReplacePlusWith("00");
        MainActivity main = openSettings();

        click(main, R.id.replaceWithLayout);
        typeAndConfirm(R.id.replaceWithEt, ""); // the stored "00" cleared

        // An empty entry is stored as empty rather than refused.
        assertEquals("", PreferenceManager.getInstance().getReplacePlusWith());
        assertEquals("", text(main, R.id.replaceWithTv));
        // With nothing stored, the number is dialled unchanged, plus included.
        assertEquals("+4420", dial(main, "+4420"));
    }

    @Test
    public void editConfigurationAndCrmConfigurationOpenTheirScreens() {
        LoggedIn.as(standIns);
        MainActivity main = openSettings();
        // For a Direct Mobility login, the entry shows a fixed string; after a BroadWorks Anywhere
        // result it shows the call type instead.
        assertEquals(main.getString(R.string.Settings_Edit_Configuration_Direct_Mobility), text(main, R.id.editConfigurationTv));

        click(main, R.id.editConfigurationTv);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceConfigurationActivity.class.getName(), edit.getComponent().getClassName());
        // is_from_settings is what sends the configuration screen back here with a result instead
        // of opening Main.
        assertTrue(edit.getBooleanExtra("is_from_settings", false));
        // the configuration screen stores a BroadWorks Anywhere choice and returns 106
        PreferenceManager.getInstance().setSelectedService("BroadWorks Anywhere");
        PreferenceManager.getInstance().setOutGoingCallType("Use call back");
        // Delivered by hand; on 106 the entry re-reads the preferences set just above.
        shadowOf(main).receiveResult(edit, 106, null);
        assertTrue(StandIns.waitUntil(() -> "Use call back".equals(text(main, R.id.editConfigurationTv)), 5));

        click(main, R.id.crmConfigurationLayout);
        assertEquals(CrmConfigurationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void directMobilityLogoutKeepsTheUsersSettingsForTheNextLogin() {
        XsiActionsStandIn.User user = LoggedIn.as(standIns);
        // Seeds the user's XSI profile document.
        user.put("user/" + LoggedIn.USER + "/profile", "<Profile xmlns=\"" + XSI_NS + "\"><details><userId>" + LoggedIn.USER
                + "</userId><firstName>Alice</firstName><lastName>Archer</lastName><groupId>Stub Group</groupId>"
                + "<serviceProvider isEnterprise=\"false\">Stub Provider</serviceProvider><number>5551000</number></details></Profile>");
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setImServerAddress(IM_HOST);
        // Save configuration on, and three settings with non-default values, so their return after
        // the next sign-in can be seen.
        prefs.setSaveConfiguration(true);
        prefs.setReplacePlusWith("00");
        prefs.setNotificationOrderSelectedIndex(1);
        prefs.setGroupByContact(true);
        MainActivity main = openSettings();

        // No dialog is handled here: a Direct Mobility logout goes straight on to the Login
        // screen.
        click(main, R.id.logOutLayout);

        Intent login = backOnLogin(main);
        assertFalse(prefs.isLoggedIn());
        // Logout clears the replace-plus value but keeps the user id, which the Login screen then
        // offers.
        assertEquals("", prefs.getReplacePlusWith());
        assertEquals(LoggedIn.USER, prefs.getUserId());

        // next login: the Login screen offers the same server and user; signing in restores the settings
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("bw.stub.example", text(next, R.id.serverAddressEt));
        assertEquals(LoggedIn.USER, text(next, R.id.loginIdEt));
        ((TextView) next.findViewById(R.id.passwordEt)).setText(LoggedIn.PASSWORD);
        click(next, R.id.signInBtn);
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30)); // the licence refusal
        // Although sign-in stops at the licence refusal, the saved settings are already back in
        // preferences.
        assertEquals("00", prefs.getReplacePlusWith());
        assertEquals(1, prefs.getNotificationOrderSelectedIndex());
        assertTrue(prefs.getGroupByContact());
    }

    @Test
    public void broadWorksAnywhereLogoutTurnsTheLocationOffWhenAsked() {
        // The location number includes its plus, and the same value is used in the XSI path.
        String location = "+15557001";
        String path = "user/" + LoggedIn.USER + "/services/broadworksanywhere/location/" + location;
        XsiActionsStandIn.User user = LoggedIn.as(standIns, "BroadWorks Anywhere");
        user.put(path, "<BroadWorksAnywhereLocation xmlns=\"" + XSI_NS + "\"><phoneNumber>" + location
                + "</phoneNumber><description>Mobile</description><active>true</active></BroadWorksAnywhereLocation>");
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setImServerAddress(IM_HOST);
        // A BroadWorks Anywhere call-back configuration on this location, which makes logout ask
        // whether to turn the location off.
        prefs.setSelectedService("BroadWorks Anywhere");
        prefs.setOutGoingCallType("Use call back");
        prefs.setSelectedBroadWorksAnyWhereLocation(location);
        MainActivity main = openSettings();

        click(main, R.id.logOutLayout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertEquals(main.getString(R.string.Disable_location), shadowOf(ask).getMessage().toString());
        // The positive answer asks for the location to be turned off.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        backOnLogin(main);
        // By the time the Login screen has opened, the location document has active false.
        assertTrue(user.get(path), user.get(path).contains("<active>false</active>"));
        assertFalse(prefs.isLoggedIn());
    }

    /**
     * Waits for the More menu to show the Settings entry, then for the Settings content, whose
     * logout row marks it as ready.
     */
    private static MainActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.moreLayout);
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.settingsLayout) != null, 5));
        click(main, R.id.settingsLayout);
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.logOutLayout) != null, 5));
        // Drops activities started while opening, so the next started activity comes from the
        // test's own click.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static Intent backOnLogin(MainActivity main) {
        // Logout finishes in the background, so this waits for a started activity before checking
        // that it is LoginActivity and that main is finishing.
        assertTrue(StandIns.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        return login;
    }

    /**
     * Fills the field inside the latest dialog and confirms it; this must follow the click that
     * opened the dialog.
     */
    private static void typeAndConfirm(int field, String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Here a pick closes the dialog by itself, with no positive button, which the last assertion
     * checks.
     */
    private static void choose(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        assertTrue(StandIns.waitUntil(() -> list.findViewHolderForAdapterPosition(index) != null, 5));
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        assertFalse(dialog.isShowing());
    }

    /** Dials number on the Dial tab as a Direct Mobility user and returns the number of the native call placed. */
    private static String dial(MainActivity main, String number) {
        click(main, R.id.dialLayout);
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.callBn) != null, 5));
        // Cleared so that the call is the next started activity.
        shadowOf(main).clearNextStartedActivities();
        ((TextView) main.findViewById(R.id.numberEt)).setText(number);
        click(main, R.id.callBn);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the call URI is the number itself, after any plus
        // replacement.
        return call.getData().getSchemeSpecificPart();
    }
}
