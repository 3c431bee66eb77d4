package com.ralmerix.unity.mobile.android;

import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.stubs.SalesforceStandIn;
import com.ralmerix.unity.stubs.StandIns;

/**
 * CRM tests start from the state a completed Salesforce login stores (CrmLoginPresenter): a Salesforce user of the
 * stand-in, a session it opened for that user and its server URL, and the CRM in the licence. Call after LoggedIn.as.
 */
public final class CrmLoggedIn {

    public static final String USER = "alice@crm.stub.example";
    public static final String PASSWORD = "Sales-Pass1";
    public static final String TOKEN = "TOKEN4ALICE";

    private CrmLoggedIn() {
    }

    public static void as(StandIns standIns, boolean includeContacts, boolean includeLeads, boolean includeAccounts) {
        standIns.salesforce.addUser(USER, PASSWORD, TOKEN);
        // Nothing is cleared here. LoggedIn.as calls clearPref, so calling it after this would
        // wipe everything stored below.
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setCrmLoginId(USER);
        prefs.setCrmLoginPassword(PASSWORD);
        prefs.setCrmSecurityToken(TOKEN);
        prefs.setIsIncludeContacts(includeContacts);
        prefs.setIsIncludeLeads(includeLeads);
        prefs.setIsIncludeAccounts(includeAccounts);
        prefs.setCrmLoginSessionId(standIns.salesforce.openSession(USER));
        prefs.setCrmServerAddress(SalesforceStandIn.serverUrl());
        prefs.setCrmLoginTime(System.currentTimeMillis());
        prefs.setCrmExpiryTime(7200);
        prefs.setIsCrmLoggedIn(true);
        prefs.setIsCrmAssigned(true);
    }
}
