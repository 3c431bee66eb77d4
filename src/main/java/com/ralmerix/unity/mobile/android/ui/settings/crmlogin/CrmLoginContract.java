/*
 * Pairs CrmLoginActivity's callbacks with CrmLoginPresenter's actions for the CRM login screen.
 */
package com.ralmerix.unity.mobile.android.ui.settings.crmlogin;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CrmLoginContract {

    public interface View extends BaseView {

        /**
         * The argument order is token, login id, password, then the three include switches; this
         * differs from the order in validateInputs.
         */
        void populateData(String crmSecurityToken, String crmLoginId, String crmLoginPassword, boolean isIncludeContacts, boolean isIncludeLeads, boolean isIncludeAccounts);

        /**
         * Expected to end a login by returning a result code to the caller and closing the screen.
         */
        void setResult();

        void startNotificationUpdateService();

        /**
         * Lets the presenter release the activity's back-navigation lock.
         */
        void setLoginInProcess(boolean isInProcess);
    }

    public interface Presenter extends BasePresenter {
        void crmLoginRequest();

        void assignTrialLicenseRequest();

        /**
         * The activity passes trimmed field values and the current switch states.
         */
        void validateInputs(String loginId, String password, String securityToken, boolean isIncludeContacts, boolean isIncludeLeads, boolean isIncludeAccounts);

        void fillCrmLoginCredentials();

        void clearCrmCredentialsfromView();

    }
}
