/*
 * Declares the contract between the settings screen and its presenter: a View interface extending
 * BaseView with the UI actions the presenter can request, and a Presenter interface extending
 * BasePresenter with getters and setters for each setting plus logout entry points. Neither
 * interface holds state or code, so storage and call order are left to implementations.
 */
package com.ralmerix.unity.mobile.android.ui.settings;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class SettingsContract {

    /**
     * Every method here returns void, so the view reports nothing back through this interface;
     * clearing notifications, workers and the connectivity service are separate calls that a
     * caller must sequence itself.
     */
    public interface View extends BaseView {
        void setStatusOnToolbar();
        void showCallAlert();
        void startLoginActivity();
        void cancellAllNotifications();
        void cancelAllWorkers();
        void stopNetworkConnectivityService();
    }

    /**
     * Most settings come as set/get pairs of the same type, but setBroadWorksAnyWhere has no
     * getter here, and getStatustype and getOutGoingCallOption have no setter.
     */
    public interface Presenter extends BasePresenter {
        void setServer(String serverAddress);

        String getServerAddress();

        void setSaveConfiguration(boolean saveConfig);

        boolean getSaveConfiguration();

        void setSendImMessageOnEnter(boolean sendImEnter);

        boolean getSendImMessageOnEnter();

        /**
         * Two separate logout methods are declared, and this interface leaves what each one does
         * to the implementation.
         */
        void logOutRequest();

        void logOutClicked();

        String getStatustype();

        void setBroadWorksAnyWhere(boolean broadWorksAnyWhere);

        boolean getSignInAutomatically();

        void setSignInAutomatically(boolean signInAutomatically);

        void setReplacePlusWith(String replacePlusWith);

        String getReplacePlusWith();

        void setShowCallStatus(boolean showCallStatus);

        boolean getShowCallStatus();

        void setShowIMStatus(boolean showIMstatus);

        boolean getShowIMStatus();

        void setShowSearchInFavorite(boolean showSearchInFavorite);

        boolean getShowSearchInFavorite();

        void setGroupByContact(boolean groupByContact);

        boolean getGroupByContact();

        /**
         * Index settings are plain int positions; this interface declares no valid range, so
         * implementations must check bounds.
         */
        void setDefaultListSelectedIndex(int defaultListSelectedIndex);

        int getDefaultListSelectedIndex();

        boolean getPopNotification();

        void setPopNotification(boolean popNotification);

        String getOutGoingCallOption();

        void setNotificationOrderSelectedIndex(int notificationOrderSelectedIndex);

        int getNotificationOrderSelectedIndex();

        void setRefreshDirectorySettings(boolean refreshDirectorySettings);

        boolean getRefreshDirectorySettings();
    }
}
