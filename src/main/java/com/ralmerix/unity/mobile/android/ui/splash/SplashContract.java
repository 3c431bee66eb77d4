/*
 * Declares the two sides of the splash screen: View, which SplashActivity implements for
 * navigation, exit and background-job callbacks, and Presenter, whose login, configuration,
 * license, authorization, CRM and BWA queries drive the activity's routing order.
 */
package com.ralmerix.unity.mobile.android.ui.splash;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class SplashContract {

    public interface View extends BaseView {

        void startLoginActivity();

        void startMainActivity();

        void showLicenseAlert();

        void exitApplication();

        void exitActivity();

        String getAppVersion();

        void startServiceConfigurationActivity();

        void cancellAllNotifications();

        void cancelAllWorkers();

        void stopNetworkConnectivityService();

        void startNotificationUpdateService();
    }

    /**
     * SplashActivity calls most of these in proceed() and its alert handlers; getAssignedServices
     * is not called there.
     */
    public interface Presenter extends BasePresenter {

        boolean checkIfLoggedIn();

        boolean haveValidLicense();

        boolean isLicenseProcedureFailed();

        String getLicenseErrorMsg();

        boolean isUnAuthorized();

        void logOutRequest();

        void logOutActities();

        boolean isToShowCrmLicenseExpiry();

        void clearCrm();

        boolean isNot_BWAUser();

        void activeBroadWorksAnyWhereRequest();

        boolean isConfigurationComplete();

        void setIsToShowCrmLicenseExpiry(boolean isToShow);

        void getAssignedServices();

        void deleteAdvanceCallSubscriptionRequest();
    }
}
