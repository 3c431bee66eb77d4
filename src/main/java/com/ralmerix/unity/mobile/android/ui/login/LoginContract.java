/*
 * Declares both sides of the login screen. View lists what the presenter may call on the screen,
 * and Presenter lists what the screen may call to load saved values, validate input and run the
 * requests that follow login. LoginActivity implements View and drives its presenter through these
 * methods.
 */
package com.ralmerix.unity.mobile.android.ui.login;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class LoginContract {
    public interface View extends BaseView {
        String getAppVersion();
        void getInputs();
        void populateData();
        void setServerAddress(String serverAddress);
        void setLoginId(String userId);
        void setPassword(String password);
        void setRememberPassword(boolean isRememberPassword);
        void startServiceConfigurationActivity();
        void redirectToServiceConfigurationActivity();
        void startMainActivity();
        void startContactsFetchService();
        void initializeDb();
        void showLicenseErrorAlert();
        void setStatus(String status);
    }

    public interface Presenter extends BasePresenter {
        void getData();
        void setRememberPassword(boolean isRememberPassword);
        /**
         * When called from LoginActivity.getInputs, all three values are already trimmed, and the
         * address has already passed through manageServerAddressInput.
         */
        void validateInputs(String serverAddress, String userId, String password);
        /**
         * LoginActivity treats an empty result as meaning the default logo.
         */
        String getLogoPath();
        boolean isConfigurationComplete();
        boolean isNot_BWAUser();
        String getLicenseErrorMsg();
        void activeBroadWorksAnyWhereRequest();
        void getBroadWorksVersionRequest();
        void getVoipServerDetails();
        void getAssignedServices();
        void getProfile();
        void getLicense();
        void clearCrm();
        void resetContactFetchingService();
    }
}
